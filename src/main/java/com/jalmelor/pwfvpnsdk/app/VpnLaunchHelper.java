package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

/**
 * Starts, stops and restarts the VPN client.
 */
public interface VpnLaunchHelper {
    void disconnect();

    void scheduleNetworkRestart(Context context, long delay);

    void scheduleRestart(VpnIntegrator integrator, long delay);

    void startVpn(Context context);
}
