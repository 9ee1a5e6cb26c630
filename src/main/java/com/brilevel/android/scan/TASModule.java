/*
 * Gives React Native JavaScript, under the name TASModule, native calls for Wi-Fi state, device
 * lock status, file viewing and background work. scanWifi matches the current connection's BSSID
 * against the scan results and resolves with JSON built from WifiData, while createWifiData turns
 * such values into a one-element JSON list of TasDraItemInfo. Background work is started three
 * ways: a persisted JobScheduler job for NetworkSchedulerService, a five-second AlarmManager
 * broadcast to RestartServiceReceiver, and a WorkManager request for NetworkWorker that carries
 * event data. The React context lives in a static field set by the constructor, so the static
 * helpers work only after a module has been constructed. cancelService undoes startService by
 * cancelling the same job id and stopping the services.
 */
package com.brilevel.android.scan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.brilevel.android.wifi.NetworkEventService;
import com.brilevel.android.wifi.NetworkSchedulerService;
import com.brilevel.android.wifi.NetworkWorker;
import com.brilevel.android.wifi.RestartServiceReceiver;
import com.brilevel.android.wifi.SmsReceiver;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.trusteer.tas.TAS_DRA_ITEM_INFO;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TASModule extends ReactContextBaseJavaModule {

    private static TASModule wrapperInstance = null;
    /**
     * Static so the static helpers can reach a context; each newly built module overwrites it with
     * its own.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Kept so unregisterBroadcastReceiver removes the same instance that registerBroadcastReceiver
     * added; it is reset to null after unregistering.
     */
    private SmsReceiver smsReceiver;
    /**
     * Substrings searched for in ScanResult.capabilities; finding any one of the four marks the
     * network as secured.
     */
    private static final String SECURITY_WAP = "WAP";
    private static final String SECURITY_WEP = "WEP";
    private static final String SECURITY_WPA = "WPA";
    private static final String SECURITY_PSK = "PSK";

    public TASModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    /**
     * Gson names the JSON keys after WifiData's fields, giving isWifiSecured, isWifiEnabled and
     * ssid.
     */
    private void createData(boolean securedWifi,boolean isWifiEnabled, String ssid, Promise promise){
        WifiData item = new WifiData();
        item.setWifiSecured(securedWifi);
        item.setWifiEnabled(isWifiEnabled);
        item.setSsid(ssid);
        promise.resolve(new Gson().toJson(item));
    }


    /**
     * Builds a module only on the first call; later calls return the cached one and ignore their
     * argument.
     */
    private static TASModule getInstance(@NonNull final ReactApplicationContext reactContext) {
        if (wrapperInstance == null) {
             wrapperInstance = new TASModule(reactContext);
        }

        return wrapperInstance;
    }

    @NonNull
    @Override
    public String getName() {
        return "TASModule";
    }
    @NonNull
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("FLAVOR", "exampleBusiness");
        constants.put("VARIANT", "PRODUCTION");
        return constants;
    }

    /**
     * The job runs NetworkSchedulerService no sooner than 1 s and asks for charging and any
     * network, but the 2 s override deadline lets it start even when those are not met;
     * setPersisted keeps it across reboots. Only from API 33 (TIRAMISU) is high priority added,
     * otherwise the two builders are identical.
     */
    private static JobInfo getJobInfo(Context context) {
        JobInfo.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder = new JobInfo.Builder(234324244,
                    new ComponentName(context, NetworkSchedulerService.class)).setRequiresCharging(true)
                    .setMinimumLatency(1000).setOverrideDeadline(2000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).setPriority(JobInfo.PRIORITY_HIGH);
        } else {
            builder = new JobInfo.Builder(234324244,
                    new ComponentName(context, NetworkSchedulerService.class)).setRequiresCharging(true)
                    .setMinimumLatency(1000).setOverrideDeadline(2000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true);
        }
        return builder.build();
    }

    /**
     * Resolves false when no KeyguardManager is returned, and otherwise with whether a secure lock
     * screen is set; it never rejects.
     */
    @ReactMethod
    private void isDevicePasscodeSet(Promise promise){
        KeyguardManager keyguardManager = (KeyguardManager) reactContext.getSystemService(Context.KEYGUARD_SERVICE);
        promise.resolve(keyguardManager != null && keyguardManager.isKeyguardSecure());
    }

    /**
     * Reads the static context, so a module must exist first; the argument is a fully qualified
     * class name, as from Class.getName().
     */
    @ReactMethod
    protected static boolean isMyServiceRunning(String tccService) {
        return isMyServiceRunning(reactContext,tccService);
    }

    private void openPDF(String filepath){
        Intent intent  = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File fileUrl = new File(filepath);
            Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(getCurrentActivity()),
                    getCurrentActivity().getPackageName()+".provider",
                    fileUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.setDataAndType(uri, "application/pdf");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/pdf");
            intent = Intent.createChooser(intent, "Open File");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Objects.requireNonNull(getCurrentActivity()).startActivity(intent);
    }

    /**
     * Scan results are walked only when a network is connected, meaning the network id is not -1.
     * The entry whose BSSID equals the connection's supplies both the SSID and the security flag.
     * With no connection, no results or no match, securedWifi stays true and the SSID is empty.
     */
    @ReactMethod
    private void scanWifi(Promise promise){
        boolean securedWifi = true;
        WifiManager wifiManager = (WifiManager) reactContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifiManager.getConnectionInfo();
        ScanResult selectedResult = null;

        if (connection != null && connection.getNetworkId() != -1) {

            // get the wifiinfo and scanResults
            List<ScanResult> scanResults = wifiManager.getScanResults();

            if (scanResults != null && scanResults.size() > 0) {
                // 802.11 connection info in BSSID format.
                for (ScanResult scanResult : scanResults) {
                    if (TextUtils.equals(connection.getBSSID(), scanResult.BSSID)) {
                        selectedResult = scanResult;
                        // For example "[WPA2-PSK-CCMP][ESS]" contains WPA and counts as secured,
                        // while an open network's "[ESS]" contains none of the tokens and gives
                        // false.
                        securedWifi = !TextUtils.isEmpty(scanResult.capabilities) && (scanResult.capabilities.contains(SECURITY_WAP) || scanResult.capabilities.contains(SECURITY_WEP) || scanResult.capabilities.contains(SECURITY_WPA) || scanResult.capabilities.contains(SECURITY_PSK));
                        // Stopping at the match matters because later non-matching entries would
                        // reset the flag to true.
                        break;
                    }else {
                        securedWifi = true;
                    }
                }
            }
        }
        // isWifiEnabled is read whether or not a network is connected, so a disabled radio still
        // reports, with an empty SSID.
        createData(securedWifi ,wifiManager.isWifiEnabled(), selectedResult != null ? selectedResult.SSID : "", promise);
    }

    /**
     * Only the event name and error carry information; the security and enabled flags are sent as
     * false and the SSID as empty.
     */
    public static void sendEvent(Context context, String  eventName ,String error) {
        startAlert(context, eventName, false,false,"", error);
    }

    /**
     * JobScheduler replaces a pending job that has the same id, so repeated calls leave a single
     * job.
     */
    public static void startServiceFromReceiver(Context context) {
        // start your service here
        JobInfo jobInfo = getJobInfo( context);
        JobScheduler tm = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        tm.schedule(jobInfo);
    }

    /**
     * Stops NetworkEventService only when ActivityManager lists it, using the static context.
     */
    @ReactMethod
    public static void stopEventService() {
        if (isMyServiceRunning(NetworkEventService.class.getName())) {
            Intent restartService = new Intent(reactContext, NetworkEventService.class);
            reactContext.stopService(restartService);
        }
    }

    /**
     * Tears down in order: the scheduled job, NetworkSchedulerService, then the event service. Any
     * exception ends the sequence early, skipping the later steps, and the caller is not told.
     */
    @ReactMethod
    protected void cancelService(){
        try {
            JobScheduler jobScheduler = (JobScheduler) reactContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Same id that getJobInfo assigns. A pending job is cancelled as well as a running one.
            jobScheduler.cancel(234324244);
            if (isMyServiceRunning(NetworkSchedulerService.class.getName())) {
                reactContext.stopService(NetworkSchedulerService.createIntent(reactContext, true));
            }
            stopEventService();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds one TAS_DRA_ITEM_INFO named network.wifi, stamped with the current time, with value
     * 1000 for an unsecured network and 0 for a secured one. Additional data is the SSID when one
     * is given, else "status: OFF" when Wi-Fi is disabled, else empty; for example secured=false,
     * enabled=false, ssid="" gives 1000 and "status: OFF". If building throws, the promise still
     * resolves, with "[]".
     */
    @ReactMethod
    protected void createWifiData(boolean secured, boolean isWifiEnabled, String ssid, Promise promise) {
        List<TasDraItemInfo> list = new ArrayList<>();
        try {
            TAS_DRA_ITEM_INFO itemInfo = new TAS_DRA_ITEM_INFO();
            itemInfo.setItemName("network.wifi");
            itemInfo.setLastCalculated(new Date(System.currentTimeMillis()));
            if (!secured)
            {
                itemInfo.setItemValue(1000);
            }else {
                itemInfo.setItemValue(0);
            }

            if (!TextUtils.isEmpty(ssid)) {
                itemInfo.setAdditionalData(ssid);
            } else if (!isWifiEnabled){
                itemInfo.setAdditionalData("status: OFF");
            } else {
                itemInfo.setAdditionalData("");
            }


            list.add( new TasDraItemInfo(itemInfo));
        } catch (Exception | Error ex) {

            String dumpMessage =  "Error Generated: " + ex.getMessage();


        }

        promise.resolve(new Gson().toJson(list));
    }

    @ReactMethod
    public void openImage(String filePath) {

        // A plain substring test, so a path such as "/files/pdf/photo.jpg" is also opened as a
        // PDF.
        if (filePath.contains("pdf")) {
            openPDF(filePath);
        }else {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File fileUrl = new File(filePath);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(getCurrentActivity()),
                        getCurrentActivity().getPackageName()+".provider",
                        fileUrl);
                intent.setDataAndType(uri, "image/*");
            } else {
                intent.setDataAndType(Uri.fromFile(fileUrl), "image/*");
            }
            // setFlags replaces every flag, so it has to come before addFlags or the read grant
            // would be lost.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Objects.requireNonNull(getCurrentActivity()).startActivity(intent);
        }
    }

    @ReactMethod
    protected void startService(){
        startServiceFromReceiver(reactContext);
    }

    /**
     * Matches each service ActivityManager reports against the fully qualified class name; since
     * Android O getRunningServices lists only the caller's own services.
     */
    public static boolean isMyServiceRunning(Context context,String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo service : Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * The receiver object is created once and reused, and it listens for SMS_RECEIVED at priority
     * Integer.MAX_VALUE. Only Error is caught, so any Exception thrown by registerReceiver reaches
     * the caller.
     */
    @ReactMethod
    public void registerBroadcastReceiver() {
        try {
            if (smsReceiver == null) {
                smsReceiver  = new SmsReceiver(reactContext);
            }
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            intentFilter.setPriority(Integer.MAX_VALUE);
            reactContext.registerReceiver(smsReceiver, intentFilter);
        } catch (Error ex)
        {
            String dumpMessage =  "Error Generated: " + ex.getMessage();
        }
    }
    /**
     * Sets a one-shot RTC_WAKEUP alarm that broadcasts to RestartServiceReceiver about 5 s from
     * now. Reusing request code 234324243 with FLAG_UPDATE_CURRENT yields the same PendingIntent
     * each time, so set replaces the earlier alarm instead of adding one. From API 19, set is
     * inexact and the delay can stretch.
     */
    @ReactMethod
    public void startAlert() {
        Intent intent = new Intent(reactContext, RestartServiceReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                reactContext,
                234324243,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        AlarmManager alarm = (AlarmManager) reactContext.getSystemService(Context.ALARM_SERVICE);
        alarm.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 5000 ,
                pendingIntent
        );
    }

    @ReactMethod
    public void unregisterBroadcastReceiver() {
        try {
            // The field is cleared only once unregisterReceiver returns, so a call that throws
            // leaves it set.
            if (smsReceiver != null) {
                reactContext.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        } catch (Error ex)
        {
            String dumpMessage =  "Error Generated: " + ex.getMessage();
        }
    }

    /**
     * Enqueues one NetworkWorker run whose input Data uses the keys eventName, isWIFISecured,
     * isWifiEnabled, SSID and error, which the worker must read by the same names. Constraints are
     * empty, and the request runs expedited but falls back to ordinary work once the expedited
     * quota is spent.
     */
    public static void startAlert(Context context, String eventName, boolean isSecuredWIFI, boolean isWifiEnabled, String ssid, String error) {

        Data.Builder builder = new Data.Builder();
        builder.putString("eventName", eventName);
        builder.putBoolean("isWIFISecured", isSecuredWIFI);
        builder.putBoolean("isWifiEnabled", isWifiEnabled);
        builder.putString("SSID", ssid);
        builder.putString("error", error);
        WorkManager mWorkManager = WorkManager.getInstance(context);
        Constraints constraints = new Constraints.Builder()
                .build();

        OneTimeWorkRequest networkRequest = new OneTimeWorkRequest.Builder(NetworkWorker.class).setConstraints(constraints)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(builder.build())
                .build();
        mWorkManager.enqueue(networkRequest);
    }
}
