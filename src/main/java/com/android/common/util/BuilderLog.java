/*
 * Writes one debug line of the prefix's text followed by the value, and leaves a StringBuilder
 * prefix unchanged.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class BuilderLog {
    private BuilderLog() {
    }

    public static void log(Object value, String tag, Object prefix) {
        Log.d(tag, String.valueOf(prefix) + value);
    }
}
