/*
 * Wraps android.util.Log, prefixing every tag with a fixed string; debug, info and warning output
 * appear only while a flag read from a system property is on, errors are always written, and
 * verbose calls are dropped.
 */
package com.oplus.fancyicon.util;

import android.util.Log;

public class LogUtil {
    private static final String LOG_TAG = "FancyIcon.";
    public static boolean DEBUG = Utils.getBooleanSystemProperty("persist.sys.assert.panic", false);

    public static void d(String tag, String logs) {
        if (DEBUG) {
            Log.d(LOG_TAG + tag, logs);
        }
    }

    public static void v(String tag, String logs) {
    }

    public static void i(String tag, String logs) {
        if (DEBUG) {
            Log.i(LOG_TAG + tag, logs);
        }
    }

    public static void e(String tag, String logs) {
        Log.e(LOG_TAG + tag, logs);
    }

    public static void w(String tag, String logs) {
        if (DEBUG) {
            Log.w(LOG_TAG + tag, logs);
        }
    }

    public static void updateLogStatus() {
        // Re-reads the property so logging can be switched on without restarting; the flag
        // otherwise keeps its class-load value.
        DEBUG = Utils.getBooleanSystemProperty("persist.sys.assert.panic", false);
        Log.i(LOG_TAG, "updateLogStatus: " + DEBUG);
    }
}
