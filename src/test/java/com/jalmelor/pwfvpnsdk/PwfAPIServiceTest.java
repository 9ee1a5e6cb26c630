/*
 * Drives the SDK through the host runner with text call lines, then checks two things: the events
 * it printed and the requests recorded by the mobile API. The first test starts a DNS-only service
 * twice, once before and once after the device grants VPN consent. The second test checks which
 * URL the password setup call uses. The recorded request list grows across calls, so each test
 * notes its size before acting and reads the entry at that index.
 */
package com.jalmelor.pwfvpnsdk;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;

import org.junit.Test;

import host.Runner;
import settings.AppSettings;
import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PwfAPIServiceTest extends AppTest {

    @Test
    public void dnsOnlyServicesRunThroughTheDnsService() throws Exception {
        new Gson().fromJson("{\"status\":\"success\",\"services\":[{\"id\":\"3000000\",\"dns\":true}]}",
                GetServicesResponse.class).getServices();
        run("VPNModule.initializeVPNSDK []", "VPNModule.setupVPNAccount [\"user@example.com\", \"secret\"]");
        // This stored address is what appears as vpnhost in the setup_connection query checked
        // below.
        PreferencesStore.setClosestDnsIp("10.0.0.53");
        // Without the user's consent no interface comes up, and DNS is reported off.
        String refused = run("VPNModule.startVPN [[\"3000000\"]]");
        assertPrinted(refused, "service created DnsService\n  event VpnNetworkState {\"state\":\"VPN_DISCONNECTED\"}");
        assertFalse(refused, refused.contains("VPN_CONNECTED"));
        // Stopping first clears the state the refused start left behind. Consent is granted only
        // afterwards, so the next startVPN can bring the interface up.
        run("VPNModule.deactivateVpn []", "device vpn-consent yes");
        // Requests accumulate during the test, so the position of the next one is remembered and
        // read after the start.
        int before = Runner.mobileApi().requests().size();
        String printed = run("VPNModule.startVPN [[\"3000000\"]]");
        assertEquals("GET /setup_connection?appid=BRILEVEL_ANDROID&email=user%40example.com&encrypted_password=secret&devid="
                + AppSettings.getDeviceId() + "&ovpn_android=1&vpnhost=10.0.0.53&server_list_version=0",
                Runner.mobileApi().requests().get(before));
        assertPrinted(printed, "service created DnsService\n  event VpnNetworkState {\"state\":\"VPN_CONNECTED\"}");
        // The DNS-only path must never create CharonVpnService.
        assertFalse(printed, printed.contains("CharonVpnService"));
        assertPrinted(run("VPNModule.deactivateVpn []"), "event VpnNetworkState {\"state\":\"VPN_DISCONNECTED\"}\n  service stopped itself DnsService");
    }

    @Test
    public void thePlainPasswordIsSentInTheBodyNotTheUrl() throws Exception {
        run("VPNModule.initializeVPNSDK []");
        int before = Runner.mobileApi().requests().size();
        runner.app().getPwfApiService().setupUserAccount("user@example.com", "plain-secret");
        run("device alarms");
        // The expected URL carries act=encrypt_password and the email, but no password at all. The
        // request is read only after the device alarms line has run.
        assertEquals("POST /mobile/licMobile?act=encrypt_password&appid=BRILEVEL_ANDROID&email=user%40example.com",
                Runner.mobileApi().requests().get(before));
    }
}
