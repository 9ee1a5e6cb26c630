/*
 * Wires the SDK configuration once at startup. initSDK validates the app id, stores the
 * application context, and loads the stored enabled services into VpnServiceManager as the allowed
 * set. It then sets the app id, keeps or installs a reconnect strategy, sets a config request
 * helper, and installs the strongSwan integrator and launch helper. Finally it logs device details
 * and stores the notification icon. The context must be stored before the preferences read,
 * because PreferencesStore gets its context through VpnConfiguration.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jalmelor.pwfvpnsdk.PreferencesStore;
import com.jalmelor.pwfvpnsdk.ServiceClusterState;
import com.jalmelor.pwfvpnsdk.VpnServiceManager;

import io.sentry.Sentry;
import logging.Logger;
import settings.AppSettings;
import app.store.SentryLogTree;

public class Init {

    /**
     * Same as passing 0 as the notification icon.
     */
    public static void initSDK(Context context, String appId) {
        initSDK(context, appId, 0);
    }

    public static void setNotificationIntent(Intent notificationIntent) {
        VpnConfiguration.setNotificationIntent(notificationIntent);
    }

    public static void setSessionName(String sessionName) {
        VpnConfiguration.setSessionName(sessionName);
    }

    private static void setupLogging(Context context, String appId) {
        // Attaches the app id as a Sentry extra and adds a SentryLogTree to Logger before the
        // device lines are logged.
        Sentry.setExtra("AppId", appId);
        Logger.addTree(new SentryLogTree());
        Logger.logFormat("Model: %s", Build.MODEL);
        Logger.logFormat("Brand: %s", Build.BRAND);
        Logger.logFormat("Android SDK version: %s", Build.VERSION.SDK_INT);
        Logger.logFormat("Android release: %s", Build.VERSION.RELEASE);
        Logger.logFormat("PWF SDK version: %s(%d)", "1.20.4", 38);
    }

    private static void setupStrongSwanVpn(Context context) {
        // initialize VPN integration
        VpnConfiguration.setVpnIntegrator(new StrongSwanVpnIntegrator());
        VpnConfiguration.setVpnLaunchHelper(new StrongSwanLaunchHelper());
        CrlManager.init(context);
    }

    public static void initSDK(Context context, String appId, int notificationIcon) {
        VpnConfiguration.setDebuggable(false);
        // A null or empty appId throws after debuggable has already been set to false, but before
        // any other state changes.
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Invalid appId value.");
        }
        VpnConfiguration.setApplicationContext(context);
        VpnServiceManager.getInstance().setAllowedServices(PreferencesStore.getEnabledServices());

        // init app id
        AppSettings.setAppId(appId);
        // A strategy set before initSDK is kept; only a missing one is replaced by
        // ServerSelectionStrategy.
        if (VpnConfiguration.getVpnReconnectStrategy() == null) {
            VpnConfiguration.setVpnReconnectStrategy(new ServerSelectionStrategy());
        }
        VpnConfiguration.setVpnConfigRequestHelper(new SetupConfigRequestHelper());

        setupStrongSwanVpn(VpnConfiguration.getApplicationContext());

        setupLogging(context, appId);

        ServiceClusterState.setNotificationIcon(notificationIcon);
    }
}
