/*
 * Static logging helpers that write everything under one shared log tag. The overloads that take a
 * tag argument prefix it to the message with a hyphen, and errors are passed to
 * StatusBarBitmapLogRunnable.logException.
 */
package com.oplus.zoom.ui.common;

import android.util.Log;

import com.android.common.debug.StatusBarBitmapLogRunnable;

public class UiLogUtils {
    private static final String LOG_TAG = "ZoomUiController";

    /**
     * Sub-tags that callers pass as the first argument; for example, ZoomUiConfigManager uses
     * TAG_CONFIGURATION.
     */
    public static final String TAG_OBSERVER = "ZoomUiObserver";
    public static final String TAG_FLOAT_HANDLE = "FloatHandle";
    public static final String TAG_TIPS = "Tips";
    public static final String TAG_CONFIGURATION = "ZoomUiConfiguration";
    public static final String TAG_UI_MANAGER = "ZoomUIManager";

    public static void d(String tag, String msg) {
        // For example, d("Tips", "shown") logs "Tips-shown" under ZoomUiController.
        Log.d(LOG_TAG, tag + "-" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(LOG_TAG, tag + "-" + msg);
    }

    public static void v(String tag, String msg) {
        Log.v(LOG_TAG, tag + "-" + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(LOG_TAG, tag + "-" + msg);
    }

    public static void e(String tag, String msg, Exception e) {
        // The prefix goes to logException as a StringBuilder ending in ", Exception: ", along with
        // the exception and the shared tag.
        StatusBarBitmapLogRunnable.logException(e, new StringBuilder().append(tag).append("-").append(msg).append(", Exception: "), LOG_TAG);
    }

    public static void d(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void i(String msg) {
        Log.i(LOG_TAG, msg);
    }

    public static void v(String msg) {
        Log.v(LOG_TAG, msg);
    }

    public static void w(String msg) {
        Log.w(LOG_TAG, msg);
    }

    public static void e(String msg, Exception e) {
        StatusBarBitmapLogRunnable.logException(e, new StringBuilder().append(msg).append(", Exception: "), LOG_TAG);
    }
}
