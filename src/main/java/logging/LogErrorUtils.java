/*
 * Error-logs the message followed by the throwable's toString; no stack trace is written.
 */
package logging;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class LogErrorUtils {
    private LogErrorUtils() {
    }

    public static void logError(String message, Throwable e, String tag) {
        Log.e(tag, message + e);
    }
}
