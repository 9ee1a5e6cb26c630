/*
 * Exposes the VPN SDK to React Native JavaScript: the @ReactMethod calls forward to the shared
 * VPNWrapper, read device, Wi‑Fi or preference data and resolve a Promise, or start system
 * screens. Starting a VPN is a chain of steps. prepareStartProfile gets VPN consent under request
 * code START_VPN_SERVICE, and the activity listener then asks the bound service for its service
 * list. VPNStatusCallback feeds the ids back under START_VPN, and the listener activates them.
 * Calls that need the SDK service look it up on BrileVelApplication, so initializeVPNSDK must have
 * started and bound it first, and failures in the start chain reach JS as a CancelVPN event.
 */
package com.brilevel.android.vpn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;
import androidx.core.content.ContextCompat;

import com.brilevel.android.BrileVelApplication;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.sontiq.business.mobile.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class VPNModule extends ReactContextBaseJavaModule {
    private static final String LOG_ID = "VPNModule";
    private final String PRIVATE_WIFI_APP_ID = "BRILEVEL_ANDROID";
    /**
     * VPNStatusCallback sends this same code through onActivityResult, so the two values must stay
     * equal.
     */
    private static final int START_VPN = 2002;
    private static final int REQUEST_PERMISSIONS = 3003;
    /**
     * 4002 (2002 + 2000); it marks the result of the system VPN consent step started in
     * prepareStartProfile.
     */
    private static final int START_VPN_SERVICE = START_VPN + 2000;
    private final VPNWrapper vpnWrapper;
    /**
     * Static, so each new module instance replaces the context that cancelVPN and the other
     * methods use.
     */
    private static ReactApplicationContext reactContext;

    /**
     * Receives every activity result delivered to the React context, including the ones injected
     * by prepareStartProfile and VPNStatusCallback; any non-OK result and any request code other
     * than the two VPN codes, such as the 0 used by openOverlayActivity, emit CancelVPN.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent intent) {
            if (requestCode == START_VPN) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        // The extra holds the service ids built by VPNStatusCallback; a null
                        // intent with RESULT_OK neither starts nor cancels anything.
                        Set<String> serviceNames = new HashSet  <String>(intent.getStringArrayListExtra("serviceList"));
                        startVPN(serviceNames);
                    }
                } else {
                    /* Stop VPN */
                    cancelVPN();
                }
            } else if (requestCode == START_VPN_SERVICE) {
                // Consent was granted or already held: request the service list, whose answer
                // arrives asynchronously in VPNStatusCallback and comes back here as START_VPN.
                if (resultCode == Activity.RESULT_OK) {
                    /** VPN preparePromise resolved */
                    getServiceList();//to connect to vpn client
                } else {
                    /* Stop VPN */
                    cancelVPN();
                }
            } else {
                /* Stop VPN */
                cancelVPN();
            }
        }
    };


    public VPNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // The wrapper is kept on the application, so every module instance shares one;
        // VPNWrapper.getVpnWrapper also keeps its own single instance.
        if (((BrileVelApplication) reactContext.getApplicationContext()).getVpnWrapper() == null) {
            ((BrileVelApplication) reactContext.getApplicationContext()).setVpnWrapper(VPNWrapper.getVpnWrapper(this.reactContext));
        }
        this.vpnWrapper = ((BrileVelApplication) reactContext.getApplicationContext()).getVpnWrapper();
        // Without this registration neither the consent result nor the injected service-list
        // result reaches the listener.
        this.reactContext.addActivityEventListener(mActivityEventListener);
    }

    /**
     * Emits CancelVPN with an empty map, so JS learns only that the start flow ended, not why.
     */
    private void cancelVPN() {
        WritableMap params = Arguments.createMap();
        this.reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("CancelVPN", params);
    }

    @ReactMethod
    public void deactivateVpn() {
        vpnWrapper.stopVpn();
    }

    @ReactMethod
    @SuppressLint("HardwareIds")
    public void generateDeviceID(Promise promise) {
        final TelephonyManager tm = (TelephonyManager) VpnConfiguration.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        String deviceId;
        // Hardware identifiers are read only when READ_PHONE_STATE is granted and the OS is older
        // than API 29 (Q); otherwise the plain ANDROID_ID is returned.
        if (ContextCompat.checkSelfPermission(reactContext,
                Manifest.permission.READ_PHONE_STATE)
                == PermissionChecker.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final String tmDevice, tmSerial, androidId;
            // Prefixing with "" turns a null result into the string "null", so the hashCode calls
            // below never see null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = ""
                    + Settings.Secure.getString(
                    reactContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The most significant 64 bits are the ANDROID_ID hash; the least significant hold the
            // device-id hash shifted into the upper 32 bits and ORed with the serial hash, so the
            // same three inputs always give the same UUID string.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            deviceId = deviceUuid.toString();

        } else {
            deviceId = Settings.Secure.getString(reactContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        promise.resolve(deviceId);
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        // Resolves "" while the SDK service is not bound.
        if (((BrileVelApplication) reactContext.getApplicationContext()).getPwfApiService() != null) {
            promise.resolve(((BrileVelApplication) reactContext.getApplicationContext()).getPwfApiService().getDeviceIdentifier());
        } else {
            promise.resolve("");
        }
    }

    @ReactMethod
    public void checkPermissions(Promise promise) {
        List<String> permissionList = null;
        // Resolves an array of the permissions the SDK still lacks; before the service is bound,
        // the promise resolves null instead.
        if (((BrileVelApplication) reactContext.getApplicationContext()).getPwfApiService() != null) {
            permissionList = ((BrileVelApplication) reactContext.getApplicationContext()).getPwfApiService().getNonGrantedPermissions();
            WritableArray resultList = new WritableNativeArray();
            for (String permission : permissionList) {
                resultList.pushString(permission);
            }
            promise.resolve(resultList);
            return;
        }
        promise.resolve(permissionList);
    }

    @ReactMethod
    public void getIpAddress(Promise promise) {
        promise.resolve(getStoredServerIp());
    }

    @Override
    public String getName() {
        return LOG_ID;
    }

    @ReactMethod
    public void getSSID(Promise promise) {
        WifiManager wm = (WifiManager) reactContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String networkName = "";
        // Needs Wi‑Fi on, a connected network (networkId -1 means none) and non-empty scan
        // results; if any condition fails, the promise resolves "".
        if (wm != null && wm.isWifiEnabled()) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            List<ScanResult> results = wm.getScanResults();
            if (wifiInfo != null && wifiInfo.getNetworkId() != -1 && (results != null && results.size() > 0)) {
                for (ScanResult result : results) {
                    // The connection's BSSID is matched against the scan results and the matching
                    // scan entry's SSID is returned; with no match the promise resolves "".
                    if (TextUtils.equals(wifiInfo.getBSSID(), result.BSSID)) {
                        networkName = result.SSID;
                        promise.resolve(networkName);
                        return;
                    }
                }
                networkName = "";
            }
        }
        promise.resolve(networkName);
    }

    @ReactMethod
    public void getServerName(Promise promise) {
        // Prefers the bound service's stored name and falls back to the app's own preferences only
        // when the service is not bound.
        if (((BrileVelApplication) reactContext.getApplicationContext()).getPwfApiService() != null) {
            promise.resolve(((BrileVelApplication) reactContext.getApplicationContext()).getPwfApiService().getStoredServerName());
        } else {
            promise.resolve(getStoredServerName());
        }
    }

    /**
     * getIpAddress has no service lookup and always reads this preference.
     */
    private String getStoredServerIp() {
        return getString("serverip", "");
    }

    /**
     * Reads from the private PRIVATE_WIFI_PREFS file; a missing key yields defaultValue, which is
     * "" for both callers.
     */
    private String getString(String key, String defaultValue) {
        String sharedPreferencesKey = "PRIVATE_WIFI_PREFS";
        SharedPreferences preferences = reactContext.getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    private String getStoredServerName() {
        return getString("servername", "");
    }

    /**
     * Returns nothing to the caller: the answer comes back through
     * VPNStatusCallback.onServicesReceivedCallback, and nothing happens if the service is not
     * bound yet.
     */
    @ReactMethod
    public void getServiceList() {
        vpnWrapper.getServiceList();
    }

    /**
     * Results arrive in JS as the VpnUsageStatus event; nothing happens if the service is not
     * bound yet.
     */
    @ReactMethod
    public void getUsageSession(int pastDays) {
        vpnWrapper.getUsage(pastDays);
    }

    /**
     * SDK setup runs before startService; binding completes asynchronously, so wrapper calls made
     * right after this returns may still find no service and do nothing.
     */
    @ReactMethod
    public void initializeVPNSDK() {
        vpnWrapper.initJalmeLor(PRIVATE_WIFI_APP_ID);
        startService();
    }

    /**
     * Forwards results only while the service is bound. Exceptions are caught, so the JS call
     * never fails. The bridge hands JS arrays over as ReadableArray; the SDK takes Java arrays.
     */
    @ReactMethod
    public void notifyPermission(ReadableArray permissionArray, ReadableArray grantResultArray) {
        // Entries are paired with grantResultArray by index, so JS must send both arrays in the
        // same order.
        String[] permissions = new String[permissionArray.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = permissionArray.getString(i);
        }
        int[] grantResult = new int[grantResultArray.size()];
        for (int i = 0; i < grantResult.length; i++) {
            grantResult[i] = grantResultArray.getInt(i);
        }
        String debugMsg = "notifyPermission";
        debugMsg += Arrays.toString(permissions) + "  " + Arrays.toString(grantResult);
        try {
            if (((BrileVelApplication) reactContext.getApplicationContext()).getPwfApiService() != null) {
                ((BrileVelApplication) reactContext.getApplicationContext()).getPwfApiService().notifyAboutPermissionsGrantResults(permissions, grantResult);
            }
        } catch (Exception e) {
            debugMsg += "Error Generated: " + e.getMessage();
        }
    }

    @ReactMethod
    public void openOverlayActivity() {
        // Opens the overlay permission screen for this package only when the permission is not yet
        // granted; the result comes back with request code 0, which the listener treats as a
        // cancel.
        if (!Settings.canDrawOverlays(this.reactContext)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + this.reactContext.getPackageName()));
            Bundle bundle = new Bundle();
            this.reactContext.startActivityForResult(intent, 0, bundle);
        }
    }

    @ReactMethod
    public void prepareStartProfile() {
        VpnConfiguration.setSessionName(this.reactContext.getString(R.string.app_name));//need to pass the App Name
        // prepare returns null when the user has already granted VPN consent; the listener is then
        // called directly with RESULT_OK, so both paths continue the same way.
        final Intent prepareVPNServiceIntent = VpnService.prepare(this.reactContext);
        if (prepareVPNServiceIntent == null) {
            this.reactContext.onActivityResult(this.reactContext.getCurrentActivity(), START_VPN_SERVICE, Activity.RESULT_OK, null);
        } else {
            Bundle bundle = new Bundle();
            this.reactContext.startActivityForResult(prepareVPNServiceIntent, START_VPN_SERVICE, bundle);
        }
    }

    /**
     * Has no effect until the SDK service is bound.
     */
    @ReactMethod
    public void setupVPNAccount(String vpnClientUserName, String password) {
        vpnWrapper.setupVPNAccount(vpnClientUserName, password);
    }

    @ReactMethod
    public void startService() {
        vpnWrapper.startVPNService(this.reactContext);
    }

    /**
     * JS hands the service ids over as a ReadableArray.
     */
    @ReactMethod
    public void startVPN(ReadableArray serviceIds) {
        // The set drops duplicate ids, so for example ["a","a","b"] activates two services.
        Set<String> serviceNames = new HashSet<>();
        for (int i = 0; i < serviceIds.size(); i++) {
            serviceNames.add(serviceIds.getString(i));
        }
        startVPN(serviceNames);
    }

    /**
     * An exception from the SDK ends the start flow: JS gets CancelVPN.
     */
    public void startVPN(Set<String> serviceNames) {
        String debugMsg = "";
        try {
            vpnWrapper.startVpn(serviceNames);
        } catch (Exception e) {
            debugMsg += "Error Generated: " + e.getMessage();
            cancelVPN();
        }
    }

    /**
     * The wrapper catches its own errors as well, so JS gets no signal whether unbinding worked.
     */
    @ReactMethod
    public void unbindService() {
        String debugMsg = "";
        try {
            vpnWrapper.unbindService(this.reactContext);
        } catch (Exception e) {
            debugMsg += "Error Generated: " + e.getMessage();
        }
    }
}
