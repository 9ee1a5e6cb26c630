/*
 * Lazily builds one Retrofit instance and its OkHttp client, caching both in static fields, and
 * can cancel every call on that client. Both methods lock the class, so the first getClient builds
 * once and later calls reuse it.
 */
package com.jalmelor.pwfvpnsdk.services.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.ServiceSettingDeserializer;
import com.jalmelor.pwfvpnsdk.services.ServiceTypeAdapterFactory;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import logging.Logger;
import settings.AppSettings;

public class RetrofitClientConnection {
    private static Retrofit retrofit = null;
    private static OkHttpClient client = null;

    /**
     * Does nothing until getClient has built the client; afterwards cancels queued and running
     * calls on its dispatcher.
     */
    public synchronized static void cancelAllRequests() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    public synchronized static Retrofit getClient() {
        if (retrofit == null) {
            // Interceptors run in the order added, so retry wraps the user-agent and logging ones
            // and each attempt is tagged and logged.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .addInterceptor(new RetryInterceptor(RetryInterceptor.DEFAULT_RETRY_COUNT, RetryInterceptor.DEFAULT_DELAY_BEFORE_RETRY, 2.0F))
                    .addInterceptor(new UserAgentInterceptor());
            if (VpnConfiguration.isDebuggable()) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(msg -> Logger.debug(msg));
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(httpLoggingInterceptor);
            }

            client = builder.build();

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(GetServicesResponse.ServiceSetting.class, new ServiceSettingDeserializer())
                    .registerTypeAdapterFactory(new ServiceTypeAdapterFactory())
                    .create();

            // The base URL is read only on this first build; later changes in AppSettings do not
            // reach the cached instance.
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppSettings.getBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }

        return retrofit;
    }
}
