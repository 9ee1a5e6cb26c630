/*
 * Static wrappers that map each SDK log call to a Timber priority; Timber drops every line until
 * some tree has been planted.
 */
package logging;

import timber.log.Timber;

/**
 * The SDK's logging, over Timber: a line goes to every planted tree.
 */
public class Logger {
    public static void addTree(Timber.Tree tree) {
        Timber.plant(tree);
    }

    /**
     * log and debug both write at debug priority.
     */
    public static void log(String message) {
        Timber.d(message);
    }

    /**
     * The format and args are passed through to Timber, which fills the format.
     */
    public static void logFormat(String format, Object... args) {
        Timber.d(format, args);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void info(String message) {
        Timber.i(message);
    }

    /**
     * The throwable is logged together with the message.
     */
    public static void info(Throwable t, String message) {
        Timber.i(t, message);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(Throwable t, String message) {
        Timber.e(t, message);
    }
}
