package com.brilevel.android.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.e_2;
import androidx.work.k_2;

public class NetworkWorker extends Worker {

    public NetworkWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public k_2.a_2 doWork() {
        Context context = getApplicationContext();
        try {
            e_2 inputData = getInputData();
            final Intent serviceIntent = new Intent(context, NetworkEventService.class);
            // Missing string keys come through as null, and missing booleans as false.
            serviceIntent.putExtra("eventName", inputData.j("eventName"));
            serviceIntent.putExtra("isWIFISecured", inputData.h("isWIFISecured", false));
            serviceIntent.putExtra("isWifiEnabled", inputData.h("isWifiEnabled", false));
            serviceIntent.putExtra("SSID", inputData.j("SSID"));
            serviceIntent.putExtra("error", inputData.j("error"));

            // From Android 8, a background start needs startForegroundService. NetworkEventService
            // then calls startForeground to meet that rule.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

             com.facebook.react.c_2.acquireWakeLockNow(context);

            return k_2.a_2.c();
        } catch (Error | Exception e) {
            return k_2.a_2.a();
        }
    }
}
