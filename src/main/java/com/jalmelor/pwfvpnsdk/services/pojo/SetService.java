package com.jalmelor.pwfvpnsdk.services.pojo;

/**
 * A service switched on or off for this account, with its user settings in the server's
 * "id:value,id:value" form (may be null).
 */
public class SetService {
    private final String id;
    private final boolean enabled;
    private final String userSettings;

    public SetService(String id, boolean enabled, String userSettings) {
        this.id = id;
        this.enabled = enabled;
        this.userSettings = userSettings;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUserSettings() {
        return userSettings;
    }
}
