/*
 * Base listener that turns each transport outcome into one of two callbacks. A thrown error, or a
 * response whose status is not "success", goes to onRequestFailure; only a "success" status
 * reaches onRequestStatusSuccess. Subclasses implement those two methods.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;

import app.store.NetworkStatus;

public abstract class DefaultRetrofitRequestListenr<RESULT extends BaseResponse> implements RetrofitRequestListener<RESULT> {

    protected String getString(int id) {
        return VpnConfiguration.getApplicationContext().getString(id);
    }

    @Override
    public void onFailure(Throwable throwable) {
        // Cancellation is recognised only by the exception message, compared without regard to
        // case. It produces a response with status "canceled" and no code.
        if ("canceled".equalsIgnoreCase(throwable.getMessage())) {
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setStatus("canceled");

            onRequestFailure(baseResponse);
            return;
        }

        BaseResponse baseResponse = new BaseResponse();
        baseResponse.setStatus("fail");

        // For other errors, a failure with no network connection gets code 9900 and any other
        // failure gets 9901. Subclasses can tell the two apart by code.
        if (!NetworkStatus.isConnected(VpnConfiguration.getApplicationContext())) {
            // No internet connection.
            baseResponse.setCode("9900");
            onRequestFailure(baseResponse);
            return;
        }
        baseResponse.setCode("9901");
		onRequestFailure(baseResponse);
    }

    @Override
    public void onSuccess(RESULT response) {
        // The comparison is exact and case-sensitive, and a null status also counts as failure.
        if (!"success".equals(response.getStatus())) {
            onRequestFailure(response);
            return;
        }

        onRequestStatusSuccess(response);
    }

    public abstract void onRequestFailure(BaseResponse response);

    public abstract void onRequestStatusSuccess(RESULT response);
}
