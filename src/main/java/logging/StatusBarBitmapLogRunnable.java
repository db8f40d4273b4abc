package logging;

import android.util.Log;

/** Writes a message followed by a value to the log. */
public class StatusBarBitmapLogRunnable {
    public static void log(int value, String msg, String tag) {
        Log.w(tag, msg + value);
    }
}
