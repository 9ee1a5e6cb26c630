/*
 * Exercises request listeners without a network. It covers three things: the setup-connection
 * listener choosing between failing, retrying and re-running, DefaultRetrofitRequestListenr
 * turning exceptions into status and code pairs, and AsyncRequest delivering its result. The
 * @Before hook installs a SetupConfigRequestHelper that records fail and retry calls into seen,
 * and each test compares seen with an expected sequence. runRequest executes an AsyncRequest,
 * waits until the main looper has work, then drains it.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import android.os.Looper;

import com.jalmelor.pwfvpnsdk.app.SetupConfigRequestHelper;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestListenersTest {
    private final List<String> seen = new ArrayList<>();

    @Before
    public void recordTheConfigHelper() {
        VpnConfiguration.setApplicationContext(RuntimeEnvironment.getApplication());
        VpnConfiguration.setVpnConfigRequestHelper(new SetupConfigRequestHelper() {
            @Override
            public void failConfigRequest(Object errorResponse) {
                seen.add("fail " + ((BaseResponse) errorResponse).getCode());
            }

            @Override
            public void retryConfigRequest() {
                seen.add("retry");
            }
        });
    }

    private static SetupConnectionResponse response(String status, String code, int errorType) {
        SetupConnectionResponse response = new SetupConnectionResponse();
        response.setStatus(status);
        response.setCode(code);
        response.setRequestErrorType(errorType);
        return response;
    }

    @Test
    public void setupFailuresRetryUnlessTheCodeIsFinal() {
        // makeCopy is overridden so that re-running the request is logged instead of sent.
        SetupConnectionRequestUIV2 request = new SetupConnectionRequestUIV2(null, false) {
            @Override
            public SetupConnectionRequestUIV2 makeCopy() {
                return new SetupConnectionRequestUIV2(null, false) {
                    @Override
                    public void execute() {
                        seen.add("copy executed");
                    }
                };
            }
        };
        SetupConnectionRequestListenerUIV2 listener = new SetupConnectionRequestListenerUIV2(request);
        // These four codes with error type 0 each go straight to failConfigRequest.
        for (String code : new String[] {"9907", "9900", "9901", "0011"}) {
            listener.onSuccess(response("fail", code, 0));
        }
        // With error type 1, code 0712 also goes to failConfigRequest.
        listener.onSuccess(response("fail", "0712", 1));
        // A canceled status with no code produces the helper's retry call.
        listener.onSuccess(response("canceled", null, 0));
        // The same 0712 with error type 2 runs a copy of the request instead, so the error type
        // decides between failing and re-running.
        listener.onSuccess(response("fail", "0712", 2));
        assertEquals(List.of("fail 9907", "fail 9900", "fail 9901", "fail 0011", "fail 0712", "retry", "copy executed"), seen);
    }

    @Test
    public void transportFailuresBecomeCodes() {
        DefaultRetrofitRequestListenr<BaseResponse> listener = new DefaultRetrofitRequestListenr<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                seen.add(response.getStatus() + " " + response.getCode());
            }

            @Override
            public void onRequestStatusSuccess(BaseResponse response) {
                seen.add("success");
            }
        };
        // An exception whose message is Canceled becomes status canceled with no code.
        listener.onFailure(new Exception("Canceled"));
        // An IOException while a network is active becomes fail 9901.
        listener.onFailure(new java.io.IOException("reset"));
        // With the active network cleared, the same kind of IOException yields 9900 instead.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        listener.onFailure(new java.io.IOException("unreachable"));
        BaseResponse success = new BaseResponse();
        success.setStatus("success");
        // A response with status success reaches onRequestStatusSuccess.
        listener.onSuccess(success);
        assertEquals(List.of("canceled null", "fail 9901", "fail 9900", "success"), seen);
    }

    @Test
    public void asyncRequestHandsItsResultToTheListenerOnTheMainThread() throws Exception {
        RetrofitRequestListener<String> listener = new RetrofitRequestListener<String>() {
            @Override
            public void onSuccess(String response) {
                seen.add(response + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onFailure(Throwable throwable) {
                seen.add("failure " + throwable.getMessage());
            }
        };
        // In the first case the SuccessResult value reaches onSuccess on the main looper. In the
        // second, a Failure passes its exception to onFailure. In the third, an exception thrown
        // in doInBackground also ends in onFailure.
        runRequest(listener, new AsyncRequest.SuccessResult<>("value"), null);
        runRequest(listener, new AsyncRequest.Failure(new Exception("refused")), null);
        runRequest(listener, null, new IllegalStateException("broken"));
        assertEquals(List.of("value on main true", "failure refused", "failure broken"), seen);
    }

    private static void runRequest(RetrofitRequestListener<String> listener, AsyncRequest.Result<?> result, RuntimeException thrown) throws Exception {
        new AsyncRequest<String>(listener) {
            @Override
            protected Result<?> doInBackground(Void... params) {
                if (thrown != null) {
                    throw thrown;
                }
                return result;
            }
        }.execute();
        // The result is posted from a background thread. The loop polls up to 200 times at 10 ms,
        // about 2 s, until the main looper has something queued, and idle() then runs it on the
        // main thread.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
