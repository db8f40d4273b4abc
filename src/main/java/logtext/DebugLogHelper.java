/*
 * Debug-logs text and value joined with no separator, so "n=" and 5 give "n=5".
 */
package logtext;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLogHelper {
    private DebugLogHelper() {
    }

    public static void concatAndLog(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }
}
