/*
 * Implements every IPwfStatusCallback method with an empty body. Services, usage, error, API
 * status and network state events passed to an instance are therefore ignored, so it can fill any
 * place that needs a status callback without handling anything.
 */
package com.jalmelor.pwfvpnsdk;

import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;

import java.util.List;

/**
 * Package-private, so only code in this package can create one.
 */
class EmptyStatusCallback implements IPwfStatusCallback {
    @Override
    public void onServicesEnabledCallback(PwfAPIService.VpnServicesStatus status) {

    }

    @Override
    public void onServicesReceivedCallback(PwfAPIService.VpnServicesStatus status, List<GetServicesResponse.Service> services) {

    }

    @Override
    public void onUsageSessionsReceivedCallback(PwfAPIService.VpnUsageStatus status, List<UsageResponse.Session> session, List<UsageResponse.Session> unavailableSessions) {

    }

    @Override
    public void onVpnErrorCallback(PwfAPIService.VpnMgrErrorType vpnMgrErrorType, String msg) {

    }

    @Override
    public void onVpnAPIStatusCallback(PwfAPIService.VpnApiStatus vpnApiStatus) {

    }

    @Override
    public void onVpnNetworkStateCallback(PwfAPIService.VpnNetworkState vpnNetworkState) {

    }
}
