/*
 * Job service that watches connectivity changes and reports the current Wi-Fi network's security
 * to TASModule. When the job starts it registers a ConnectivityReceiver for CONNECTIVITY_ACTION.
 * On a connected Wi-Fi network, each change runs scanWifi, which fills the shared fields result
 * and isWIFISecured, and then sends a "createData" alert. The job keeps running until the system
 * stops it. On destroy the receiver is unregistered and the last known state is sent as a
 * "StartAlert" alert.
 */
package com.brilevel.android.wifi;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.brilevel.android.scan.TASModule;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class NetworkSchedulerService extends JobService implements ConnectivityReceiver.ConnectivityReceiverListener{

    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * isConnected sets this, and onNetworkConnectionChanged reads it right after to check the
     * network type.
     */
    private NetworkInfo activeNetwork;
    /**
     * This is the scan entry whose BSSID matches the connected access point, or null when none
     * matched; it is cleared at the start of each scan.
     */
    private ScanResult result;
    private WifiManager wifiManager;
    private boolean isRegister = false;
    /**
     * Holds the outcome of the last check and is sent with every alert; scanWifi resets it to
     * false before deciding.
     */
    private boolean isWIFISecured = false;

    /**
     * An access point counts as secured if its capabilities string contains any of these markers.
     * For example, "[WPA2-PSK-CCMP][ESS]" matches "WPA" and "PSK".
     */
    private static final String SECURITY_WAP = "WAP";
    private static final String SECURITY_WEP = "WEP";
    private static final String SECURITY_WPA = "WPA";
    private static final String SECURITY_PSK = "PSK";

    /**
     * Builds an intent to this service with an "isStop" flag; onStartCommand in this class does
     * not read the intent.
     */
    public static Intent createIntent(ReactContext reactContext, boolean isStop) {
        Intent intent = new Intent(reactContext, NetworkSchedulerService.class);
        intent.putExtra("isStop", isStop);
        return intent;
    }

    private boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
       return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is created once and calls back into onNetworkConnectionChanged.
        if (mConnectivityReceiver == null) {
            mConnectivityReceiver = new ConnectivityReceiver(this);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // isRegister stops a second job start from registering the same receiver twice; onDestroy
        // clears it.
        if(!isRegister) {
            isRegister = true;
            registerReceiver(mConnectivityReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Returning true tells the system the job is still running, since the work happens later
        // in receiver callbacks.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
       // Returning true asks the system to reschedule the job after it is stopped.
       return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering throws if the receiver was never registered; the exception is ignored so
        // the final alert is still sent.
        try {
            if (mConnectivityReceiver != null) {
                isRegister = false;
                unregisterReceiver(mConnectivityReceiver);
            }
        }catch (Exception e){}
        reStartService();
    }

    private void reStartService(){
        // If no scan entry matched or there is no Wi-Fi manager yet, the alert reports an empty
        // SSID and Wi-Fi as disabled.
        String  SSID =  result != null ? result.SSID : "";
        boolean isWiFiEnable  =  wifiManager != null ? wifiManager.isWifiEnabled() : false;
        TASModule.startAlert(getApplicationContext(), "StartAlert", isWIFISecured, isWiFiEnable, SSID, "");
    }

    private void scanWifi() {
        try {
            isWIFISecured = false;
            result = null;
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // A network id of -1 means the device is not associated with any network, and that
            // case is reported as secured.
            if(connectionInfo == null || connectionInfo.getNetworkId() == -1) {
                isWIFISecured = true;
                return;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // This reads the results of the last system scan and does not start a new scan.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if(scanResults == null || scanResults.isEmpty()){
                isWIFISecured = true;
                return;
            }
            // Each non-matching entry sets the flag to true, so if no entry matches the connected
            // BSSID the flag stays true and result stays null. A match overwrites the flag and
            // ends the loop. For example, with entry A and then the connected entry B whose
            // capabilities are "[ESS]", the flag is true after A and false at B.
            for (ScanResult item: scanResults) {
                if(TextUtils.equals(connectionInfo.getBSSID(), item.BSSID)){
                   result = item;
                   isWIFISecured = !TextUtils.isEmpty(item.capabilities) && (item.capabilities.contains(SECURITY_WAP) || item.capabilities.contains(SECURITY_WEP) || item.capabilities.contains(SECURITY_WPA) || item.capabilities.contains(SECURITY_PSK));
                   break;
                }else {
                   isWIFISecured = true;
                }
            }
        }catch (Exception ex){
            TASModule.sendEvent(getApplicationContext(), "AndroidNativeError", ex.toString());
        }
    }

    @Override
    public void onNetworkConnectionChanged() {
        if(isConnected(this)){
            try {
                wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Only Wi-Fi connections are checked; other connection types send no alert.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && wifiManager.isWifiEnabled()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        scanWifi();
                    }else{
                        // Without location permission the network can't be matched, so it is
                        // reported as secured, and the SSID is whatever result still holds.
                        isWIFISecured = true; //permission
                    }
                    String  SSID =  result != null ? result.SSID : "";
                    boolean isWiFiEnable  =  wifiManager != null ? wifiManager.isWifiEnabled() : false;
                    TASModule.startAlert(getApplicationContext(), "createData", isWIFISecured, isWiFiEnable, SSID, "");
                }
            } catch (Exception ex) {
                TASModule.sendEvent(getApplicationContext(), "AndroidNativeError", ex.toString());
            }
        }
    }
}
