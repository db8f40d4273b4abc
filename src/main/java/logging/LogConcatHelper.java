/*
 * Debug-logs prefix and value joined with no separator; a null value prints as null.
 */
package logging;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class LogConcatHelper {
    private LogConcatHelper() {
    }

    public static void logWithPrefix(String prefix, Object value, String tag) {
        Log.d(tag, prefix + value);
    }
}
