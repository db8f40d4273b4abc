/*
 * Both methods write the same debug line, prefix then value, and differ only in where the tag goes
 * among the arguments; String.valueOf lets a null prefix print as null.
 */
package logvalues;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLogger {
    private DebugLogger() {
    }

    public static void appendFlagAndLog(String tag, Object prefix, Object value) {
        Log.d(tag, String.valueOf(prefix) + value);
    }

    public static void appendValueAndLog(Object prefix, Object value, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }
}
