/*
 * The SDK calls this to pick a server for each attempt, exclude failing servers and decide on
 * retries. PwfAPIService reaches it through VpnConfiguration to refetch the cluster list.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

/**
 * Chooses the server for each connection attempt and starts the setup request.
 */
public interface VPNReconnectStrategy {
    InitResponse.Server getCurrentServerObject();

    void blackListCurrentServer();

    void executeFirstRequest(Object errorResponse);

    void executeRequestOnNetworkReconnection(Context context, Runnable successCallback, Runnable errorCallback);

    String getCurrentServerName();

    String getLastServerHostName();

    void prepareServerForConnection();

    void reFetchClusterList();

    void resetRetryValues();

    void resetServersBlackList();

    boolean shouldRetry();
}
