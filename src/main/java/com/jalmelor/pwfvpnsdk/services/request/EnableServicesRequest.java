/*
 * Request that sends the user's chosen services to the service/set endpoint. It builds the full
 * URL by hand and runs the call synchronously. The response body is wrapped as a success or
 * failure result for the listener.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import settings.AppSettings;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;

import java.io.IOException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Response;

public class EnableServicesRequest extends AsyncRequest<BaseResponse> {
    
    /**
     * Query-string fragment supplied by the caller, added to the end of the URL.
     */
    private String servicesStr;

    public EnableServicesRequest(String servicesStr, RetrofitRequestListener<BaseResponse> requestListener) {
        super(requestListener);
        this.servicesStr = servicesStr;
    }

    @Override 
    protected Result<?> doInBackground(Void... params) {
        try {
            // Only the email is URL-encoded; the app id, device id and servicesStr are inserted as
            // they are.
            String email = URLEncoder.encode(AppSettings.getEmail(), "utf-8");
            // servicesStr is added right after the device id with no separator, so any parameters
            // it carries must bring their own "&".
            String url = AppSettings.getBaseUrl() + "service/set?appid=" + AppSettings.getAppId() + "&email=" + email + "&devid=" + AppSettings.getDeviceId() + servicesStr; 
            Call<BaseResponse> apiCall = ApiUtils.getService().setServices(url);
            Response<BaseResponse> baseResponse = apiCall.execute();
            
            // An HTTP error status or an empty body gives a Failure with a generic exception. The
            // server's status field is left for the listener to check.
            if (baseResponse.body() == null || !baseResponse.isSuccessful()) {
                return new Failure(new Exception());
            }
            return new SuccessResult<BaseResponse>(baseResponse.body());
        } catch (IOException e) {
            e.printStackTrace();
            return new Failure(e);
        }
    }
}
