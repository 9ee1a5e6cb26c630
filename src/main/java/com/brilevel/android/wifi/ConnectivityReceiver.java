/*
 * Passes each broadcast it receives on to its one listener without reading the intent, so the
 * listener must look up the network state itself. Which broadcasts arrive depends on how the
 * receiver is registered.
 */
package com.brilevel.android.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener about every connectivity change it receives.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final ConnectivityReceiverListener listener;

    public ConnectivityReceiver(ConnectivityReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener given to the constructor makes this throw NullPointerException on the
        // first broadcast.
        listener.onNetworkConnectionChanged();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged();
    }
}
