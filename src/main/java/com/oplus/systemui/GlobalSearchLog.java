/*
 * Writes info-level logcat lines, formatted as "name : log", only after setIsDebug(true) turns on
 * the shared static flag.
 */
package com.oplus.systemui;

import android.util.Log;

public class GlobalSearchLog {
    /**
     * Starts false, so log drops every message until enabled.
     */
    private static boolean isDebug = false;

    private static final String TAG = "Search-SystemUi";

    public static void log(String name, String log) {
        if (!isDebug) return;
        Log.i(TAG, name + " : " + log);
    }
    
    public static void setIsDebug(boolean isDebug){
        GlobalSearchLog.isDebug = isDebug;
    }
}
