/*
 * Debug-logs prefix and value joined with no separator, so "size=" and 4 give "size=4".
 */
package logvalues;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class LogValueUtils {
    private LogValueUtils() {
    }

    public static void logValue(String prefix, Object value, String tag) {
        Log.d(tag, prefix + value);
    }
}
