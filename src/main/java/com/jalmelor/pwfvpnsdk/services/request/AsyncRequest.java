/*
 * Every request shares one static thread pool and one main-thread Handler. A subclass implements
 * doInBackground and wraps its answer in SuccessResult or Failure. execute turns a thrown
 * RuntimeException into a Failure too, so the listener hears of that failure instead of the worker
 * thread dying. deliver runs later on the main thread and reads the listener only then.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, then hands a SuccessResult's value to the listener's
 * onSuccess, or a Failure's throwable to onFailure, on the main thread.
 */
public abstract class AsyncRequest<T> {
    /**
     * Static, so all AsyncRequest instances share one cached pool, which makes threads as needed
     * and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected RetrofitRequestListener<T> requestListener;

    public AsyncRequest() {
    }

    public AsyncRequest(RetrofitRequestListener<T> requestListener) {
        this.requestListener = requestListener;
    }

    public void setRequestListener(RetrofitRequestListener<T> requestListener) {
        this.requestListener = requestListener;
    }

    protected abstract Result<?> doInBackground(Void... params);

    public void execute() {
        executor.execute(() -> {
            Result<?> result;
            try {
                // Called with no arguments, so params is an empty array.
                result = doInBackground();
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are turned into a Failure here; an Error thrown by
                // doInBackground is not caught.
                result = new Failure(e);
            }
            // Copied into a final local so the posted lambda can capture it.
            final Result<?> outcome = result;
            mainHandler.post(() -> deliver(outcome));
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(Result<?> result) {
        // The listener is read at delivery time, so one set after execute still gets the result;
        // with none set the result is dropped.
        if (requestListener == null) {
            return;
        }
        if (result instanceof SuccessResult) {
            requestListener.onSuccess(((SuccessResult<T>) result).value);
        } else {
            requestListener.onFailure(((Failure) result).throwable);
        }
    }

    public static class Result<V> {
    }

    public static class SuccessResult<V> extends Result<V> {
        private final V value;

        public SuccessResult(V value) {
            this.value = value;
        }
    }

    public static class Failure extends Result<Object> {
        private final Throwable throwable;

        public Failure(Throwable throwable) {
            this.throwable = throwable;
        }
    }
}
