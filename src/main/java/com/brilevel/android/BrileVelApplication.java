/*
 * Acts as the application object: it keeps four VPN-related objects behind plain getters and
 * setters, so modules and services built from separate contexts reach the same instances. It also
 * lists the React packages whose modules the bridge creates and supplies WorkManager's
 * configuration.
 */
package com.brilevel.android;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.brilevel.android.vpn.VPNServiceConnection;
import com.brilevel.android.vpn.VPNStatusCallback;
import com.brilevel.android.vpn.VPNWrapper;
import com.facebook.react.ReactPackage;
import com.jalmelor.pwfvpnsdk.IPwfAPIService;

import java.util.Arrays;
import java.util.List;

import reactnative.ReactNativePackage;

/**
 * The application. It holds the VPN objects that the modules share, and gives React Native its
 * packages. WorkManager initializes on demand from its configuration here.
 */
public class BrileVelApplication extends Application implements Configuration.Provider {
    /**
     * Each of these is null until a setter runs; getters return whatever was last set, unchecked.
     */
    private VPNWrapper vpnWrapper;
    private IPwfAPIService pwfApiService;
    private VPNServiceConnection vpnServiceConnection;
    private VPNStatusCallback vpnStatusCallback;

    public List<ReactPackage> getPackages() {
        // A new list of fresh package instances on each call; ReactNativePackage comes first, so
        // on a module-name clash Runner keeps the BrileVelPackage module.
        return Arrays.<ReactPackage>asList(new ReactNativePackage(), new BrileVelPackage());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default configuration, with no custom worker factory or executor.
        return new Configuration.Builder().build();
    }

    public VPNWrapper getVpnWrapper() {
        return vpnWrapper;
    }

    public void setVpnWrapper(VPNWrapper vpnWrapper) {
        this.vpnWrapper = vpnWrapper;
    }

    public IPwfAPIService getPwfApiService() {
        return pwfApiService;
    }

    public void setPwfApiService(IPwfAPIService pwfApiService) {
        this.pwfApiService = pwfApiService;
    }

    public VPNServiceConnection getVpnServiceConnection() {
        return vpnServiceConnection;
    }

    public void setVpnServiceConnection(VPNServiceConnection vpnServiceConnection) {
        this.vpnServiceConnection = vpnServiceConnection;
    }

    public VPNStatusCallback getVpnStatusCallback() {
        return vpnStatusCallback;
    }

    public void setVpnStatusCallback(VPNStatusCallback vpnStatusCallback) {
        this.vpnStatusCallback = vpnStatusCallback;
    }
}
