/*
 * Passes its input data to NetworkEventService as intent extras, so the headless "WIFISCAN" task
 * receives eventName, isWIFISecured, isWifiEnabled, SSID and error. Missing booleans default to
 * false, and missing strings are passed on as null. On Android O and later it starts the service
 * with startForegroundService, then takes the headless-task wake lock.
 */
package com.brilevel.android.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.facebook.react.HeadlessJsTaskService;

public class NetworkWorker extends Worker {

    public NetworkWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();
        try {
            Data inputData = getInputData();
            final Intent serviceIntent = new Intent(context, NetworkEventService.class);
            serviceIntent.putExtra("eventName", inputData.getString("eventName"));
            serviceIntent.putExtra("isWIFISecured", inputData.getBoolean("isWIFISecured", false));
            serviceIntent.putExtra("isWifiEnabled", inputData.getBoolean("isWifiEnabled", false));
            serviceIntent.putExtra("SSID", inputData.getString("SSID"));
            serviceIntent.putExtra("error", inputData.getString("error"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, this kind of start requires NetworkEventService to call
                // startForeground, which it does in onStartCommand.
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            // Keeps the device awake so the JavaScript task can start after this worker returns.
            HeadlessJsTaskService.acquireWakeLockNow(context);

            return ListenableWorker.Result.success();
        } catch (Error | Exception e) {
            return ListenableWorker.Result.failure();
        }
    }
}
