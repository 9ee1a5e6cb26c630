/*
 * Retries an OkHttp request when proceeding throws, sleeping a growing delay first; any response,
 * even an HTTP error, returns at once.
 */
package com.jalmelor.pwfvpnsdk.services.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import logging.Logger;

public class RetryInterceptor implements Interceptor {
    public static final int DEFAULT_RETRY_COUNT = 3;
    public static final long DEFAULT_DELAY_BEFORE_RETRY = 2500L;
    public static final float DEFAULT_BACKOFF_MULT = 1F;

    private int retryCount;
    private long delayBeforeRetry;
    private float backOffMultiplier;

    public RetryInterceptor() {
        this.retryCount = DEFAULT_RETRY_COUNT;
        this.delayBeforeRetry = DEFAULT_DELAY_BEFORE_RETRY;
        this.backOffMultiplier = DEFAULT_BACKOFF_MULT;
    }

    public RetryInterceptor(int retryCount, long delayBeforeRetry, float backOffMultiplier) {
        this.retryCount = retryCount;
        this.delayBeforeRetry = delayBeforeRetry;
        this.backOffMultiplier = backOffMultiplier;
    }

    /**
     * Grows linearly: with 2500 ms and multiplier 2.0, attempts 0, 1, 2 wait 0, 5000 and 10000 ms.
     */
    private long getDelayBeforeRetry(int retry) {
        return (long) (retry * delayBeforeRetry * backOffMultiplier);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Try request
        for (int i = 0; i < retryCount; i++) {
            try {
                Thread.sleep(getDelayBeforeRetry(i));
                return chain.proceed(request);
            } catch (Exception exc) {
                Logger.warn(exc.getMessage());
                exc.printStackTrace();
            }
        }

        // Last try
        return chain.proceed(request);
    }
}
