/*
 * Tests how NetworkStatus classifies the active network after scripted device states: no location
 * permission, WPA2, WEP and open Wi-Fi, and mobile data. The second test checks a Wi-Fi network
 * that doesn't appear in the scan results, whether the list is empty or holds only other networks.
 * Such a network is reported as unknown, while the saved current state keeps the last known one.
 * Each check runs device lines through the shared runner, then asks NetworkStatus for a fresh
 * result.
 */
package app.store;


import org.junit.Test;

import support.AppTest;

import static org.junit.Assert.assertEquals;

public class NetworkStatusTest extends AppTest {

    /**
     * Applies the device lines first, so the result reflects the state they set; with no lines it
     * reads the state left by earlier runs.
     */
    private NetworkStatus.NetworkInfoResult status(String... deviceLines) throws Exception {
        run(deviceLines);
        return NetworkStatus.getNetworkStatus(runner.app());
    }

    @Test
    public void classifiesTheActiveConnection() throws Exception {
        // Before location permission is granted, classification gives IS_NOT_ALLOWED.
        assertEquals(NetworkStatus.ConnectionState.IS_NOT_ALLOWED, status().status);
        run("device grant android.permission.ACCESS_FINE_LOCATION");
        // WPA2 capabilities count as secured with the description WPA/2, WEP counts as unsecured,
        // and a network with only [ESS] is described by that flag.
        NetworkStatus.NetworkInfoResult wpa2 = status("device wifi HomeNet 02:00:00:00:00:01 [WPA2-PSK-CCMP][ESS]");
        assertEquals(NetworkStatus.ConnectionState.IS_SECURED_WIFI, wpa2.status);
        assertEquals("WPA/2", wpa2.description);
        NetworkStatus.NetworkInfoResult wep = status("device wifi Old 02:00:00:00:00:03 [WEP][ESS]");
        assertEquals(NetworkStatus.ConnectionState.IS_UNSECURED_WIFI, wep.status);
        assertEquals("WEP", wep.description);
        assertEquals("ESS", status("device wifi CafeFree 02:00:00:00:00:02 [ESS]").description);
        NetworkStatus.NetworkInfoResult mobile = status("device mobile");
        assertEquals(NetworkStatus.ConnectionState.IS_MOBILE_CONNECTION, mobile.status);
        assertEquals("Mobile connection", mobile.description);
        // getCurrentState returns the last classified state, here the mobile one.
        assertEquals(NetworkStatus.ConnectionState.IS_MOBILE_CONNECTION, NetworkStatus.getCurrentState());
    }

    @Test
    public void anEmptyScanIsUnknownAndKeepsTheSavedState() throws Exception {
        run("device grant android.permission.ACCESS_FINE_LOCATION", "device mobile");
        NetworkStatus.getNetworkStatus(runner.app());
        run("device wifi HomeNet 02:00:00:00:00:01 [WPA2]");
        // Emptying the scan results after the Wi-Fi line leaves the connected network with nothing
        // to match.
        org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) runner.app().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(new java.util.ArrayList<>());
        NetworkStatus.NetworkInfoResult unknown = NetworkStatus.getNetworkStatus(runner.app());
        assertEquals(NetworkStatus.ConnectionState.IS_UNKNOWN, unknown.status);
        assertEquals("Unknown network", unknown.description);
        // A connected network missing from the scan (hidden, or a stale scan) is unknown too.
        android.net.wifi.ScanResult other = new android.net.wifi.ScanResult();
        other.SSID = "Other";
        other.capabilities = "[ESS]";
        org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) runner.app().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(new java.util.ArrayList<>(java.util.List.of(other)));
        NetworkStatus.NetworkInfoResult hidden = NetworkStatus.getNetworkStatus(runner.app());
        assertEquals(NetworkStatus.ConnectionState.IS_UNKNOWN, hidden.status);
        assertEquals("Unknown network", hidden.description);
        // Neither unknown result replaced the saved state, which still holds the mobile state from
        // the first call.
        assertEquals(NetworkStatus.ConnectionState.IS_MOBILE_CONNECTION, NetworkStatus.getCurrentState());
    }
}
