/*
 * Debug-logs text then value under tag; the tag sits between them in the parameter list.
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class BooleanValueLogger {
    private BooleanValueLogger() {
    }

    public static void log(String text, String tag, Object value) {
        Log.d(tag, text + value);
    }
}
