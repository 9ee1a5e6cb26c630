/*
 * Static wrapper over the app's default SharedPreferences. It stores the closest DNS IP, the
 * enabled service ids, and one service id set for each auto-activation event. Every call reads the
 * context through VpnConfiguration, so the application context must be set before any method here
 * is used.
 */
package com.jalmelor.pwfvpnsdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.pojo.AutoActivationType;

import java.util.HashSet;
import java.util.Set;

public class PreferencesStore {
    private static final String KEY_ENABLED_SERV_PREFIX = "keyEnabledServices";

    private static final String CLOSEST_DNS_IP_KEY = "closestDnsIp";

    private static final String AUTO_ACT_SERV_KEY_PREFIX = "AUTO_ACTIVATION_SERVICES_KEY";

    public static String getClosestDnsIp() {
        return getPreferences().getString(CLOSEST_DNS_IP_KEY, null);
    }

    private static String getAutoActivationKey(AutoActivationType event) {
        // The key is the prefix followed by the enum constant name, so each AutoActivationType
        // gets its own entry.
        return AUTO_ACT_SERV_KEY_PREFIX + event.name();
    }

    public static void setAutoActivatedServices(AutoActivationType event, Set<String> services) {
        String key = getAutoActivationKey(event);
        // apply() writes asynchronously, and a null set removes the key, as
        // SharedPreferences.Editor.putStringSet does.
        getPreferences().edit().putStringSet(key, services).apply();
    }

    public static void setClosestDnsIp(String ip) {
        getPreferences().edit().putString(CLOSEST_DNS_IP_KEY, ip).apply();
    }

    public static void setEnabledServices(HashSet<String> services) {
        getPreferences().edit().putStringSet(KEY_ENABLED_SERV_PREFIX, services).apply();
    }

    public static Set<String> getEnabledServices() {
        try {
            return getPreferences().getStringSet(KEY_ENABLED_SERV_PREFIX, null);
        } catch (ClassCastException ex) {
            getPreferences().edit().remove(KEY_ENABLED_SERV_PREFIX).apply();
        }
        return null;
    }

    public static Set<String> getAutoActivatedServices(AutoActivationType type) {
        String key = getAutoActivationKey(type);
        // Returns null when no set was stored for this event.
        return getPreferences().getStringSet(key, null);
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(VpnConfiguration.getApplicationContext());
    }
}
