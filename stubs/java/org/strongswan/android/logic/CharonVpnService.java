/* Stand-in for the strongSwan VPN client (the fork inside the VPN SDK, not served by any registry): the members this project calls. */
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.app.VpnState;

import org.strongswan.android.data.VpnProfile;

/**
 * The VPN client. A start with a profile, or a restart, asks the SDK's config request helper for
 * the connection; the profile that the SDK then hands over becomes the connection. A start with no
 * extras disconnects. Every state change is reported through VpnState.
 */
public class CharonVpnService extends VpnService {
    public static final String RESTART_VPN = "restart_vpn";

    private static VpnProfile pwfProfile = new VpnProfile();
    private final VpnStateService service = new VpnStateService();
    private ParcelFileDescriptor tunnel;

    public static VpnProfile getPwfProfile() {
        return pwfProfile;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VpnConfiguration.getVpnIntegrator().onCreateVpnService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (intent.hasExtra("_id") || intent.getBooleanExtra(RESTART_VPN, false))) {
            VpnState.setConnectionID(service.startConnection());
            VpnState.setErrorState(VpnState.ErrorState.NO_ERROR);
            setState(VpnStateService.State.REQUEST_CONFIG);
            startConfigRequest();
        } else {
            VpnConfiguration.getVpnIntegrator().stopConfigRequest();
            closeTunnel();
            VpnState.onVpnStop(this);
            setState(VpnStateService.State.DISABLED);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeTunnel();
        VpnConfiguration.getVpnIntegrator().onDestroyVpnService();
        super.onDestroy();
    }

    public VpnStateService getService() {
        return service;
    }

    public void startConfigRequest() {
        VpnConfiguration.getVpnConfigRequestHelper().startConfigRequest();
    }

    public void stopConfigRequest() {
        if (VpnState.getState() == VpnState.State.REQUEST_CONFIG) {
            setState(VpnStateService.State.DISABLED);
        }
    }

    public void failConfigRequest() {
        VpnState.setErrorState(VpnState.ErrorState.CONFIG_ERROR);
        setState(VpnStateService.State.DISABLED);
    }

    /** Takes the profile as the connection: brings up the tunnel to its gateway. */
    public void setNextProfile(VpnProfile profile) {
        pwfProfile = profile;
        setState(VpnStateService.State.CONNECTING);
        closeTunnel();
        tunnel = new Builder().setSession(profile.getName() == null ? "VPN" : profile.getName())
                .addAddress("10.0.0.2", 32).addRoute("0.0.0.0", 0).establish();
        if (tunnel == null) {
            VpnState.setErrorState(VpnState.ErrorState.PERMISSION_ERROR);
            setState(VpnStateService.State.DISABLED);
            return;
        }
        VpnState.onVpnConnected(this);
        setState(VpnStateService.State.CONNECTED);
    }

    public void setState(VpnStateService.State state) {
        VpnState.setState(VpnState.State.valueOf(state.name()));
        VpnState.notifyListeners();
        VpnState.sendStatusUpdateBroadcast(this);
    }

    private void closeTunnel() {
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (java.io.IOException ignored) {
            }
            tunnel = null;
        }
    }
}
