/*
 * Stores heartbeat days in one SharedPreferences file per persistence key. Each user agent is a
 * key holding a set of UTC date strings, and the global key holds a long with the last global
 * heartbeat time. storeHeartBeat moves a day to the given agent, and getAllHeartBeats reads every
 * non-empty set, sorted. clearHeartBeats removes the sets but keeps the global time, so the
 * once-a-day global check survives a flush. Each instance method that touches the preferences is
 * synchronized.
 */
package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Per persistence key, keeps in SharedPreferences the user agents and, for each, the UTC days on
 * which a heartbeat was stored (a day is stored once), and the time of the last global heartbeat.
 */
class HeartBeatStorage {
    private static final String GLOBAL = "fire-global";
    private final SharedPreferences preferences;

    HeartBeatStorage(Context context, String persistenceKey) {
        // The file name joins a fixed prefix with the persistence key, so each key gets its own
        // file.
        this.preferences = context.getSharedPreferences("FirebaseHeartBeat" + persistenceKey, Context.MODE_PRIVATE);
    }

    private static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        // Formatting in UTC gives yyyy-MM-dd strings whose text order is date order, which the
        // sort in getAllHeartBeats relies on.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    synchronized void storeHeartBeat(long millis, String userAgent) {
        String date = formatDate(millis);
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Another agent already holding this day loses it, so a day stays with one agent; if
            // the caller's own agent holds it, the method returns before any commit.
            if (entry.getValue() instanceof Set && ((Set<?>) entry.getValue()).contains(date)) {
                if (entry.getKey().equals(userAgent)) {
                    return;
                }
                // A copy is edited because a set returned by getStringSet must not be modified in
                // place.
                Set<String> dates = new HashSet<>(preferences.getStringSet(entry.getKey(), Collections.<String>emptySet()));
                dates.remove(date);
                editor.putStringSet(entry.getKey(), dates);
            }
        }
        Set<String> dates = new HashSet<>(preferences.getStringSet(userAgent, Collections.<String>emptySet()));
        dates.add(date);
        // commit writes synchronously, so the day is stored before the method returns.
        editor.putStringSet(userAgent, dates).commit();
    }

    synchronized List<HeartBeatResult> getAllHeartBeats() {
        List<HeartBeatResult> results = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // The global entry is a long, so the Set check skips it; agents left with empty sets
            // are skipped too.
            if (entry.getValue() instanceof Set && !((Set<?>) entry.getValue()).isEmpty()) {
                List<String> dates = new ArrayList<>(preferences.getStringSet(entry.getKey(), Collections.<String>emptySet()));
                Collections.sort(dates);
                results.add(new HeartBeatResultData(entry.getKey(), dates));
            }
        }
        return results;
    }

    synchronized void clearHeartBeats() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            // The global time is kept so shouldSendGlobalHeartBeat still knows a global heartbeat
            // was sent today.
            if (!GLOBAL.equals(key)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    synchronized boolean shouldSendGlobalHeartBeat(long millis) {
        // True when no global time is stored or its UTC day differs from that of millis; for
        // example, a last time late on one UTC day and a call just after UTC midnight gives true.
        return !preferences.contains(GLOBAL) || !formatDate(preferences.getLong(GLOBAL, 0)).equals(formatDate(millis));
    }

    synchronized void recordGlobalHeartBeat() {
        // Stores the current clock time, not a passed-in time.
        preferences.edit().putLong(GLOBAL, System.currentTimeMillis()).commit();
    }
}
