/*
 * Logging helpers where debug and verbose output appears only when the persist.sys.assert.panic
 * system property is true, read once at class load. Info and error messages always log with the
 * shared tag prefix, and warnings always log under the caller's tag alone.
 */
package com.oplus.wallpaper.sdk;

import android.os.SystemProperties;
import android.util.Log;

public final class LogUtils {
    private static final String TAG = "WallpaperSetter.";
    /**
     * Protected so other classes in this package, such as ImageProcess, reuse the same switch.
     */
    protected static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    public static void debugW(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void debugD(String tag, String msg) {
        if (DEBUG) {
            Log.d(TAG + tag, msg);
        }
    }

    public static void debugD(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(TAG + tag, msg, tr);
        }
    }

    public static void debugV(String tag, String msg) {
        if (DEBUG) {
            Log.v(TAG + tag, msg);
        }
    }

    public static void debugI(String tag, String msg) {
        Log.i(TAG + tag, msg);
    }

    public static void debugE(String tag, String msg) {
        Log.e(TAG + tag, msg);
    }
}
