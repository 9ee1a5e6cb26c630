package heartbeat;

/**
 * A part of the app that wants heartbeats recorded; heartbeats are flushed only while one is
 * registered.
 */
public interface HeartBeatCallback {
}
