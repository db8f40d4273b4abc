/*
 * Debug-logs text then any object as value, with the tag passed between the two.
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLogHelper {
    private DebugLogHelper() {
    }

    public static void logBoolean(String text, String tag, Object value) {
        Log.d(tag, text + value);
    }
}
