/*
 * Both write one debug line by concatenation; log turns v1 into a string first, and a null piece
 * prints as null.
 */
package debug;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLogHelper {
    private DebugLogHelper() {
    }

    public static void log(Object v1, Object v2, String tag) {
        Log.d(tag, String.valueOf(v1) + v2);
    }

    public static void logWithValue(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }
}
