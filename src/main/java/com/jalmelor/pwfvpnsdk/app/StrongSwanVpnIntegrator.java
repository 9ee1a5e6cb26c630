/*
 * Connects config request results to strongSwan's CharonVpnService. onCreateVpnService sets the
 * service reference and onDestroyVpnService clears it. A successful config builds an IKEv2 EAP
 * VpnProfile, remembers it and hands it to the service, and reSetProfileInServer re-attaches a new
 * service and applies the remembered profile again. onTryNextServer schedules an immediate restart
 * through the launch helper at most once per connection id. Errors go to an optional
 * ErrorListener, and a NullPointerException while applying a profile goes to an optional
 * RecreateServiceListener.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.NetworkManager;
import org.strongswan.android.logic.VpnStateService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger;
import settings.AppSettings;

/**
 * Helper for starting or stopping the shared vpn connection
 * through the strongSwan {@link CharonVpnService}.
 */

public class StrongSwanVpnIntegrator implements VpnIntegrator {

    /**
     * Public and static, so shared across instances; it holds the connection id that last
     * triggered a retry and starts at 0.
     */
    public static long lastConnectionId = 0;
    /**
     * Null before onCreateVpnService and after onDestroyVpnService. onRetryConfigRequest,
     * onTryNextServer, startConfigRequest and stopConfigRequest use it without a check, so they
     * need a live service.
     */
    private CharonVpnService service;
    /**
     * The most recent profile from successConfigRequest, which reSetProfileInServer applies again.
     */
    private VpnProfile lastProfile;
    private ErrorListener errorListener;
    private RecreateServiceListener recreateListener;

    private ConfigRequestHelper getConfigRequestHelper() {
        return VpnConfiguration.getVpnConfigRequestHelper();
    }

    /**
     * @param profile to be applied
     */
    private void applyProfile(VpnProfile profile) {
        // A NullPointerException here, such as from a null service, is caught: the stack trace is
        // printed and the recreate listener, if set, is asked to bring back a service.
        try {
            service.setNextProfile(profile);
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (recreateListener != null) {
                recreateListener.reCreateService();
            }
        }
    }

    @Override
    public void addRecreateServiceListener(RecreateServiceListener recreateListener) {
        setRecreateListener(recreateListener);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setRecreateListener(RecreateServiceListener recreateListener) {
        this.recreateListener = recreateListener;
    }

    public VPNReconnectStrategy getReconnectStrategy() {
        return VpnConfiguration.getVpnReconnectStrategy();
    }

    @Override
    public void failConfigRequest() {
        // With no service, the failure is dropped.
        if (service != null) {
            service.failConfigRequest();
        }
    }

    @Override
    public void onCreateVpnService(VpnService vpnService) {
        this.service = (CharonVpnService) vpnService;
        // The VPN service itself is passed to the helper as its context.
        getConfigRequestHelper().attachContext(vpnService);
    }

    @Override
    public void onDestroyVpnService() {
        getConfigRequestHelper().detachContext();
        this.service = null;
    }

    @Override
    public void onError(String errorMsg) {
        if (errorListener != null) {
            errorListener.onError(errorMsg);
        }
    }

    @Override
    public void onRetryConfigRequest() {
        service.setState(VpnStateService.State.REQUEST_CONFIG);
    }

    @Override
    public void onTryNextServer() {
        // The error text is recorded even when the retry is then ignored.
        getConfigRequestHelper().setErrorAdditionalInfo("Can't connect to server " + getReconnectStrategy().getLastServerHostName() + ". Retry.");
        final long connectionID = service.getService().getConnectionID();
        // Example: two disconnect errors for connection id 7. The first stores 7 and schedules a
        // restart; the second finds 7 already stored and returns.
        if (lastConnectionId == connectionID) {
            Logger.log("Ignore retry on disconnect error for same connection id : " + connectionID);
            return;
        }
        lastConnectionId = connectionID;

        Logger.log("Schedule restart after vpn client connection fail.");
        // A delay of 0 posts the restart to the main thread straight away.
        VpnConfiguration.getVpnLaunchHelper().scheduleRestart(this, 0);
    }

    @Override
    public void reSetProfileInServer(VpnService vpnService) {
        // The new service is stored and the helper context re-attached before the profile is
        // applied.
        onCreateVpnService(vpnService);
        if (lastProfile != null) {
            applyProfile(lastProfile);
        }
    }

    @Override
    public void scheduleRestart() {
        // Waits 500 ms, whereas onTryNextServer restarts with no delay.
        VpnConfiguration.getVpnLaunchHelper().scheduleRestart(this, 500);
    }

    @Override
    public void sendRoamEvent(Context context) {
        final Intent intent = new Intent();
        intent.setAction(NetworkManager.ROAM_ACTION);
        // sendBroadcastSync dispatches to any matching receivers before it returns.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Start connection setup request.
     */
    @Override
    public void startConfigRequest() {
        service.startConfigRequest();
    }

    @Override
    public void stopConfigRequest() {
        Logger.log("Stop config request if any");
        // The service stops first, then the helper stops its requests and resets retries.
        service.stopConfigRequest();
        getConfigRequestHelper().stopConfigRequest();
    }

    @Override
    public void successConfigRequest(String gateway, String userName, String password, boolean encryptedPassword) {
        VpnProfile profile = new VpnProfile();
        profile.setName(AppSettings.getProfileName());
        profile.setGateway(gateway);
        profile.setUsername(userName);
        profile.setPassword(password);
        profile.setVpnType(VpnType.IKEV2_EAP);
        lastProfile = profile;
        applyProfile(profile);
    }

    @Override
    public void successConfigRequest(String gateway, String userName, String password, boolean encryptedPassword, int port, String profile) {
        VpnProfile newProfile = new VpnProfile();
        newProfile.setName(AppSettings.getProfileName());
        newProfile.setGateway(gateway);
        newProfile.setUsername(userName);
        newProfile.setPassword(password);
        newProfile.setVpnType(VpnType.IKEV2_EAP);
        newProfile.setPort(port);
        newProfile.setProfile(profile);
        lastProfile = newProfile;
        applyProfile(newProfile);
    }

    /**
     * Callback interface for on error events
     */
    public interface ErrorListener {
        /**
         * Receives the text passed to onError.
         */
        void onError(String error);
    }

    /**
     * Called when applying a profile throws NullPointerException, so the owner can recreate the
     * service.
     */
    public interface RecreateServiceListener {
        void reCreateService();
    }
}
