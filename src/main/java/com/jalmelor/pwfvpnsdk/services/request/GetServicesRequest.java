/*
 * Request that fetches the account's services list for the current app id, email and device id. A
 * non-empty 2xx body is handed to the listener as a success result.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import settings.AppSettings;

import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class GetServicesRequest extends AsyncRequest<GetServicesResponse> {
    public GetServicesRequest(RetrofitRequestListener<GetServicesResponse> getServicesResponseRetrofitRequestListener) {
        super(getServicesResponseRetrofitRequestListener);
    }

    @Override
    protected Result<?> doInBackground(Void... params) {
        try {
            Call<GetServicesResponse> serviceCall = ApiUtils.getService().getServices(AppSettings.getAppId(),
                    AppSettings.getEmail(),
                    AppSettings.getDeviceId());
            Response<GetServicesResponse> response = serviceCall.execute();

            // HTTP errors and empty bodies become a Failure with a generic exception. A body with
            // a non-success status still returns as a SuccessResult, so the listener must check
            // its status.
            if (response.body() == null || !response.isSuccessful()) {
                return new Failure(new Exception());
            }
            return new SuccessResult<GetServicesResponse>(response.body());
        } catch (IOException e) {
            e.printStackTrace();
            return new Failure(e);
        }
    }
}
