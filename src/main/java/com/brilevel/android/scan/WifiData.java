package com.brilevel.android.scan;

/**
 * Carries scanWifi's results to Gson through createData; it has no getters because Gson reads the
 * fields by reflection.
 */
public class WifiData {

    private boolean isWifiSecured;
    private boolean isWifiEnabled;
    private String ssid;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        isWifiEnabled = wifiEnabled;
    }

    public void setWifiSecured(boolean wifiSecured) {
        isWifiSecured = wifiSecured;
    }
}
