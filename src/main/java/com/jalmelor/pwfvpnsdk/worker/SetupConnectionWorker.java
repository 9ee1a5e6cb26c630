/*
 * WorkManager worker that sends one synchronous setup-connection request built from stored
 * settings and maps the outcome to a work result.
 */
package com.jalmelor.pwfvpnsdk.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import settings.AppSettings;

import com.jalmelor.pwfvpnsdk.PreferencesStore;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;

import java.io.IOException;
import java.util.Collections;

import logging.Logger;

public class SetupConnectionWorker extends Worker {
    public SetupConnectionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // execute blocks this background thread, and the retry interceptor can stretch one run by
        // several seconds of sleeps.
        try {
            ApiUtils.getServiceConnection()
                    .setupConnection(
                            AppSettings.getAppId(),
                            AppSettings.getEmail(),
                            AppSettings.getEncryptedPassword(),
                            AppSettings.getDeviceId(),
                            1,
                            PreferencesStore.getClosestDnsIp(),
                            AppSettings.getServerListVersion(),
                            AppSettings.getIpAddress(),
                            Collections.emptyMap()
                    )
                    .execute();
        } catch (IOException e) {
            // Network failure after the interceptor's attempts: WorkManager reschedules under its
            // backoff policy.
            Logger.error(e, "Failed to execute setup_connection request due to network error");
            return Result.retry();
        } catch (RuntimeException e) {
            Logger.info(e, "Failed to execute setup_connection request");
            // Other runtime errors are treated as permanent and not retried.
            return Result.failure();
        }

        // The response is not inspected, so an HTTP error status still counts as success.
        return Result.success();
    }
}
