/*
 * Controls the lifecycle of the SDK's VPN service and forwards VPN commands to it. startVPNService
 * starts the service and binds it through the connection kept on BrileVelApplication. Once
 * VPNServiceConnection publishes the service there, the forwarding methods call it. Each
 * forwarding method checks for the bound service first and does nothing before binding completes
 * or after a disconnect.
 */
package com.brilevel.android.vpn;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.brilevel.android.BrileVelApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.app.Init;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.sontiq.business.mobile.R;

import java.util.Objects;
import java.util.Set;

public class VPNWrapper {
    /**
     * A single instance is shared across the process and holds the first context passed to
     * getVpnWrapper.
     */
    @SuppressLint("StaticFieldLeak")
    private static VPNWrapper vpnWrapper;
    private ReactContext context;

    VPNWrapper(ReactContext context) {
        this.context = context;
    }

    private void bindService(Intent serviceIntent, Context context) {
        // The connection and callback are created once and kept on the application, so repeated
        // binds reuse the same connection object, which unbindService must pass to match the
        // binding.
        if (((BrileVelApplication) this.context.getApplicationContext()).getVpnServiceConnection() == null) {
            ((BrileVelApplication) this.context.getApplicationContext()).setVpnServiceConnection(new VPNServiceConnection(this.context));
        }
        if (((BrileVelApplication) this.context.getApplicationContext()).getVpnStatusCallback() == null) {
            ((BrileVelApplication) this.context.getApplicationContext()).setVpnStatusCallback(new VPNStatusCallback(this.context));
        }
        // BIND_AUTO_CREATE creates the service if needed; the bound service is delivered later in
        // VPNServiceConnection.onServiceConnected.
        this.context.bindService(serviceIntent, ((BrileVelApplication) this.context.getApplicationContext()).getVpnServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    public static VPNWrapper getVpnWrapper(ReactApplicationContext reactContext) {
        // Later calls return the existing instance and ignore their reactContext argument.
        if (vpnWrapper == null) {
            vpnWrapper = new VPNWrapper(reactContext);
        }
        return vpnWrapper;
    }

    @SuppressWarnings("unused")
    private boolean isMyServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void getServiceList() {
        BrileVelApplication application = (BrileVelApplication) context.getApplicationContext();
        if (application != null && application.getPwfApiService() != null) {
            application.getPwfApiService().getServicesList();
        }
    }

    public void getUsage(int pastDays) {
        BrileVelApplication application = (BrileVelApplication) context.getApplicationContext();
        if (application != null && application.getPwfApiService() != null) {
            application.getPwfApiService().getUsageSessionsForLastNDays(pastDays);
        }
    }

    public void initJalmeLor(String appId) {
        // Debug mode and the session name are set before Init.initSDK, which receives the app id
        // and the notification icon.
        VpnConfiguration.setDebuggable(false);
        VpnConfiguration.setSessionName(context.getString(R.string.app_name));//need to pass the App Name
        Init.initSDK(this.context, appId, R.mipmap.ic_notification);
    }

    public void setupVPNAccount(String vpnClientUserName, String pwd) {
        BrileVelApplication application = (BrileVelApplication) context.getApplicationContext();
        if (application != null && application.getPwfApiService() != null) {
            // The app name goes along as the third argument; the password is passed through
            // unchanged.
            application.getPwfApiService().setupUserAccountWithEncryptedPassword(vpnClientUserName, pwd, context.getString(R.string.app_name));
        }
    }

    public void startVPNService(Context context) {
        Intent pwfAPIServiceIntent = new Intent(context.getApplicationContext(), PwfAPIService.class);
        // A service that was started keeps running after unbinding until it is stopped, so
        // starting it before binding keeps it alive; requireNonNull throws if there is no
        // application context.
        Objects.requireNonNull(context.getApplicationContext()).startService(pwfAPIServiceIntent);
        bindService(pwfAPIServiceIntent, context);
    }

    public void startVpn(Set<String> serviceNames) {
        BrileVelApplication application = (BrileVelApplication) context.getApplicationContext();
        if (application != null && application.getPwfApiService() != null) {
            application.getPwfApiService().vpnActivate(serviceNames);
        }
    }

    public void stopVpn() {
        BrileVelApplication application = (BrileVelApplication) context.getApplicationContext();
        if (application != null && application.getPwfApiService() != null) {
            application.getPwfApiService().vpnDeactivate();
        }
    }

    /**
     * Any exception, for example from unbinding a connection that is not bound, is caught and
     * dropped.
     */
    public void unbindService(Context context) {
        try {
            context.unbindService(((BrileVelApplication) context.getApplicationContext()).getVpnServiceConnection());
        } catch (Exception e) {
            String debugMsg = "";
            debugMsg += "Error Generated: " + e.getMessage();
        }
    }
}
