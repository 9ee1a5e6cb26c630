/*
 * Enum of auto-activation kinds, each carrying a fixed primary service id string that
 * getPrimaryServiceId returns.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

public enum AutoActivationType {
    UNSECURE_WIFI("1000000"),
    CELLULAR("10000000");

    private final String primaryServiceId;

    AutoActivationType(String primaryServiceId) {
        this.primaryServiceId = primaryServiceId;
    }

    public String getPrimaryServiceId() {
        return primaryServiceId;
    }
}
