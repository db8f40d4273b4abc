/*
 * Debug-logs message and callers joined with no separator; a null on either side prints as null.
 */
package logging;

import android.util.Log;

/** Logs a message with the callers (or another value) after it. */
public final class CallerLogHelper {
    private CallerLogHelper() {
    }

    public static void log(String message, Object callers, String tag) {
        Log.d(tag, message + callers);
    }
}
