/*
 * Connects the setup-config request lifecycle to the reconnect strategy and the VPN integrator,
 * both taken from VpnConfiguration. startConfigRequest chooses a server and starts the first
 * request. On success the hostname, credentials, port and profile are taken from the response
 * glossary and passed to the integrator. On failure the retry state is reset, the error message is
 * stored, and the integrator is told. A retry chooses the next server and goes on only when one
 * was found.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientConnection;

import logging.Logger;

public class SetupConfigRequestHelper implements ConfigRequestHelper<SetupConnectionResponse> {

    private String errorAdditionalInfo;
    private Object configErrorResponse;

    private VPNReconnectStrategy reconnectStrategy() {
        // Looked up on every use rather than stored, so it always follows the strategy
        // VpnConfiguration holds at that moment.
        return VpnConfiguration.getVpnReconnectStrategy();
    }

    @Override
    public void attachContext(final Context context) {
    }

    @Override
    public void successConfigRequest(final SetupConnectionResponse response) {
        String hostname = response.getSetupConnectionRawResponse().getGlossary().getHostname();
        String username = response.getSetupConnectionRawResponse().getGlossary().getUsername();
        String password = response.getSetupConnectionRawResponse().getGlossary().getPassword();
        // Only an explicit 0 gives false: a missing value (null) or 1 both give true.
        boolean encrypted = response.getSetupConnectionRawResponse().getEncrypted() == null || response.getSetupConnectionRawResponse().getEncrypted() != 0;

        VpnConfiguration.getVpnIntegrator().successConfigRequest(hostname,username,password,encrypted,
                response.getSetupConnectionRawResponse().getGlossary().getPort(),
                response.getSetupConnectionRawResponse().getGlossary().getProfile());
    }

    @Override
    public void detachContext() {
    }

    @Override
    public void failConfigRequest(final Object errorResponse) {
        // The cast requires a BaseResponse; any other type throws ClassCastException.
        final BaseResponse baseResponse = (BaseResponse) errorResponse;
        Logger.info("Fail config request with error message: "+baseResponse.getMessage());
        // Reset happens before the integrator is told, so a new start begins at the first cluster;
        // blacklisted servers stay excluded.
        reconnectStrategy().resetRetryValues();
        setErrorAdditionalInfo(baseResponse.getMessage());
        setConfigErrorResponse(baseResponse);
        VpnConfiguration.getVpnIntegrator().failConfigRequest();
    }

    @Override
    public Object getConfigError() {
        // Always null, matching setConfigError, which discards its argument.
        return null;
    }

    @Override
    public Object getConfigErrorResponse() {
        return configErrorResponse;
    }

    @Override
    public String getErrorAdditionalInfo() {
        return errorAdditionalInfo;
    }

    @Override
    public void retryConfigRequest() {
        reconnectStrategy().prepareServerForConnection();
        // When no server is left the retry ends quietly and the integrator is not called.
        if (reconnectStrategy().getCurrentServerName() == null) {
            return;
        }
        VpnConfiguration.getVpnIntegrator().onRetryConfigRequest();
    }

    @Override
    public void setConfigError(Object configError) {

    }

    @Override
    public void setConfigErrorResponse(Object configErrorResponse) {
        this.configErrorResponse = configErrorResponse;
    }

    @Override
    public void setErrorAdditionalInfo(String errorAdditionalInfo) {
        this.errorAdditionalInfo = errorAdditionalInfo;
    }

    @Override
    public void startConfigRequest() {
        reconnectStrategy().reFetchClusterList();
        // The server is chosen before the request is built with the strategy; unlike a retry, a
        // null choice is not checked here.
        reconnectStrategy().prepareServerForConnection();
        reconnectStrategy().executeFirstRequest(null);
    }

    @Override
    public void stopConfigRequest() {
        // In-flight calls are cancelled before the reset, so a late response does not act on the
        // cleared state.
        RetrofitClientConnection.cancelAllRequests();
        reconnectStrategy().resetRetryValues();
    }
}
