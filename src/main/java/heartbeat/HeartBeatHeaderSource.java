package heartbeat;

import com.google.android.gms.tasks.Task;

/**
 * Gives the stored heartbeats as one request header value.
 */
public interface HeartBeatHeaderSource {
    Task<String> getHeartBeatHeader();
}
