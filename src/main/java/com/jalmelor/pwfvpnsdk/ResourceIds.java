/*
 * Holds one Android resource id as a compile-time integer constant.
 */
package com.jalmelor.pwfvpnsdk;

public final class ResourceIds {
    public static final int resourceId = 2131034118;
}
