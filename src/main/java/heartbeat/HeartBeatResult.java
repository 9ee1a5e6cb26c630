package heartbeat;

import java.util.List;

/**
 * The days on which heartbeats were stored for one user agent.
 */
public abstract class HeartBeatResult {
    public abstract String getUserAgent();

    public abstract List<String> getUsedDates();
}
