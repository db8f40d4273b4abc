/*
 * Debug-logs text and value joined with no separator; a null value prints as null.
 */
package logutil;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class TagLogHelper {
    private TagLogHelper() {
    }

    public static void logJoined(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }
}
