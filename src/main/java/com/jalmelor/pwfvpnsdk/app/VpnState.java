/*
 * Process-wide static store for the shared VPN connection: state, error, connection id, listeners,
 * and the start time of the current connection. onVpnConnected and onVpnStop update the start time
 * and a change timestamp, then post an ACTION_STATUS_UPDATED local broadcast on the main thread.
 * The state, error and id setters only store values, so listeners hear about changes only through
 * notifyListeners.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * State (and state storage) of shared VPN connection.
 *
 * */

public class VpnState {

    /**
     * The simple class name followed by ACTION_STATUS_UPDATED, giving
     * VpnStateACTION_STATUS_UPDATED.
     */
    public static final String ACTION_STATUS_UPDATED = VpnState.class.getSimpleName() + "ACTION_STATUS_UPDATED";

    /**
     * A plain list: a listener registered twice is notified twice, and unregisterListener removes
     * only one entry.
     */
    private static final List<VpnStateListener> mListeners = new ArrayList<>();
    private static long mConnectionID = 0;
    private static State mState = State.NONE;
    private static ErrorState mError = ErrorState.NO_ERROR;
    /**
     * -1 means no active connection; isVPNConnected tests for this.
     */
    private static long lastConnectionStartTime = -1;
    /**
     * -1 until the first connect or stop.
     */
    private static long lastVpnChangeTimeStamp = -1;

    public static long getConnectionID() {
        return mConnectionID;
    }

    public static ErrorState getErrorState() {
        return mError;
    }

    public static long getLastConnectionStartTime() {
        return lastConnectionStartTime;
    }

    public static long getLastVpnChangeTimeStamp() {
        return lastVpnChangeTimeStamp;
    }

    public static State getState() {
        return mState;
    }

    /**
     * Depends only on the start time, not on mState.
     */
    public static boolean isVPNConnected() {
        return lastConnectionStartTime != -1;
    }

    public static void notifyListeners() {
        // Listeners run on the calling thread in registration order; registering or unregistering
        // from inside stateChanged throws ConcurrentModificationException.
        for (VpnStateListener listener : mListeners) {
            listener.stateChanged();
        }
    }

    public static void onVpnConnected(Context context) {
        // Retry counters are reset on every successful connect.
        VpnConfiguration.getVpnReconnectStrategy().resetRetryValues();
        setLastConnectionStartTime(context, System.currentTimeMillis());
    }

    public static void onVpnStop(Context context) {
        setLastConnectionStartTime(context, -1);
    }

    public static void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public static void sendStatusUpdateBroadcast(Context context) {
        Intent intent = new Intent(ACTION_STATUS_UPDATED);
        // Sends on the calling thread, whereas setLastConnectionStartTime posts its send to the
        // main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setConnectionID(long connectionID) {
        mConnectionID = connectionID;
    }

    public static void setErrorState(ErrorState error) {
        mError = error;
    }

    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private static void setLastConnectionStartTime(final Context context, long lastConnectionStartTime) {
        VpnState.lastConnectionStartTime = lastConnectionStartTime;
        VpnState.lastVpnChangeTimeStamp = System.currentTimeMillis();
        // Both fields are written before the post, so receivers see the new values.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_STATUS_UPDATED);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    public static void setState(State state) {
        mState = state;
    }

    public static void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public enum ErrorState {
        NO_ERROR(0),
        AUTH_FAILED(1),
        PEER_AUTH_FAILED(2),
        LOOKUP_FAILED(3),
        UNREACHABLE(4),
        GENERIC_ERROR(5),
        CONFIG_ERROR(6),
        PERMISSION_ERROR(7);

        /**
         * Equals the constant's ordinal, from 0 for NO_ERROR to 7 for PERMISSION_ERROR.
         */
        private int hierarchy;

        ErrorState(int hierarchy) {
            this.hierarchy = hierarchy;
        }


        public int getHierarchy() {
            return hierarchy;
        }
    }

    /**
     * State of the VPN connection.
     */
    public enum State {
        NONE(0),
        DISABLED(1),
        RESTARTING(2),
        REQUEST_CONFIG(3),
        CONNECTING(4),
        CONNECTED(5),
        DISCONNECTING(6);

        /**
         * Equals the constant's ordinal, from 0 for NONE to 6 for DISCONNECTING.
         */
        private int hierarchy;

        State(int hierarchy) {
            this.hierarchy = hierarchy;
        }

        public int getHierarchy() {
            return hierarchy;
        }

    }

    public interface VpnStateListener {
        void stateChanged();
    }
}
