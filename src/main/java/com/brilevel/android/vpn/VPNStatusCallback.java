/*
 * Turns the VPN SDK's status callbacks into React Native device events, each carrying the enum's
 * name under "state". The services callback instead feeds service ids back into VPNModule's
 * activity listener by calling onActivityResult with the START_VPN code, which continues the start
 * chain and activates those services. One instance is created in VPNWrapper.bindService and
 * registered with the service in VPNServiceConnection.
 */
package com.brilevel.android.vpn;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jalmelor.pwfvpnsdk.IPwfStatusCallback;
import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;

import java.util.ArrayList;
import java.util.List;

public class VPNStatusCallback implements IPwfStatusCallback {
    // Request code that VPNModule handles as "start VPN"
    private static final int START_VPN = 2002;
    private ReactContext context;

    public VPNStatusCallback(ReactContext context) {
        this.context = context;
    }
    @Override
    public void onServicesEnabledCallback(PwfAPIService.VpnServicesStatus vpnServicesStatus) {
        String debutMsg = "onServicesEnabledCallback  " + vpnServicesStatus;

    }

    /**
     * Only a success status with at least one service continues the chain; any other status, an
     * empty list or an exception ends it without sending any event to JS.
     */
    @Override
    public void onServicesReceivedCallback(PwfAPIService.VpnServicesStatus status,final List<GetServicesResponse.Service> serviceList) {
        String debugMsg = "onServicesReceivedCallback  " + status.name();
        try {
            if (status == PwfAPIService.VpnServicesStatus.VPN_SERVICES_SUCCESS && serviceList != null && serviceList.size() > 0) {
                ArrayList<String> serviceNames = new ArrayList<>();
                for (GetServicesResponse.Service service : serviceList) {
                    // Service ids are collected rather than display names, and VPNModule reads
                    // them back from the "serviceList" extra.
                    serviceNames.add(service.getId());
                }
                Intent serviceListIntent = new Intent();
                serviceListIntent.putStringArrayListExtra("serviceList", serviceNames);
                // The current activity may be null; this does not matter, because the listener
                // never reads its activity argument.
                this.context.onActivityResult(this.context.getCurrentActivity(), START_VPN, Activity.RESULT_OK, serviceListIntent);
            }
        } catch (Exception e) {
            debugMsg += "Error Generated: " + e.getMessage();
        }
    }

    @Override
    public void onUsageSessionsReceivedCallback(PwfAPIService.VpnUsageStatus vpnUsageStatus, List<UsageResponse.Session> sessionList, List<UsageResponse.Session> list) {
        String debugMsg = "onUsageSessionsReceivedCallback  " + vpnUsageStatus.name();
        WritableMap params = Arguments.createMap();
        params.putString("state", vpnUsageStatus.name());
        // Only the first session's traffic is sent, as a double under "list"; with no sessions the
        // event carries just "state".
        if (sessionList != null && sessionList.size() > 0) {
            params.putDouble("list", sessionList.get(0).getTraffic());
        }
        this.context
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("VpnUsageStatus", params);
    }

    /**
     * Each callback has its own event name, such as VpnApiStatus here and VpnNetworkState below,
     * and JS listeners must subscribe to these exact strings.
     */
    @Override
    public void onVpnAPIStatusCallback(PwfAPIService.VpnApiStatus vpnApiStatus) {
        String debugMsg = "onVpnAPIStatusCallback  " + vpnApiStatus.name();
        WritableMap params = Arguments.createMap();
        params.putString("state", vpnApiStatus.name());
        context
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("VpnApiStatus", params);
    }

    @Override
    public void onVpnErrorCallback(PwfAPIService.VpnMgrErrorType vpnErrorType, String error) {
        String debugMsg = "onVpnErrorCallback  " + vpnErrorType.name() + " " + error;
        WritableMap params = Arguments.createMap();
        // Emitted as VpnMgrErrorType, carrying both the error type name and the SDK's message
        // text.
        params.putString("state", vpnErrorType.name());
        params.putString("error", error);
        context
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("VpnMgrErrorType", params);
    }

    @Override
    public void onVpnNetworkStateCallback(PwfAPIService.VpnNetworkState vpnNetworkState) {
        String debugMsg = "onVpnNetworkStateCallback  " + vpnNetworkState.name();
        WritableMap params = Arguments.createMap();
        params.putString("state", vpnNetworkState.name());
        context
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("VpnNetworkState", params);
    }
}
