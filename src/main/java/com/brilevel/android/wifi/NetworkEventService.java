/*
 * Runs the JavaScript headless task "WIFISCAN" with the starting intent's extras as its data,
 * first putting the service in the foreground for a moment. onStartCommand does the foreground
 * step before handing off to the base class, which then asks getTaskConfig for the task to run. On
 * Android O and later it creates the notification channel, puts the service in the foreground with
 * a low-importance notification, and then takes it out again. Any failure in that step is reported
 * as an "AndroidNativeError" event and does not stop the task.
 */
package com.brilevel.android.wifi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;

import com.brilevel.android.scan.TASModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.HeadlessJsTaskService;
import com.sontiq.business.mobile.R;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class NetworkEventService extends HeadlessJsTaskService {

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        // With no extras, the task gets null data rather than an empty map.
        WritableMap writableMap = null;
        if (extras != null) {
           writableMap = Arguments.fromBundle(extras);
        }
        // The task may run for up to 5000 ms and is allowed to run while the app is in the
        // foreground.
        return new HeadlessJsTaskConfig("WIFISCAN", writableMap, 5000L, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This must come before the base call, because a service started through
        // startForegroundService has to call startForeground soon after it starts.
        startService();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = "my_channel_01";
                NotificationChannel channel = new NotificationChannel(channelId,
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW);

                Notification notification = new Notification.Builder(this, channelId)
                        .setAutoCancel(true)
                        .setStyle(new Notification.BigTextStyle().bigText("We are running a quick scan of your Wi-Fi network to detect any vulnerabilities"))
                        .setContentText("We are running a quick scan of your Wi-Fi network to detect any vulnerabilities")
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setColor(getResources().getColor(R.color.black, getApplicationContext().getTheme()))
                        .build();

                // The channel has to exist before startForeground posts a notification on it.
                notificationManager.createNotificationChannel(channel);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android Q the call also declares the location foreground service type.
                    startForeground(2, notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                } else {
                    startForeground(2, notification);
                }

                // Passing true removes the notification as the service leaves the foreground, so
                // the notice is shown only briefly.
                stopForeground(true);
            }
        }catch (Exception ex){
            TASModule.sendEvent(getApplicationContext(), "AndroidNativeError", ex.toString());
        }
    }
}
