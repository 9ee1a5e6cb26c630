/*
 * Controls strongSwan's CharonVpnService through service intents. startVpn sends the current
 * profile's id, username and password as extras, disconnect sends an intent with no extras, and
 * restarts send an intent carrying RESTART_VPN. Delayed actions are posted on a static main-thread
 * Handler, so they run on the UI thread once the delay has passed.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.StrongSwanApplication;

import logging.Logger;

/**
 * Utility helper for perform VPN service connection actions
 * with strongswan implementation.
 *
 * */

public class StrongSwanLaunchHelper implements VpnLaunchHelper {

    /**
     * Static and bound to the main looper, so it is created when the class loads and shared by all
     * instances.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private Bundle createProfileBundle(VpnProfile profile) {
        Bundle bundle = new Bundle();
        bundle.putLong("_id", profile.getId());
        bundle.putString("username", profile.getUsername());
        bundle.putString("password", profile.getPassword());
        return bundle;
    }

    /**
     * Restart VPN service
     */
    static void restartVpn() {
        sendRestartIntent();
    }

    private static void sendRestartIntent() {
        // Uses strongSwan's application context here, while disconnect uses the context from
        // VpnConfiguration.
        Context context = StrongSwanApplication.getContext();
        Intent strongswanIntent = new Intent(context, CharonVpnService.class);
        strongswanIntent.putExtra(CharonVpnService.RESTART_VPN, true);
        context.startService(strongswanIntent);
    }

    @Override
    public void disconnect() {
        Context context = VpnConfiguration.getApplicationContext();
        Context appContext = context.getApplicationContext();
        Intent strongswanIntent = new Intent(appContext, CharonVpnService.class);
        appContext.startService(strongswanIntent);
    }

    @Override
    public void scheduleNetworkRestart(final Context context, long delay) {
        Logger.log("restartOnNetworkChange()");

        handler.postDelayed(new Runnable() {
            public void run() {
                Logger.log("Execute scheduled start.");
                // The status broadcast is sent before the restart intent, on the main thread.
                VpnState.sendStatusUpdateBroadcast(context);

                StrongSwanLaunchHelper.restartVpn();
            }
        }, delay);
    }

    @Override
    public void scheduleRestart(final VpnIntegrator integrator, long delay) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Logger.log("Execute scheduled restart.");

                // This restart starts a new config request through the integrator rather than
                // sending a service intent.
                integrator.startConfigRequest();
            }
        }, delay);
    }

    @Override
    public void startVpn(Context context) {
        Intent strongswanIntent = new Intent(context, CharonVpnService.class);
        // getPwfProfile must return a non-null profile, or createProfileBundle throws
        // NullPointerException.
        strongswanIntent.putExtras(createProfileBundle(CharonVpnService.getPwfProfile()));
        context.startService(strongswanIntent);
    }
}
