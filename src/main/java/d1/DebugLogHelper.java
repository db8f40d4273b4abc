/*
 * Debug-level helpers that build the line by concatenation, so a null value prints as null.
 */
package d1;

import android.util.Log;

/** Logs "text value" under a tag. */
public final class DebugLogHelper {
    private DebugLogHelper() {
    }

    public static void log(String message, Object value, String tag) {
        Log.d(tag, message + value);
    }

    /** Logs the line the caller started with the value appended. */
    public static void log(Object value, String tag, StringBuilder prefix) {
        // Appends into the caller's builder, which keeps the value afterwards.
        Log.d(tag, prefix.append(value).toString());
    }
}
