/*
 * Debug-logs prefix then value with no separator; String.valueOf lets any object, or null, serve
 * as the prefix.
 */
package loghelper;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class FloatLogHelper {
    private FloatLogHelper() {
    }

    public static void log(Object prefix, Object value, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }
}
