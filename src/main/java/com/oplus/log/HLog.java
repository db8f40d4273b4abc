/*
 * Sends debug and error lines to android.util.Log with the caller's tag and message unchanged.
 */
package com.oplus.log;

import android.util.Log;

/** The log SDK's own log lines, written to the Android log. */
public class HLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
