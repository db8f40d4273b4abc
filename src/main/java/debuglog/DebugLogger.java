/*
 * All three methods log prefix then value at debug level with identical code. Unlike the other
 * helpers, the tag comes first, and String.valueOf makes a null prefix print as null.
 */
package debuglog;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLogger {
    private DebugLogger() {
    }

    public static void appendAndLog(String tag, Object prefix, Object value) {
        Log.d(tag, String.valueOf(prefix) + value);
    }

    public static void b(String tag, Object prefix, Object value) {
        Log.d(tag, String.valueOf(prefix) + value);
    }

    public static void logBuilderFlag(String tag, Object prefix, Object value) {
        Log.d(tag, String.valueOf(prefix) + value);
    }
}
