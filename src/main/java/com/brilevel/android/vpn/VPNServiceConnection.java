/*
 * Receives the binding to the SDK's VPN service and publishes it on BrileVelApplication, where
 * VPNWrapper and VPNModule look it up. On connect it also registers the application's status
 * callback, and on disconnect it clears the reference so those lookups find nothing and their
 * calls do nothing.
 */
package com.brilevel.android.vpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brilevel.android.BrileVelApplication;
import com.facebook.react.bridge.ReactContext;
import com.jalmelor.pwfvpnsdk.IPwfAPIService;
import com.jalmelor.pwfvpnsdk.PwfAPIService;

public class VPNServiceConnection implements ServiceConnection {
    private ReactContext context;
    private IPwfAPIService pwfApiService;
    public VPNServiceConnection(ReactContext context) {
        this.context = context;
    }

    /**
     * The cast requires an in-process LocalBinder; the status callback must already be on the
     * application, which VPNWrapper.bindService ensures before binding.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ((BrileVelApplication) this.context.getApplicationContext()).setPwfApiService(pwfApiService = ((PwfAPIService.LocalBinder) iBinder).getService());
        ((BrileVelApplication) this.context.getApplicationContext()).getPwfApiService().registerStatusCallback(((BrileVelApplication) this.context.getApplicationContext()).getVpnStatusCallback());
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        pwfApiService = null;
        ((BrileVelApplication) this.context.getApplicationContext()).setPwfApiService(null);
    }
}
