/* Stand-in for the IBM Trusteer TAS SDK (not served by any registry), under the names this project calls. */
package com.trusteer.tas;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK calls. State lives in this process: the client that initialized it, the risk engines
 * with the items read from the device, the risk sessions and the activity data handed out.
 */
public class c_2 {
    static final int SUCCESS = 0;
    static final int INTERNAL_ERROR = -2;
    static final int WRONG_ARGUMENTS = -3;
    static final int DRA_ITEM_NOT_FOUND = -4;
    static final int NOT_INITIALIZED = -7;
    static final int ALREADY_INITIALIZED = -9;
    static final int INIT_MANUAL_BG_OPS = 2;

    private static final int VERSION_MAJOR = 1;
    private static final int VERSION_MINOR = 0;
    private static final int VERSION_BUILD = 1;
    private static final int UNSECURED = 1000;

    static Context context;
    static TAS_CLIENT_INFO clientInfo;
    static String userId;
    static String puid;
    static String sessionId;
    private static Date initializedAt;
    private static boolean backgroundOps;
    private static int lastPinpointResponse;
    private static int assessments;
    private static final Map<TAS_OBJECT, List<TAS_DRA_ITEM_INFO>> engines = new HashMap<>();
    private static final Map<TAS_OBJECT, String> sessions = new HashMap<>();
    private static final List<TAS_RA_ACTIVITY_DATA> activityData = new ArrayList<>();

    static synchronized int initialize(Context appContext, TAS_CLIENT_INFO info, Integer region, Integer options) {
        if (appContext == null || info == null || TextUtils.isEmpty(info.vendorId) || TextUtils.isEmpty(info.clientId)) {
            return WRONG_ARGUMENTS;
        }
        if (context != null) {
            return ALREADY_INITIALIZED;
        }
        context = appContext.getApplicationContext();
        clientInfo = info;
        initializedAt = new Date();
        return SUCCESS;
    }

    /** DRA: creates a risk engine and reads its items from the device. */
    public static synchronized int a(TAS_OBJECT_REF engineRef) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (engineRef == null) {
            return WRONG_ARGUMENTS;
        }
        TAS_OBJECT engine = new TAS_OBJECT();
        engines.put(engine, readDeviceItems(engine));
        engineRef.set_value(engine);
        return SUCCESS;
    }

    /** DRA: the item at an index. */
    public static synchronized int b(TAS_OBJECT engine, int index, TAS_DRA_ITEM_INFO itemInfo) {
        List<TAS_DRA_ITEM_INFO> items = engines.get(engine);
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (items == null || itemInfo == null) {
            return WRONG_ARGUMENTS;
        }
        if (index < 0 || index >= items.size()) {
            return DRA_ITEM_NOT_FOUND;
        }
        itemInfo.copyFrom(items.get(index));
        return SUCCESS;
    }

    /** DRA: the item with a name. */
    public static synchronized int c(TAS_OBJECT engine, String name, TAS_DRA_ITEM_INFO itemInfo) {
        List<TAS_DRA_ITEM_INFO> items = engines.get(engine);
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (items == null || name == null || itemInfo == null) {
            return WRONG_ARGUMENTS;
        }
        for (TAS_DRA_ITEM_INFO item : items) {
            if (name.equals(item.getItemName())) {
                itemInfo.copyFrom(item);
                return SUCCESS;
            }
        }
        return DRA_ITEM_NOT_FOUND;
    }

    /** DRA: the number of items. */
    public static synchronized int d(TAS_OBJECT engine, TAS_INT_REF count) {
        List<TAS_DRA_ITEM_INFO> items = engines.get(engine);
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (items == null || count == null) {
            return WRONG_ARGUMENTS;
        }
        count.set_value(items.size());
        return SUCCESS;
    }

    /** DRA: reads the engine's items from the device again. */
    public static synchronized int e(TAS_OBJECT engine) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (!engines.containsKey(engine)) {
            return WRONG_ARGUMENTS;
        }
        engines.put(engine, readDeviceItems(engine));
        return SUCCESS;
    }

    /** DRA: releases an engine. */
    public static synchronized int f(TAS_OBJECT engine) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        return engines.remove(engine) == null ? WRONG_ARGUMENTS : SUCCESS;
    }

    /** Finalize: drops everything the calls gave. */
    public static synchronized int g() {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        context = null;
        clientInfo = null;
        userId = null;
        puid = null;
        sessionId = null;
        backgroundOps = false;
        engines.clear();
        sessions.clear();
        activityData.clear();
        return SUCCESS;
    }

    /** The stand-in's own version; the configuration dates from initialization. */
    public static synchronized int h(TAS_VERSION_INFO info) {
        if (info == null) {
            return WRONG_ARGUMENTS;
        }
        info.major = VERSION_MAJOR;
        info.minor = VERSION_MINOR;
        info.build = VERSION_BUILD;
        info.apiLevel = Build.VERSION.SDK_INT;
        info.confVer = initializedAt == null ? 0 : 1;
        info.confLastUpdated = initializedAt == null ? new Date(0) : initializedAt;
        return SUCCESS;
    }

    /** Device key: with no buffer, only its size is given. */
    public static synchronized int i(TAS_STRING_REF deviceKey, TAS_LONG_REF bufferSize) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        return giveKey(deviceKey(), deviceKey, bufferSize);
    }

    /** Secured device key: the device key hashed with the client's key. */
    public static synchronized int j(TAS_STRING_REF deviceKey, TAS_LONG_REF bufferSize) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((deviceKey() + ":" + clientInfo.clientKey).getBytes(StandardCharsets.UTF_8));
            return giveKey(Base64.encodeToString(hash, Base64.NO_WRAP), deviceKey, bufferSize);
        } catch (Exception e) {
            return INTERNAL_ERROR;
        }
    }

    /** RA: adds a name/value pair to activity data. */
    public static synchronized int k(TAS_RA_ACTIVITY_DATA data, String name, String value) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (!activityData.contains(data) || TextUtils.isEmpty(name) || value == null) {
            return WRONG_ARGUMENTS;
        }
        data.values.put(name, value);
        return SUCCESS;
    }

    /** RA: creates activity data. */
    public static synchronized int l(TAS_RA_ACTIVITY_DATA_REF dataRef) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (dataRef == null) {
            return WRONG_ARGUMENTS;
        }
        TAS_RA_ACTIVITY_DATA data = new TAS_RA_ACTIVITY_DATA();
        activityData.add(data);
        dataRef.set_value(data);
        return SUCCESS;
    }

    /** RA: creates a session for an access key. */
    public static synchronized int m(TAS_OBJECT_REF sessionRef, String accessKey) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (sessionRef == null || TextUtils.isEmpty(accessKey)) {
            return WRONG_ARGUMENTS;
        }
        TAS_OBJECT session = new TAS_OBJECT();
        sessions.put(session, accessKey);
        sessionRef.set_value(session);
        return SUCCESS;
    }

    /** RA: destroys activity data. */
    public static synchronized int n(TAS_RA_ACTIVITY_DATA data) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        return activityData.remove(data) ? SUCCESS : WRONG_ARGUMENTS;
    }

    /** RA: destroys a session. */
    public static synchronized int o(TAS_OBJECT session) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        return sessions.remove(session) == null ? WRONG_ARGUMENTS : SUCCESS;
    }

    /**
     * RA: assesses an activity from the device's items. The score is the highest item value, the
     * reason names that item, and the resolution id names the session's key, the activity and the
     * count of assessments so far.
     */
    public static synchronized int p(TAS_OBJECT session, String activityName, TAS_RA_ACTIVITY_DATA data, TAS_RA_RISK_ASSESSMENT assessment, int options) {
        int result = checkActivity(session, activityName, data);
        if (result != SUCCESS) {
            return result;
        }
        if (assessment == null) {
            return WRONG_ARGUMENTS;
        }
        List<TAS_DRA_ITEM_INFO> items = readDeviceItems(session);
        TAS_DRA_ITEM_INFO riskiest = items.get(0);
        for (TAS_DRA_ITEM_INFO item : items) {
            if (item.getItemValue() > riskiest.getItemValue()) {
                riskiest = item;
            }
        }
        assessment.risk_score = riskiest.getItemValue();
        assessment.reason_id = assessment.risk_score == 0 ? 0 : items.indexOf(riskiest) + 1;
        assessment.reason = assessment.risk_score == 0 ? "" : riskiest.getItemName();
        assessment.recommendation = assessment.risk_score == 0 ? "allow" : "review";
        assessment.resolution_id = sessions.get(session) + "-" + activityName + "-" + (++assessments);
        lastPinpointResponse = SUCCESS;
        return SUCCESS;
    }

    /** RA status: state 1 while background operations run, else 0. */
    public static synchronized int q(TAS_STATUS_INFO statusInfo) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (statusInfo == null) {
            return WRONG_ARGUMENTS;
        }
        statusInfo.lastPinpointResponse = lastPinpointResponse;
        statusInfo.state = backgroundOps ? 1 : 0;
        return SUCCESS;
    }

    /** RA: records a user activity. */
    public static synchronized int r(TAS_OBJECT session, String activityName, TAS_RA_ACTIVITY_DATA data, int option) {
        int result = checkActivity(session, activityName, data);
        if (result == SUCCESS) {
            lastPinpointResponse = SUCCESS;
        }
        return result;
    }

    /** RA: replaces the session in the reference with one for a new access key. */
    public static synchronized int s(TAS_OBJECT_REF sessionRef, String newAccessKey, int delay) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (sessionRef == null || !sessions.containsKey(sessionRef.get_value()) || TextUtils.isEmpty(newAccessKey) || delay < 0) {
            return WRONG_ARGUMENTS;
        }
        sessions.remove(sessionRef.get_value());
        return m(sessionRef, newAccessKey);
    }

    public static synchronized int t(String newPuid) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (newPuid == null) {
            return WRONG_ARGUMENTS;
        }
        puid = newPuid;
        return SUCCESS;
    }

    public static synchronized int u(String newUserId) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (newUserId == null) {
            return WRONG_ARGUMENTS;
        }
        userId = newUserId;
        return SUCCESS;
    }

    /** Starts background operations. */
    public static synchronized int v() {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        backgroundOps = true;
        return SUCCESS;
    }

    /** Waits for background operations; they finish at once here. */
    public static synchronized int w(int timeToWait) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        return timeToWait < 0 ? WRONG_ARGUMENTS : SUCCESS;
    }

    private static int checkActivity(TAS_OBJECT session, String activityName, TAS_RA_ACTIVITY_DATA data) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (!sessions.containsKey(session) || TextUtils.isEmpty(activityName) || (data != null && !activityData.contains(data))) {
            return WRONG_ARGUMENTS;
        }
        return SUCCESS;
    }

    private static int giveKey(String key, TAS_STRING_REF deviceKey, TAS_LONG_REF bufferSize) {
        if (bufferSize == null) {
            return WRONG_ARGUMENTS;
        }
        bufferSize.set_value(key.length() + 1);
        if (deviceKey != null) {
            deviceKey.set_value(key);
        }
        return SUCCESS;
    }

    /** Made once per install and kept in the app's private preferences. */
    private static String deviceKey() {
        SharedPreferences preferences = context.getSharedPreferences("tas_device", Context.MODE_PRIVATE);
        String key = preferences.getString("device_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString("device_key", key).commit();
        }
        return key;
    }

    private static List<TAS_DRA_ITEM_INFO> readDeviceItems(TAS_OBJECT owner) {
        List<TAS_DRA_ITEM_INFO> items = new ArrayList<>();
        Date now = new Date();

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifiManager.getConnectionInfo();
        ScanResult connected = null;
        if (connection != null && connection.getNetworkId() != -1 && wifiManager.getScanResults() != null) {
            for (ScanResult scanResult : wifiManager.getScanResults()) {
                if (TextUtils.equals(connection.getBSSID(), scanResult.BSSID)) {
                    connected = scanResult;
                    break;
                }
            }
        }
        boolean secured = connected == null || (!TextUtils.isEmpty(connected.capabilities)
                && connected.capabilities.matches(".*(WAP|WEP|WPA|PSK).*"));
        items.add(item(owner, "network.wifi", secured ? 0 : UNSECURED, now,
                connected != null ? connected.SSID : (wifiManager.isWifiEnabled() ? "" : "status: OFF")));

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean passcode = keyguardManager != null && keyguardManager.isKeyguardSecure();
        items.add(item(owner, "device.passcode", passcode ? 0 : UNSECURED, now, passcode ? "set" : "not set"));
        return items;
    }

    private static TAS_DRA_ITEM_INFO item(TAS_OBJECT owner, String name, int value, Date calculated, String additionalData) {
        TAS_DRA_ITEM_INFO item = new TAS_DRA_ITEM_INFO();
        item.setItemName(name);
        item.setItemValue(value);
        item.setLastCalculated(calculated);
        item.setAdditionalData(additionalData);
        item.setItemObject(owner);
        return item;
    }
}
