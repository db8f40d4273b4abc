/*
 * Error-logs the message followed by the exception's toString, with no stack trace; a null
 * exception prints as null.
 */
package logging;

import android.util.Log;

/** Error logs of a message followed by the exception. */
public final class ExceptionLogUtils {
    private ExceptionLogUtils() {
    }

    public static void log(String message, Throwable e, String tag) {
        Log.e(tag, message + e);
    }
}
