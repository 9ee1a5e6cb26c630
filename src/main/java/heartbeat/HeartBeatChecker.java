package heartbeat;

/**
 * Tells whether a heartbeat is due.
 */
public interface HeartBeatChecker {
    enum Result {
        NONE,
        GLOBAL
    }

    Result shouldSendHeartBeat(String heartBeatTag);
}
