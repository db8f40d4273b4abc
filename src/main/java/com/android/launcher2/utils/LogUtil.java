/*
 * Sends error messages to logcat under one fixed tag; a null message is logged as the text null.
 */
package com.android.launcher2.utils;

import android.util.Log;

/** Error log of the car screen widgets. */
public class LogUtil {
    private static final String TAG = "Launcher2";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
