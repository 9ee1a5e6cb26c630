/*
 * Gives the React bridge two native modules, TASModule and VPNModule, both built on the context it
 * is handed, and no view managers.
 */
package com.brilevel.android;

import com.brilevel.android.scan.TASModule;
import com.brilevel.android.vpn.VPNModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules: Wi-Fi and device checks, and the VPN.
 */
public class BrileVelPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances; this order is the order in which their names are
        // registered.
        return Arrays.<NativeModule>asList(new TASModule(reactContext), new VPNModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
