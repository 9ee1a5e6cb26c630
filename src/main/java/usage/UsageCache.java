/*
 * Writes usage session lists as JSON, made by Gson, into a usage folder under the app's cache
 * directory. Each list goes to a fixed file name, so each save replaces the last one. Write errors
 * are logged and swallowed, so callers never see a failure.
 */
package usage;

import android.content.Context;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import logging.Logger;

/**
 * Keeps the last usage sessions as JSON files in the app's cache folder.
 */
public class UsageCache {
    private final File cacheDirectory;

    public UsageCache(Context context) {
        this.cacheDirectory = new File(context.getCacheDir(), "usage");
    }

    /** The cache folder, or null when it can't be made. */
    public File getCache() {
        // isDirectory is checked first so an existing folder is returned without mkdirs, which
        // reports false for a folder that already exists.
        return cacheDirectory.isDirectory() || cacheDirectory.mkdirs() ? cacheDirectory : null;
    }

    public void saveSessions(List<UsageResponse.Session> sessions) {
        save("sessions.json", sessions);
    }

    public void saveAllSessions(List<UsageResponse.Session> sessions) {
        save("all_sessions.json", sessions);
    }

    private void save(String name, List<UsageResponse.Session> sessions) {
        // Opening without append truncates the file, so new JSON fully replaces the old; a null
        // list is written as the text null.
        try (FileOutputStream out = new FileOutputStream(new File(cacheDirectory, name))) {
            out.write(new Gson().toJson(sessions).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e, "Can't cache usage sessions");
        }
    }
}
