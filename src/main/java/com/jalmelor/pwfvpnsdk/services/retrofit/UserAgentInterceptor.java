package com.jalmelor.pwfvpnsdk.services.retrofit;

import android.os.Build;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the app, the SDK and the device in the User-Agent header of every request.
 */
public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String userAgent = VpnConfiguration.getSessionName() + " PwfSDK/1.20.4 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
