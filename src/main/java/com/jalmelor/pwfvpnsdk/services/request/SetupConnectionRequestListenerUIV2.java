/*
 * Handles the outcome of a setup-connection request. A failure with a "canceled" status is
 * dropped. Failures with one of a fixed set of codes, or with a profile error, go to the VPN
 * config request helper as final failures. Any other failure is retried: the helper is told first,
 * then a fresh copy of the stored request is run with this same listener. A success is passed to
 * the helper, which is cast to SetupConfigRequestHelper.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.app.SetupConfigRequestHelper;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;

public class SetupConnectionRequestListenerUIV2 extends DefaultRetrofitRequestListenr<SetupConnectionResponse> {

    /**
     * Template request for retries. The shown code never runs it again; it only runs copies made
     * by makeCopy.
     */
    private SetupConnectionRequestUIV2 setupConnectionRequestUIV2;

    public SetupConnectionRequestListenerUIV2(SetupConnectionRequestUIV2 setupConnectionRequestUIV2) {
        this.setupConnectionRequestUIV2 = setupConnectionRequestUIV2;
    }

    /**
     * check for whether the fail response is because of the profile error
     *
     * @param baseResponse
     * @return true if it is error found in profile
     */
    private boolean profileError(BaseResponse baseResponse) {
        // Only a SetupConnectionResponse carries a request error type, so any other BaseResponse
        // subtype never counts as a profile error.
        if (baseResponse instanceof SetupConnectionResponse) {
            if (((SetupConnectionResponse) baseResponse).getRequestErrorType() == 1) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRequestFailure(BaseResponse baseResponse) {
        // A canceled request ends here silently: the helper is not told and no retry starts.
        if ("canceled".equals(baseResponse.getStatus())) {
            return;
        }

        // These codes and profile errors are final failures. Any other code, including a null code
        // (equals(null) is false), falls through to a retry.
        if ("9907".equals(baseResponse.getCode()) ||
                "9900".equals(baseResponse.getCode()) ||
                "9901".equals(baseResponse.getCode()) ||
                profileError(baseResponse) ||
                "0011".equals(baseResponse.getCode())) {

            VpnConfiguration.getVpnConfigRequestHelper().failConfigRequest(baseResponse);

        } else {
            onRetry();
        }
    }

    public void onRetry() {
        // The helper learns of the retry before the new request is started.
        VpnConfiguration.getVpnConfigRequestHelper().retryConfigRequest();

        // The copy keeps the host name, error message and listener. Setting the listener again
        // makes sure the copy's failures come back to this same object, so each further failure is
        // judged by the same rules.
        SetupConnectionRequestUIV2 setupConnectionRequestUIV2 = this.setupConnectionRequestUIV2.makeCopy();
        setupConnectionRequestUIV2.setRequestListener(this);
        setupConnectionRequestUIV2.execute();
    }

    /**
     * The cast requires the helper from VpnConfiguration to be a SetupConfigRequestHelper; any
     * other type throws ClassCastException here.
     */
    @Override
    public void onRequestStatusSuccess(SetupConnectionResponse setupConnectionResponse) {
        ((SetupConfigRequestHelper) VpnConfiguration.getVpnConfigRequestHelper()).successConfigRequest(setupConnectionResponse);
    }
}
