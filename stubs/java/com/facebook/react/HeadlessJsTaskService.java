/* Stand-in for React Native (its Java bridge needs native libraries that do not load here): the members this project calls, and the hand-off to the host runner. */
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
    private static PowerManager.WakeLock wakeLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig != null) {
            ReactContext.getJavaScript().startHeadlessTask(taskConfig.getTaskKey(), taskConfig.getData());
            return START_REDELIVER_INTENT;
        }
        return START_NOT_STICKY;
    }

    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;
    }

    /** Keeps the CPU awake while a task is handed over; taken once per process. */
    public static void acquireWakeLockNow(Context context) {
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getCanonicalName());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
