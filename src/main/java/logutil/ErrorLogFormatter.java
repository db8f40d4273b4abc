/*
 * Error-logs the message followed by the throwable's toString, with no stack trace; a null
 * throwable prints as null.
 */
package logutil;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class ErrorLogFormatter {
    private ErrorLogFormatter() {
    }

    public static void logError(String message, Throwable e, String tag) {
        Log.e(tag, message + e);
    }
}
