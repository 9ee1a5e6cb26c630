/*
 * Classifies the device's active network for display. getNetworkStatus asks computeNetworkStatus
 * for a state and a description, then remembers the state in a static field that getCurrentState
 * returns. Without fine location permission the result is IS_NOT_ALLOWED. Wi-Fi is graded by
 * matching the connected SSID against the latest scan results and reading that network's
 * capability string. Mobile and other types are reported by type, and no active network gives
 * IS_NOT_CONNECTED. isConnected is a separate, stricter check that leaves out the connecting
 * state.
 */
package app.store;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jalmelor.pwfvpnsdk.R;

import java.util.List;

import timber.log.Timber;

public class NetworkStatus {
    /**
     * Mutable pair of a state and a readable description; the description stays null for
     * IS_NOT_ALLOWED.
     */
    public static class NetworkInfoResult {
        public ConnectionState status;
        public String description;

        public static NetworkInfoResult notConnected(Context context) {
            NetworkInfoResult networkInfoResult = new NetworkInfoResult();
            networkInfoResult.status = ConnectionState.IS_NOT_CONNECTED;
            networkInfoResult.description = context.getString(R.string.not_connected);
            return networkInfoResult;
        }
    }

    public enum ConnectionState {
        IS_NOT_ALLOWED,
        IS_NOT_CONNECTED,
        IS_SECURED_WIFI,
        IS_UNSECURED_WIFI,
        IS_MOBILE_CONNECTION,
        IS_OTHER_CONNECTION,
        IS_UNKNOWN,
        IS_VPN_SECURED_CONNECTION
    }

    /**
     * Shared by every caller in the process; it stays IS_UNKNOWN until some call yields a known
     * state.
     */
    private static ConnectionState currentState = ConnectionState.IS_UNKNOWN;

    /**
     * Retrieve the current network info. Unless its state is unknown, it also updates the saved state
     */
    public static NetworkInfoResult getNetworkStatus(@NonNull Context context) {

        NetworkInfoResult result = computeNetworkStatus(context);

        // Keeping the old state on an unknown result means a Wi-Fi network missing from the scan
        // does not erase the last known state. IS_NOT_ALLOWED and IS_NOT_CONNECTED do replace it.
        if (result.status != ConnectionState.IS_UNKNOWN)
            currentState = result.status;

        return result;
    }

    public static ConnectionState getCurrentState() {
        return currentState;
    }

    private static NetworkInfoResult computeNetworkStatus(@NonNull Context context) {
        // Wi-Fi scan results need this permission, so without it nothing is examined.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            NetworkInfoResult networkInfoResult = new NetworkInfoResult();
            networkInfoResult.status = ConnectionState.IS_NOT_ALLOWED;
            return networkInfoResult;
        }

        // Starts as not connected, so a missing or disconnected network reaches the final return
        // unchanged.
        NetworkInfoResult result = NetworkInfoResult.notConnected(context);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts here, unlike in isConnected.
        if (info != null && info.isConnectedOrConnecting()) {

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                try {
                    // IF WIFI SECURED
                    final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    final List<ScanResult> scanResultList = wifiManager.getScanResults();

                    // If no scan result matches the current SSID (a hidden network, a stale scan), the
                    // loop changes nothing and the network is unknown, as with an empty scan.
                    result.description = context.getString(R.string.unknown_network);
                    result.status = ConnectionState.IS_UNKNOWN;

                    if (scanResultList == null || scanResultList.size() <= 0) {
                        Timber.w("Network scan result is empty");
                        result.description = context.getString(R.string.unknown_network);
                        result.status = ConnectionState.IS_UNKNOWN;
                        return result;
                    }

                    for (ScanResult scanResult : scanResultList) {
                        Timber.d(scanResult.SSID + " " + scanResult.capabilities);
                        // WifiInfo.getSSID returns a UTF-8 name wrapped in double quotes, so the
                        // scan SSID is quoted before comparing; empty scan SSIDs are skipped.
                        if (!TextUtils.isEmpty(scanResult.SSID) && (wifiInfo.getSSID().equals("\"" + scanResult.SSID + "\""))) {
                            // The checks run in this order and stop at the first match. WPA2 comes
                            // before WPA because "WPA2" also contains "WPA", and ESS comes last.
                            // For "[WPA2-PSK-CCMP][ESS]" the result is WPA/2, secured; for "[ESS]"
                            // alone it is ESS, unsecured.
                            if (scanResult.capabilities.toUpperCase().contains("WPA2")) {
                                // WPA2 network
                                result.description = "WPA/2";
                                result.status = ConnectionState.IS_SECURED_WIFI;
                                break;

                            } else if (scanResult.capabilities.toUpperCase().contains("WPA")) {
                                // WPA network
                                result.description = "WPA";
                                result.status = ConnectionState.IS_SECURED_WIFI;
                                break;

                            } else if (scanResult.capabilities.toUpperCase().contains("WEP")) {
                                // WEP Network
                                result.description = "WEP";
                                // WEP is classed as unsecured.
                                result.status = ConnectionState.IS_UNSECURED_WIFI;
                                break;

                            } else if (scanResult.capabilities.contains("VPN")) {
                                // It's VPN connection
                                result.description = "VPN";
                                result.status = ConnectionState.IS_VPN_SECURED_CONNECTION;
                                break;

                            } else if (scanResult.capabilities.toUpperCase().contains("EAP")) {
                                // It's 802.1x type infrastructure
                                result.description = "EAP";
                                result.status = ConnectionState.IS_SECURED_WIFI;
                                break;

                            } else if (scanResult.capabilities.toUpperCase().contains("ESS")) {
                                // Open network
                                result.description = "ESS";
                                result.status = ConnectionState.IS_UNSECURED_WIFI;
                                break;
                            } else {
                                result.description = context.getString(R.string.unsecured_wifi);
                                result.status = ConnectionState.IS_UNSECURED_WIFI;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading Wi-Fi data, such as a null manager or connection
                    // info, reports the network as unsecured Wi-Fi.
                    result.description = context.getString(R.string.unsecured_wifi);
                    result.status = ConnectionState.IS_UNSECURED_WIFI;
                }

            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                result.description = context.getString(R.string.mobile_connection);
                result.status = ConnectionState.IS_MOBILE_CONNECTION;
            } else {
                // Types other than Wi-Fi and mobile, such as Ethernet, use the system's type name
                // as the description.
                result.description = info.getTypeName();
                result.status = ConnectionState.IS_OTHER_CONNECTION;
            }
        }

        return result;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when fully connected; a network that is still connecting counts as not
        // connected.
        return (info != null && info.isConnected());
    }
}
