/*
 * Runs a foreground VpnService that opens a local interface with one address and one DNS server,
 * the closest DNS IP from PreferencesStore. The static start and stop helpers send action intents,
 * and onStartCommand dispatches on them. A successful establish enqueues a one-time
 * SetupConnectionWorker and posts VpnStateEvent(true); stopping closes the descriptor, posts
 * false, and stops the service. isDnsWorking guards against double starts and double stops.
 */
package com.jalmelor.pwfvpnsdk.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalmelor.pwfvpnsdk.AppStrings;
import com.jalmelor.pwfvpnsdk.PreferencesStore;
import com.jalmelor.pwfvpnsdk.ServiceClusterState;
import com.jalmelor.pwfvpnsdk.worker.SetupConnectionWorker;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import events.VpnStateEvent;
import logging.Logger;

public class DnsService extends VpnService {

    private static final String CHANNEL_ID = "channelVpn";
    private static final String ACTION_START = "start";
    private static final String ACTION_STOP = "stop";
    private static final int NOTIFICATION_ID = 1;

    private ParcelFileDescriptor parcelFileDescriptor;
    private boolean isDnsWorking;

    public static void start(Context context) {
        Intent intent = new Intent(context, DnsService.class).setAction(ACTION_START);
        // A foreground start is needed to launch a service from the background on API 26+; the
        // service must then call startForeground, which onStartCommand does.
        ContextCompat.startForegroundService(context, intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, DnsService.class).setAction(ACTION_STOP);
        // A plain startService, because it only delivers the stop action to the service.
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(">> onStartCommand");
        if (intent != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_START:
                    startDns(PreferencesStore.getClosestDnsIp());
                    break;
                case ACTION_STOP:
                    stopDns();
                    break;
            }
        }

        // Runs on every command, including a null intent after a sticky restart, so the
        // startForeground requirement is always met.
        initChannel();
        startForeground(NOTIFICATION_ID, createNotification());
        // The system may recreate the service with a null intent; that skips both actions and only
        // posts the notification.
        return START_STICKY;
    }

    private Notification createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(AppStrings.notificationTitle))
                .setSmallIcon(ServiceClusterState.getNotificationIcon());
        return builder.build();
    }

    private void initChannel() {
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, getString(AppStrings.channelName), NotificationManager.IMPORTANCE_MIN);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private void startDns(String dnsServer) {
        Logger.info(">> startDns");

        if (!isDnsWorking) {
            // establish() returns null if the VPN was not prepared: DNS is then reported off and a
            // later start tries again.
            parcelFileDescriptor = new Builder()
                    .addAddress("10.0.0.1", 24)
                    .addDnsServer(dnsServer)
                    .establish();
            if (parcelFileDescriptor == null) {
                EventBus.getDefault().post(new VpnStateEvent(false));
                return;
            }
            // The worker is enqueued only after the interface exists.
            WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(SetupConnectionWorker.class));
            isDnsWorking = true;

            EventBus.getDefault().post(new VpnStateEvent(true));

        } else {
            Logger.warn("Local VPN won't be started because supposedly it is already on");
        }
    }

    /** The system may destroy the service without a stop command, e.g. when the VPN is revoked. */
    @Override
    public void onDestroy() {
        if (isDnsWorking) {
            stopDns();
        }
        super.onDestroy();
    }

    private void stopDns() {
        Logger.info(">> stopDns");

        // When not working, the descriptor is left alone and no event is posted, but stopSelf
        // still runs.
        if (isDnsWorking) {
            if (parcelFileDescriptor != null) {
                try {
                    // Closing the descriptor takes the VPN interface down.
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            isDnsWorking = false;

            EventBus.getDefault().post(new VpnStateEvent(false));
        } else {
            Logger.warn("Local VPN won't be started because supposedly it is already on");
        }

        stopSelf();
    }
}
