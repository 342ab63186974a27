package logging.core;

import timber.log.Timber;

/**
 * The app's logging front: each level hands its message, format arguments and optional throwable
 * on to Timber.
 */
public final class Logger {

    private Logger() {
    }

    public static void trace(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
    }

    public static void logDebug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
