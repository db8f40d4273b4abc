/*
 * The static log writes a warning of message then value; the instance log, which Logger overrides,
 * passes the throwable so its stack trace is written.
 */
package logging;

import android.util.Log;

/** Writes a message followed by a value to the log; an instance, as the cloud config's logger, logs a tagged line. */
public class StatusBarBitmapLogRunnable {
    public static void log(int value, String msg, String tag) {
        Log.w(tag, msg + value);
    }

    public void log(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }
}
