/*
 * Config request helper that drives the reconnect strategy held in VpnConfiguration and passes
 * results to the VPN integrator. startConfigRequest refetches the cluster list, prepares a server
 * and sends the first request. A success takes the gateway, credentials, port and profile from the
 * response glossary and hands them to the integrator. A failure resets the retry values, stores
 * the error code, message and response for later reads, and notifies the integrator.
 * retryConfigRequest prepares the next server and asks the integrator to request config again only
 * when a server name results.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientConnection;

import logging.Logger;

/**
 * Helper which starts config requests and processes their results.
 *
 * */

public class RobospiceConfigRequestHelper implements ConfigRequestHelper<SetupConnectionResponse> {
    private static final String TAG = "RobospiceConfigRequestHelper";

    private VPNReconnectStrategy getVpnReconnectStrategy() {
        return VpnConfiguration.getVpnReconnectStrategy();
    }

    /**
     * Starts as NO_ERROR; only failConfigRequest and setConfigError change it, and nothing here
     * sets it back.
     */
    private BaseResponse.VpnMgrErrorType mConfigError = BaseResponse.VpnMgrErrorType.NO_ERROR;
    private String mErrorAdditionalInfo;
    private Object mConfigErrorResponse;

    @Override
    public void failConfigRequest(Object error) {
        // The error must be a BaseResponse; anything else throws ClassCastException before any
        // state changes.
        BaseResponse errorResponse = (BaseResponse) error;
        Logger.log("Fail config request with error message: " + errorResponse.getMessage());
        // The order is fixed: reset retries, store the code, message and response, then notify the
        // integrator, which can read them back.
        getVpnReconnectStrategy().resetRetryValues();
        setConfigError(errorResponse.getCode());
        setErrorAdditionalInfo(errorResponse.getMessage());
        setConfigErrorResponse(errorResponse);
        VpnConfiguration.getVpnIntegrator().failConfigRequest();
    }

    @Override
    public Object getConfigError() {
        return mConfigError;
    }

    @Override
    public Object getConfigErrorResponse() {
        return mConfigErrorResponse;
    }

    @Override
    public String getErrorAdditionalInfo() {
        return mErrorAdditionalInfo;
    }

    @Override
    public void retryConfigRequest() {
        getVpnReconnectStrategy().prepareServerForConnection();
        String serverName = getVpnReconnectStrategy().getCurrentServerName();

        // retry only if another server is available
        if (serverName != null) {
            VpnConfiguration.getVpnIntegrator().onRetryConfigRequest();
        }
    }

    @Override
    public void setConfigError(Object configError) {
        // The cast means only BaseResponse.VpnMgrErrorType values are accepted.
        mConfigError = (BaseResponse.VpnMgrErrorType) configError;
    }

    @Override
    public void setConfigErrorResponse(Object errorObj) {
        mConfigErrorResponse = errorObj;
    }

    @Override
    public void setErrorAdditionalInfo(String serverError) {
        mErrorAdditionalInfo = serverError;
    }

    @Override
    public void startConfigRequest() {
        // The cluster list is refetched before a server is prepared, and the first request is sent
        // last.
        getVpnReconnectStrategy().reFetchClusterList();
        getVpnReconnectStrategy().prepareServerForConnection();
        getVpnReconnectStrategy().executeFirstRequest(null);
    }

    @Override
    public void stopConfigRequest() {
        RetrofitClientConnection.cancelAllRequests();
        getVpnReconnectStrategy().resetRetryValues();
    }

    @Override
    public void successConfigRequest(SetupConnectionResponse response) {
        String hostName = response.getSetupConnectionRawResponse().getGlossary().getHostname();
        String username = response.getSetupConnectionRawResponse().getGlossary().getUsername();
        String passw = response.getSetupConnectionRawResponse().getGlossary().getPassword();
        // The password counts as encrypted unless the encrypted flag is present and equal to 0:
        // null gives true, 0 gives false, and 1 gives true.
        boolean encryptedPass = (response.getSetupConnectionRawResponse().getEncrypted() == null || response.getSetupConnectionRawResponse().getEncrypted() != 0);
        VpnConfiguration.getVpnIntegrator().successConfigRequest(hostName, username, passw, encryptedPass, response.getSetupConnectionRawResponse().getGlossary().getPort(), response.getSetupConnectionRawResponse().getGlossary().getProfile());
    }

    @Override
    public void attachContext(Context context) {

    }

    @Override
    public void detachContext() {

    }
}
