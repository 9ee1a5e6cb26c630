/*
 * Tests the VPN bridge module end to end through the runner, whose mobile API records each request
 * it receives. Initialization has to come first: before it, getDeviceId and checkPermissions
 * resolve empty or null. The account, consent, start and usage tests check both the events printed
 * to the script side and the exact request lines sent. In these runs the server answers with an
 * expired account or a refusal. The last tests cover stored server facts, device identifiers,
 * permission prompts and unbinding the service.
 */
package com.brilevel.android.vpn;

import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import host.Runner;
import settings.AppSettings;
import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VPNModuleTest extends AppTest {
    /**
     * Setup call shared by several tests; the password is sent as given in the encrypted_password
     * parameter.
     */
    private static final String SETUP = "VPNModule.setupVPNAccount [\"user@example.com\", \"secret\"]";

    /**
     * Returns only the requests made after a count taken earlier, so those from earlier runs are
     * ignored.
     */
    private static List<String> requestsSince(int count) throws Exception {
        List<String> requests = Runner.mobileApi().requests();
        return requests.subList(count, requests.size());
    }

    @Test
    public void initializeVpnSdkStartsAndBindsTheService() throws Exception {
        // Before initialization getDeviceId resolves an empty string.
        assertPrinted(run("VPNModule.getDeviceId []"), "resolve \"\"");
        String printed = run("VPNModule.initializeVPNSDK []", "VPNModule.getDeviceId []");
        assertPrinted(printed, "resolve \"" + AppSettings.getDeviceId() + "\"");
        // Initialization stores the module's fixed app id, which later requests carry as appid,
        // and puts both the integrator and the launch helper into VpnConfiguration.
        assertEquals("BRILEVEL_ANDROID", AppSettings.getAppId());
        assertTrue(VpnConfiguration.getVpnIntegrator() != null && VpnConfiguration.getVpnLaunchHelper() != null);
    }

    @Test
    public void setupVpnAccountEndsInTheLicenceServersRefusal() throws Exception {
        int before = Runner.mobileApi().requests().size();
        assertPrinted(run("VPNModule.initializeVPNSDK []", SETUP),
                "event VpnMgrErrorType {\"state\":\"ACCOUNT_ERROR_ACCOUNT_EXPIRED\",\"error\":\"Account expired\"}");
        // The first request after setup is a profile request; the email is URL-encoded and devid
        // is the id AppSettings made.
        assertEquals("GET /mobile/licMobile?act=profile&email=user%40example.com&encrypted_password=secret&devid="
                + AppSettings.getDeviceId() + "&appid=BRILEVEL_ANDROID", requestsSince(before).get(0));
    }

    @Test
    public void startProfileAsksForConsentThenForTheServices() throws Exception {
        run("VPNModule.initializeVPNSDK []", SETUP);
        // Answering the consent prompt with 0 emits CancelVPN.
        assertPrinted(run("VPNModule.prepareStartProfile []", "device answer 0"), "event CancelVPN {}");
        int before = Runner.mobileApi().requests().size();
        // With consent given, prepareStartProfile first requests the account's services.
        run("device vpn-consent yes", "VPNModule.prepareStartProfile []");
        assertEquals("GET /service/get?appid=BRILEVEL_ANDROID&email=user%40example.com&devid=" + AppSettings.getDeviceId(),
                requestsSince(before).get(0));
    }

    @Test
    public void startVpnRunsTheClientUntilTheRefusalAndDeactivateStopsIt() throws Exception {
        int before = Runner.mobileApi().requests().size();
        String printed = run("VPNModule.initializeVPNSDK []", "VPNModule.startVPN [[\"2000000\"]]");
        // The run creates the VPN service, then reports connecting, then the server's error code
        // as a command error, then disconnected.
        assertPrinted(printed, "service created CharonVpnService\n  event VpnNetworkState {\"state\":\"VPN_CONNECTING\"}\n"
                + "  event VpnMgrErrorType {\"state\":\"NETWORK_COMMAND_RESULT_ERROR\",\"error\":\"code 9907\"}\n"
                + "  event VpnNetworkState {\"state\":\"VPN_DISCONNECTED\"}");
        // Starting sends init first, with server_list_version 0 since no list version is stored
        // yet.
        assertTrue(requestsSince(before).get(0).startsWith("GET /mobile/licMobile?act=init&appid=BRILEVEL_ANDROID&ovpn_android=1&server_list_version=0"));
        // deactivateVpn reports disconnected, and the service stops itself.
        assertPrinted(run("VPNModule.deactivateVpn []"), "event VpnNetworkState {\"state\":\"VPN_DISCONNECTED\"}\n  service stopped itself CharonVpnService");
    }

    @Test
    public void getUsageSessionReportsTheRefusal() throws Exception {
        int before = Runner.mobileApi().requests().size();
        // With an expired account, usage reports VPN_USAGE_ACCOUNT_EXPIRED right after the call.
        assertPrinted(run("VPNModule.initializeVPNSDK []", SETUP, "VPNModule.getUsageSession [7]"),
                "> VPNModule.getUsageSession [7]\n  event VpnUsageStatus {\"state\":\"VPN_USAGE_ACCOUNT_EXPIRED\"}");
        // Checked with contains because the setup's profile request comes before getserial.
        assertTrue(requestsSince(before).contains("GET /mobile/licMobile?act=getserial&appid=BRILEVEL_ANDROID&email=user%40example.com"
                + "&encrypted_password=secret&devid=" + AppSettings.getDeviceId()));
    }

    @Test
    public void deviceAndServerFacts() throws Exception {
        // Server facts are written straight into the shared preferences file under the keys
        // AppSettings reads.
        runner.app().getSharedPreferences("PRIVATE_WIFI_PREFS", 0).edit()
                .putString("servername", "vpn-7").putString("serverip", "vpn-7.example").commit();
        // getServerName answers even before initialization.
        assertPrinted(run("VPNModule.getServerName []"), "resolve \"vpn-7\"");
        String printed = run("VPNModule.initializeVPNSDK []", "VPNModule.getServerName []", "VPNModule.getIpAddress []",
                "VPNModule.generateDeviceID []", "VPNModule.getSSID []");
        assertPrinted(printed, "> VPNModule.getServerName []\n  resolve \"vpn-7\"");
        assertEquals("vpn-7.example", AppSettings.getServerHostname());
        // getIpAddress resolves the stored server hostname, not the client IP.
        assertPrinted(printed, "> VPNModule.getIpAddress []\n  resolve \"vpn-7.example\"");
        String androidId = Settings.Secure.getString(runner.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The secure Android id is sixteen lowercase hex digits, and generateDeviceID returns it
        // unchanged.
        assertTrue(androidId.matches("[0-9a-f]{16}"));
        assertPrinted(printed, "> VPNModule.generateDeviceID []\n  resolve \"" + androidId + "\"");
        // With no Wi-Fi line the SSID is empty; after one it is that network's name.
        assertPrinted(printed, "> VPNModule.getSSID []\n  resolve \"\"");
        assertPrinted(run("device wifi HomeNet 02:00:00:00:00:01 [WPA2]", "VPNModule.getSSID []"), "resolve \"HomeNet\"");
    }

    @Test
    public void permissionsOverlayAndUnbind() throws Exception {
        // Before initialization checkPermissions resolves null.
        assertPrinted(run("VPNModule.checkPermissions []"), "resolve null");
        run("VPNModule.initializeVPNSDK []");
        // Afterwards it lists the permissions not yet granted, and granting location leaves only
        // notifications.
        assertPrinted(run("VPNModule.checkPermissions []"), "resolve [\"android.permission.ACCESS_FINE_LOCATION\",\"android.permission.POST_NOTIFICATIONS\"]");
        assertPrinted(run("device grant android.permission.ACCESS_FINE_LOCATION", "VPNModule.checkPermissions []"),
                "resolve [\"android.permission.POST_NOTIFICATIONS\"]");
        // A denied result, -1, emits VPN_ERROR_PERMISSION_DENIED naming the permission; a granted
        // result, 0, emits nothing.
        assertPrinted(run("VPNModule.notifyPermission [[\"android.permission.POST_NOTIFICATIONS\"], [-1]]"),
                "event VpnMgrErrorType {\"state\":\"VPN_ERROR_PERMISSION_DENIED\",\"error\":\"android.permission.POST_NOTIFICATIONS\"}");
        assertFalse(run("VPNModule.notifyPermission [[\"android.permission.POST_NOTIFICATIONS\"], [0]]").contains("event"));
        // openOverlayActivity opens the system screen for the overlay permission.
        assertPrinted(run("VPNModule.openOverlayActivity []"), "act=android.settings.action.MANAGE_OVERLAY_PERMISSION");
        // checkPermissions settles its promise once.
        List<Object> settled = new ArrayList<>();
        // Calls the module directly with a promise that records every settlement, so a second
        // resolve or reject would add a second entry.
        new VPNModule(new ReactApplicationContext(runner.app())).checkPermissions(new Promise() {
            public void resolve(Object value) { settled.add(value); }
            public void reject(Throwable throwable) { settled.add(throwable); }
            public void reject(String code, String message) { settled.add(message); }
        });
        assertEquals(1, settled.size());
        // unbindService releases the app's VPN service connection, checked against Robolectric's
        // record of unbound connections.
        run("VPNModule.unbindService []");
        assertTrue(org.robolectric.Shadows.shadowOf(runner.app()).getUnboundServiceConnections()
                .contains(runner.app().getVpnServiceConnection()));
    }
}
