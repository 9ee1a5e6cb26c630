/*
 * Declares an empty interface taken by the cluster list request.
 */
package com.jalmelor.pwfvpnsdk;

public interface ClusterListCallback {
}
