/*
 * Keeps the SDK's shared settings and its pluggable VPN helpers in static fields, so every caller
 * in the process sees one set that lasts as long as the process. Each getter returns null (or
 * false) until its setter has run, so setup must finish before any service or request reads these
 * values. PwfAPIService, for example, reads the launch helper, the reconnect strategy and the
 * config request helper each time it needs them.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.content.Intent;

/**
 * Static holder of the SDK's configuration, set by Init and read by every part of the SDK.
 */
public class VpnConfiguration {
    private static Context applicationContext;
    private static boolean debuggable;
    private static String sessionName;
    private static Intent notificationIntent;
    private static VpnIntegrator vpnIntegrator;
    private static VpnLaunchHelper vpnLaunchHelper;
    private static VPNReconnectStrategy vpnReconnectStrategy;
    /**
     * A raw type, so readers such as PwfAPIService get a plain Object from getConfigErrorResponse
     * and check its type themselves.
     */
    private static ConfigRequestHelper vpnConfigRequestHelper;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by the static
        // field. A null context throws NullPointerException.
        applicationContext = context.getApplicationContext();
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void setDebuggable(boolean debuggable) {
        VpnConfiguration.debuggable = debuggable;
    }

    public static String getSessionName() {
        return sessionName;
    }

    public static void setSessionName(String sessionName) {
        VpnConfiguration.sessionName = sessionName;
    }

    public static Intent getNotificationIntent() {
        return notificationIntent;
    }

    public static void setNotificationIntent(Intent notificationIntent) {
        VpnConfiguration.notificationIntent = notificationIntent;
    }

    public static VpnIntegrator getVpnIntegrator() {
        return vpnIntegrator;
    }

    public static void setVpnIntegrator(VpnIntegrator vpnIntegrator) {
        VpnConfiguration.vpnIntegrator = vpnIntegrator;
    }

    public static VpnLaunchHelper getVpnLaunchHelper() {
        return vpnLaunchHelper;
    }

    public static void setVpnLaunchHelper(VpnLaunchHelper vpnLaunchHelper) {
        VpnConfiguration.vpnLaunchHelper = vpnLaunchHelper;
    }

    public static VPNReconnectStrategy getVpnReconnectStrategy() {
        return vpnReconnectStrategy;
    }

    public static void setVpnReconnectStrategy(VPNReconnectStrategy vpnReconnectStrategy) {
        VpnConfiguration.vpnReconnectStrategy = vpnReconnectStrategy;
    }

    public static ConfigRequestHelper getVpnConfigRequestHelper() {
        return vpnConfigRequestHelper;
    }

    public static void setVpnConfigRequestHelper(ConfigRequestHelper vpnConfigRequestHelper) {
        VpnConfiguration.vpnConfigRequestHelper = vpnConfigRequestHelper;
    }
}
