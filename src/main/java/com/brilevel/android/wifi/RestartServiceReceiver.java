/*
 * Broadcast receiver that asks TASModule to start the monitoring service again. Any exception is
 * reported as an "AndroidNativeError" event instead of escaping the broadcast.
 */
package com.brilevel.android.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilevel.android.scan.TASModule;

public class RestartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            TASModule.startServiceFromReceiver(context);
        }catch (Exception e){
            TASModule.sendEvent(context, "AndroidNativeError", e.toString());
        }
    }
}
