/*
 * Listener for SetupConnectionRequest that decides between retrying and giving up. Cancellations
 * are dropped. Codes 9907, 9900, 9901, the auth-failed code and profile errors are passed to the
 * config helper as final failures, and anything else starts a retry. Success goes to the config
 * helper's successConfigRequest.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import com.jalmelor.pwfvpnsdk.app.RobospiceConfigRequestHelper;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.ErrorCodes;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;

public class SetupConnectionRequestListener extends DefaultRetrofitRequestListenr<SetupConnectionResponse> {

    /**
     * The original request, used only as the template that makeCopy clones for each retry.
     */
    SetupConnectionRequest setupConnectionRequest;

    public SetupConnectionRequestListener(SetupConnectionRequest setupConnectionRequest){
        this.setupConnectionRequest = setupConnectionRequest;
    }

    @Override
    public void onRequestFailure(BaseResponse response) {
        // A canceled request is dropped with no retry and no failure report.
        if ("canceled".equals(response.getStatus())){
            return;
        } else if (!"9907".equals(response.getCode())
                && !"9900".equals(response.getCode())
                && !"9901".equals(response.getCode())
                && !profileError(response)
                && !ErrorCodes.ERROR_CODE_AUTH_FAILED.equals(response.getCode()))
        {
            onRetry();
        }else{
            VpnConfiguration.getVpnConfigRequestHelper().failConfigRequest(response);
        }
    }

    /**
     * Request error type 1 is set by validateProfile and the not-registered response, and marks an
     * error that retrying would not change.
     */
    private boolean profileError(BaseResponse response){
        if (response instanceof SetupConnectionResponse && ((SetupConnectionResponse) response).getRequestErrorType() == 1){
            return true;
        }else
            return false;
    }

    @Override
    public void onRequestStatusSuccess(SetupConnectionResponse result) {
        ((RobospiceConfigRequestHelper) VpnConfiguration.getVpnConfigRequestHelper()).successConfigRequest(result);
    }

    /**
     * The helper is notified first, then a fresh copy is executed with this same listener
     * attached, so every retry's outcome comes back here.
     */
    public void onRetry(){
        VpnConfiguration.getVpnConfigRequestHelper().retryConfigRequest();

        SetupConnectionRequest request = setupConnectionRequest.makeCopy();
        request.setRequestListener(this);
        request.execute();
    }
}
