/*
 * Logs the text followed by the value's string form at error level, unlike the debug-level
 * helpers.
 */
package exceptionlog;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class LogHelper {
    private LogHelper() {
    }

    public static void logException(String text, Object value, String tag) {
        Log.e(tag, text + value);
    }
}
