package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

/**
 * Runs the connection configuration requests and keeps the last failure.
 *
 * @param <T> the type of a successful configuration response
 */
public interface ConfigRequestHelper<T> {
    void attachContext(Context context);

    void detachContext();

    void failConfigRequest(Object error);

    Object getConfigError();

    Object getConfigErrorResponse();

    String getErrorAdditionalInfo();

    void retryConfigRequest();

    void setConfigError(Object configError);

    void setConfigErrorResponse(Object errorObj);

    void setErrorAdditionalInfo(String serverError);

    void startConfigRequest();

    void stopConfigRequest();

    void successConfigRequest(T response);
}
