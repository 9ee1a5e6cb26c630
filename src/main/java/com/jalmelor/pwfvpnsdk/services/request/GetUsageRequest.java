/*
 * Two-step usage request. It first fetches a serial for the account, then requests usage data for
 * that serial. When the usage status is "success", the sessions are stored in UsageCache. A
 * non-success status in either step is returned to the listener as a success result carrying that
 * response.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import android.content.Context;

import settings.AppSettings;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SerialResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;

import java.io.IOException;

import usage.UsageCache;

import retrofit2.Call;
import retrofit2.Response;

import logging.Logger;

public class GetUsageRequest extends AsyncRequest<BaseResponse> {

    /**
     * Defaults used by the short constructor: a span of 30 with the "sessions" flag.
     */
    public static final int SPAN = 30;
    public static final String SPAN_FLAG_SESSIONS = "sessions";
    private final Context applicationContext;
    private final int span;
    private final String spanFlag;

    public GetUsageRequest(Context context, RetrofitRequestListener<BaseResponse> getUsageRequestListener) {
        this(context, SPAN, SPAN_FLAG_SESSIONS, getUsageRequestListener);
    }

    public GetUsageRequest(Context context, int span, String spanFlag, RetrofitRequestListener<BaseResponse> getUsageRequestListener) {
        super(getUsageRequestListener);
        // Stores the application context rather than the context it was given, so the request does
        // not keep a shorter-lived context alive.
        this.applicationContext = context.getApplicationContext();
        this.span = span;
        this.spanFlag = spanFlag;
    }

    @Override
    protected Result<?> doInBackground(Void... params) {
        try {
            Call<SerialResponse> apiCall = ApiUtils.getService().getSerial(AppSettings.getAppId(),
                    AppSettings.getEmail(),
                    AppSettings.getEncryptedPassword(),
                    AppSettings.getDeviceId());
            Response<SerialResponse> serialResponse = apiCall.execute();
            SerialResponse serialResponseData;

            if (serialResponse.body() == null || !serialResponse.isSuccessful()) {
                return new Failure(new Exception());
            }

            // A serial response with a non-success status ends the request here. It is handed over
            // as a SuccessResult, so the listener sees the server's status and decides what to do
            // with it.
            if ("success".equalsIgnoreCase(serialResponse.body().getStatus())) {
                serialResponseData = serialResponse.body();
            } else {
                return new SuccessResult<SerialResponse>(serialResponse.body());
            }

            // The serial from the first call is passed on together with the span flag and span,
            // for example "sessions" and 30 by default.
            Call<UsageResponse> usage = ApiUtils.getService().usage(AppSettings.getAppId(),
                    AppSettings.getEmail(),
                    AppSettings.getEncryptedPassword(),
                    AppSettings.getDeviceId(),
                    serialResponseData.getSerial(),
                    spanFlag,
                    span);
            Response<UsageResponse> usageResponse = usage.execute();
            if (usageResponse.body() == null || !usageResponse.isSuccessful()) {
                return new Failure(new Exception());
            }
            if ("success".equalsIgnoreCase(usageResponse.body().getStatus())) {
                UsageCache usageCache = new UsageCache(applicationContext);
                // The sessions are saved only when the cache reports an existing cache; otherwise
                // the response is still returned but nothing is stored.
                if (usageCache.getCache() != null) {
                    usageCache.saveSessions(usageResponse.body().getSessions());
                    usageCache.saveAllSessions(usageResponse.body().getAll_sessions());
                }
            } else {
                // A non-success usage status skips caching and returns the response as is. Both
                // this path and the one below return the same SuccessResult.
                return new SuccessResult<UsageResponse>(usageResponse.body());
            }

            return new SuccessResult<UsageResponse>(usageResponse.body());
        } catch (IOException e) {
            Logger.error(e, "Failed to execute 'get usage' request");
            return new Failure(e);
        }
    }
}
