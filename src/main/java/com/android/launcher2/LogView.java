/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.android.launcher2;

import android.util.Log;

public class LogView {

    public static void LogDebug(String log) {
        // Every message uses the "Launcher:" tag, so logcat can filter on it.
        Log.d("Launcher:", log);
    }
}
