/*
 * Request that reports one VPN error to the server. It gathers the server, cluster and error into
 * a single ErrorInfo, which Gson turns into a one-element JSON array. That array is sent with
 * device, app and Android version details. Only a 2xx response with a body counts as success.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import android.content.pm.PackageManager;
import android.os.Build;

import settings.AppSettings;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import app.store.ClusterPreferences;

public class LogVpnErrorRequest extends AsyncRequest<BaseResponse> {

    private String error;

    public LogVpnErrorRequest(String error, RetrofitRequestListener<BaseResponse> baseResponseApiListener) {
        super(baseResponseApiListener);
        this.error = error;
    }

    /**
     * Gson uses these public field names as the JSON keys, so renaming a field changes the
     * payload.
     */
    private class ErrorInfo {
        public String serverip;
        public String servername;
        public String clustername;
        public String error;
        public String timestamp;
    }

    /**
     * Drops everything from the last "-" onward, so "abc-def-1" becomes "abc-def". An id with no
     * "-" gives "". Example ids here are illustrative only.
     */
    private String getDistributor(String fullDistributor) {
        int index = fullDistributor.lastIndexOf("-");
        if (index < 0) return "";
        return fullDistributor.substring(0, index);
    }

    @Override
    protected Result<?> doInBackground(Void... voids) {
        try {
            // The selected cluster is looked up by its name for the report.
            String clusterName = ClusterPreferences.getSelectedCluster(VpnConfiguration.getApplicationContext()).getName();

            // The app version comes from PackageManager; a missing package throws
            // NameNotFoundException, which is caught below.
            String appVersion = VpnConfiguration.getApplicationContext().getPackageManager().getPackageInfo(VpnConfiguration.getApplicationContext().getPackageName(), 0).versionName;
            String androidVersion = Build.VERSION.RELEASE;
            List<ErrorInfo> errorInfoList = new ArrayList<LogVpnErrorRequest.ErrorInfo>();
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.serverip = AppSettings.getServerHostname();
            errorInfo.servername = AppSettings.getServerName();
            errorInfo.clustername = clusterName;
            errorInfo.error = error;
            // The timestamp is epoch milliseconds sent as a decimal string.
            errorInfo.timestamp = String.valueOf(System.currentTimeMillis());
            errorInfoList.add(errorInfo);
            Gson gson = new Gson();
            String errorInfoListJSON = gson.toJson(errorInfoList);

            // The full app id and its shortened form from getDistributor are both sent.
            String distributor = AppSettings.getAppId();
            String fixedDistributor = getDistributor(distributor);

            Call<BaseResponse> apiCall = ApiUtils.getService().logVpnError(
                    distributor,
                    AppSettings.getDeviceId(),
                    fixedDistributor,
                    AppSettings.getEmail(),
                    "ANDROID",
                    androidVersion,
                    appVersion,
                    AppSettings.getIpAddress(),
                    errorInfoListJSON
            );

            Response<BaseResponse> apiResponse = apiCall.execute();
            // A non-2xx response or an empty body falls through to the generic Failure at the end
            // of the method.
            if (apiResponse.isSuccessful() && apiResponse.body() != null) {
                BaseResponse baseResponse = apiResponse.body();
                return new SuccessResult<BaseResponse>(baseResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Failure(e);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new Failure(e);
        }
        return new Failure(new Exception());
    }
}
