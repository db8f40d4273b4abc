/*
 * Every method writes message and value joined with no separator; all use the debug log except
 * logError, which writes at error level.
 */
package logging;

import android.util.Log;

/** Logs "text value" under a tag. */
public final class DebugLogHelper {
    private DebugLogHelper() {
    }

    public static void log(String message, Object value, String tag) {
        Log.d(tag, message + value);
    }

    public static void logMessage(String message, Object value, String tag) {
        log(message, value, tag);
    }

    public static void logDebug(String message, Object value, String tag) {
        log(message, value, tag);
    }

    public static void logError(String message, Object value, String tag) {
        Log.e(tag, message + value);
    }

    /**
     * Value comes before prefix in the arguments but after it in the line; String.valueOf lets a
     * null prefix print as null.
     */
    public static void appendAndLog(Object value, String tag, Object prefix) {
        Log.d(tag, String.valueOf(prefix) + value);
    }
}
