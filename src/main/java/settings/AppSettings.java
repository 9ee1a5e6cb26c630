/*
 * Static getters and setters over two preference files of the application context, so
 * VpnConfiguration must already hold that context. Most values are written with apply, which
 * returns before the disk write; only the device id is written with commit. The base URL, OS
 * version and profile name are not stored at all. They come from a system property, the platform
 * build and VpnConfiguration.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;

import java.util.UUID;

/**
 * Values the SDK's requests set and read, kept in the application's private preferences. The
 * chosen server's name and hostname are kept in "PRIVATE_WIFI_PREFS", where the app reads them too.
 */
public class AppSettings {
    private static final String PREFERENCES = "pwf_settings";
    private static final String WIFI_PREFERENCES = "PRIVATE_WIFI_PREFS";
    /** The mobile API; the system property "pwf.baseUrl" points the SDK at another server. */
    private static final String DEFAULT_BASE_URL = "https://mobileapi.vpn-service.example/";

    /**
     * Looked up on every call rather than cached, each time through VpnConfiguration's context.
     */
    private static SharedPreferences preferences() {
        return VpnConfiguration.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences wifiPreferences() {
        return VpnConfiguration.getApplicationContext().getSharedPreferences(WIFI_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getBaseUrl() {
        // The property is read on every call, so a later change shows up on the next call.
        return System.getProperty("pwf.baseUrl", DEFAULT_BASE_URL);
    }

    public static String getAppId() {
        return preferences().getString("app_id", null);
    }

    public static void setAppId(String appId) {
        preferences().edit().putString("app_id", appId).apply();
    }

    /** Made once per install. */
    public static synchronized String getDeviceId() {
        // Synchronized, so two first calls can't each make and store a different id.
        String deviceId = preferences().getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit writes before returning, so the new id is on disk before anyone reads it
            // back.
            preferences().edit().putString("device_id", deviceId).commit();
        }
        return deviceId;
    }

    public static void setDeviceName(String deviceName) {
        preferences().edit().putString("device_name", deviceName).apply();
    }

    public static String getEmail() {
        return preferences().getString("email", null);
    }

    public static void setEmail(String email) {
        preferences().edit().putString("email", email).apply();
    }

    public static String getEncryptedPassword() {
        return preferences().getString("encrypted_password", null);
    }

    public static void setEncryptedPassword(String encryptedPassword) {
        // The string is stored exactly as given; nothing here encrypts it.
        preferences().edit().putString("encrypted_password", encryptedPassword).apply();
    }

    /** The client's IP address as the server last saw it. */
    public static String getIpAddress() {
        return preferences().getString("client_ip", null);
    }

    public static void setIpAddress(String ipAddress) {
        preferences().edit().putString("client_ip", ipAddress).apply();
    }

    public static void setLocationIp(String locationIp) {
        // Location IP and client IP share one key, so each setter overwrites the other.
        setIpAddress(locationIp);
    }

    public static int getServerListVersion() {
        // Defaults to 0 when no version has been stored.
        return preferences().getInt("server_list_version", 0);
    }

    public static void setServerListVersion(int serverListVersion) {
        preferences().edit().putInt("server_list_version", serverListVersion).apply();
    }

    public static String getServerName() {
        // null until a server name has been stored.
        return wifiPreferences().getString("servername", null);
    }

    public static void setServerName(String serverName) {
        wifiPreferences().edit().putString("servername", serverName).apply();
    }

    public static String getServerHostname() {
        // The hostname lives under the key serverip.
        return wifiPreferences().getString("serverip", null);
    }

    public static void setServerHostname(String serverHostname) {
        wifiPreferences().edit().putString("serverip", serverHostname).apply();
    }

    public static String getOsVersion() {
        // Read from the platform on each call, not stored.
        return Build.VERSION.RELEASE;
    }

    /** VPN profiles carry the session name that the app gave the SDK. */
    public static String getProfileName() {
        return VpnConfiguration.getSessionName();
    }
}
