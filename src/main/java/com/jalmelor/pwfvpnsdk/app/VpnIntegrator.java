package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.net.VpnService;

/**
 * Couples the SDK to a VPN client: the client reports its service's life cycle here, and the SDK
 * hands it the configuration requests' outcomes.
 */
public interface VpnIntegrator {
    void addRecreateServiceListener(StrongSwanVpnIntegrator.RecreateServiceListener recreateListener);

    void failConfigRequest();

    void onCreateVpnService(VpnService vpnService);

    void onDestroyVpnService();

    void onError(String errorMsg);

    void onRetryConfigRequest();

    void onTryNextServer();

    void reSetProfileInServer(VpnService vpnService);

    void scheduleRestart();

    void sendRoamEvent(Context context);

    void startConfigRequest();

    void stopConfigRequest();

    void successConfigRequest(String gateway, String userName, String password, boolean encryptedPassword);

    void successConfigRequest(String gateway, String userName, String password, boolean encryptedPassword, int port, String profile);
}
