/*
 * Receives the SDK's asynchronous results, with one method for each kind of outcome.
 * Implementations are added with PwfAPIService.registerStatusCallback, and each report goes to
 * every registered callback.
 */
package com.jalmelor.pwfvpnsdk;

import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;

import java.util.List;

/**
 * The results of the IPwfAPIService calls that return nothing themselves.
 */
public interface IPwfStatusCallback {
    void onServicesEnabledCallback(PwfAPIService.VpnServicesStatus status);

    /**
     * The service list is null when the status is VPN_SERVICES_ERROR.
     */
    void onServicesReceivedCallback(PwfAPIService.VpnServicesStatus status, List<GetServicesResponse.Service> services);

    /**
     * Both lists are null unless the status is VPN_USAGE_SUCCESS.
     */
    void onUsageSessionsReceivedCallback(PwfAPIService.VpnUsageStatus status, List<UsageResponse.Session> session, List<UsageResponse.Session> unavailableSessions);

    void onVpnErrorCallback(PwfAPIService.VpnMgrErrorType vpnMgrErrorType, String msg);

    void onVpnAPIStatusCallback(PwfAPIService.VpnApiStatus vpnApiStatus);

    void onVpnNetworkStateCallback(PwfAPIService.VpnNetworkState vpnNetworkState);
}
