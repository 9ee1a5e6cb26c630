/*
 * Robolectric tests of SDK rules kept in static state. They cover which services are active per
 * network security, how the saved cluster selection survives a new cluster list, how server codes
 * map to SDK error names, and when the device limit counts as exceeded. setContext installs the
 * Robolectric application in VpnConfiguration before each test, so the SDK calls below run against
 * it. VpnServiceManager is a singleton, so its test resets it before relying on its contents.
 */
package com.jalmelor.pwfvpnsdk;

import android.content.Context;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.ProfileRequestHelper;
import com.jalmelor.pwfvpnsdk.services.pojo.AutoActivationType;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.request.SetupUserAccountRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import app.store.ClusterPreferences;
import app.store.NetworkStatus;
import app.store.ProfileHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    private Context context;

    @Before
    public void setContext() {
        context = RuntimeEnvironment.getApplication();
        VpnConfiguration.setApplicationContext(context);
    }

    @Test
    public void unsecuredNetworksAutoActivateTheStoredServicesOfAnAllowedPrimary() {
        VpnServiceManager manager = VpnServiceManager.getInstance();
        // The manager is shared across tests, so it is cleared and its allowed list reset to give
        // a known start.
        manager.clearServices();
        manager.setAllowedServices(null);
        // With no services added, an unsecured network changes nothing, and refresh reports false.
        assertFalse(manager.refreshActiveServices(NetworkStatus.ConnectionState.IS_UNSECURED_WIFI));
        assertTrue(manager.addServices(Set.of("2000000")));
        PreferencesStore.setAutoActivatedServices(AutoActivationType.UNSECURE_WIFI, Set.of("4000000"));
        // Refresh still returns false, so adding only 2000000 does not bring in the stored
        // 4000000.
        assertFalse(manager.refreshActiveServices(NetworkStatus.ConnectionState.IS_UNSECURED_WIFI));
        manager.addServices(Set.of("1000000"));
        // Once 1000000 is added, the unsecured refresh adds the stored 4000000 and reports a
        // change.
        assertTrue(manager.refreshActiveServices(NetworkStatus.ConnectionState.IS_UNSECURED_WIFI));
        assertEquals(Set.of("1000000", "4000000"), manager.getActiveServices());
        // Moving to secured Wi-Fi drops the auto-activated 4000000 but keeps the added 1000000,
        // and counts as a change.
        assertTrue(manager.refreshActiveServices(NetworkStatus.ConnectionState.IS_SECURED_WIFI));
        assertEquals(Set.of("1000000"), manager.getActiveServices());
        // clearServices returns true only when something was removed, so the second call returns
        // false.
        assertTrue(manager.clearServices());
        assertFalse(manager.clearServices());
    }

    @Test
    public void aNewClusterListKeepsAValidSelectionAndTheFirstClusterOfAServer() {
        Gson gson = new Gson();
        // Both clusters list server s. After saving, the first cluster a is selected, and the
        // default preferences map s to a, the first cluster that contains it.
        ClusterPreferences.saveInitResponse(context, gson.fromJson("{\"result\":{\"clusters\":[{\"name\":\"a\",\"servers\":[\"s\"]},"
                + "{\"name\":\"b\",\"servers\":[\"s\"]}],\"vpnlist\":[{\"name\":\"s\"}]}}", InitResponse.class));
        assertEquals("a", ClusterPreferences.getSelectedCluster(context).getName());
        assertEquals("a", android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("s", null));
        assertTrue(ServiceClusterState.selectCluster("b"));
        // The new list still holds b, now at index 1, so the saved selection follows b to its new
        // index instead of staying at 0.
        ClusterPreferences.saveInitResponse(context, gson.fromJson("{\"result\":{\"clusters\":[{\"name\":\"c\"},{\"name\":\"b\"}]}}", InitResponse.class));
        assertEquals(1, ClusterPreferences.getSelectedClusterIndex(context));
        // When the selected b disappears, the selection falls back to the first cluster, d.
        ClusterPreferences.saveInitResponse(context, gson.fromJson("{\"result\":{\"clusters\":[{\"name\":\"d\"}]}}", InitResponse.class));
        assertEquals("d", ClusterPreferences.getSelectedCluster(context).getName());
        // a is absent from the saved list, so selecting it fails.
        assertFalse(ServiceClusterState.selectCluster("a"));
    }

    @Test
    public void serverCodesMapToSdkErrors() {
        // Each pair is a server code and the expected SdkErrorCode name. The last pair expects the
        // generic NETWORK_COMMAND_RESULT_ERROR.
        String[][] cases = {{"0015", "AUTH_ERROR_WRONG_CREDENTIALS"}, {"0011", "AUTH_ERROR_WRONG_CREDENTIALS"},
                {"0013", "AUTH_ERROR_WRONG_PASSWORD"}, {"0712", "ACCOUNT_ERROR_ACCOUNT_EXPIRED"}, {"9999", "NETWORK_COMMAND_RESULT_ERROR"}};
        for (String[] each : cases) {
            BaseResponse response = new BaseResponse();
            response.setCode(each[0]);
            // The same response is passed as both arguments, so the code is read from it and the
            // error is set on it.
            SetupUserAccountRequest.setSdkErrorCodeForResponse(response, response);
            // The code is the assertion message, so a failing case names itself.
            assertEquals(each[0], each[1], response.getSdkErrorCode().name());
        }
    }

    @Test
    public void deviceLimitCountsTheNewDevice() {
        ProfileHolder.setProfile(new Gson().fromJson("{\"status\":\"success\",\"user_device_limit\":3,\"existing_device_count\":3}", ProfileResponse.class));
        // At 3 existing devices against a limit of 3, true gives not exceeded and false gives
        // exceeded. Only the false case adds the new device: 3 + 1 > 3.
        assertFalse(ProfileRequestHelper.isDeviceLimitExceeded(true));
        assertTrue(ProfileRequestHelper.isDeviceLimitExceeded(false));
        ProfileHolder.setProfile(new Gson().fromJson("{\"status\":\"success\",\"user_device_limit\":0,\"existing_device_count\":9}", ProfileResponse.class));
        // A limit of 0 is not exceeded here, even with 9 devices.
        assertFalse(ProfileRequestHelper.isDeviceLimitExceeded(false));
        ProfileRequestHelper.cleanProfile();
        // After cleanProfile no profile is held, and the check answers false.
        assertFalse(ProfileRequestHelper.isDeviceLimitExceeded(false));
    }
}
