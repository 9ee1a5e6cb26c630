/*
 * Builds Retrofit proxies for the two service interfaces from one shared Retrofit instance, so
 * both use the same HTTP client and base URL.
 */
package com.jalmelor.pwfvpnsdk.services.retrofit;

import com.jalmelor.pwfvpnsdk.services.MobileService;
import com.jalmelor.pwfvpnsdk.services.MobileServiceConnection;

public class ApiUtils {
    public static MobileService getService() {
        return RetrofitClientConnection.getClient().create(MobileService.class);
    }

    public static MobileServiceConnection getServiceConnection() {
        return RetrofitClientConnection.getClient().create(MobileServiceConnection.class);
    }
}
