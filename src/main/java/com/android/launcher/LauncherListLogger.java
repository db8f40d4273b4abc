/*
 * Writes a debug log line made of the prefix and the list's element count. For example, prefix
 * "apps=" and a list of three items give "apps=3".
 */
package com.android.launcher;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class LauncherListLogger {
    private LauncherListLogger() {
    }

    /** Logs the prefix followed by the size of the list. */
    public static void log(java.util.List<?> list, String prefix, String tag) {
        Log.d(tag, prefix + list.size());
    }
}
