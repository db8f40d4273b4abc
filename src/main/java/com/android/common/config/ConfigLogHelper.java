/*
 * Debug-logs two objects joined; String.valueOf on the first makes + concatenate strings, and it
 * renders a null as "null".
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ConfigLogHelper {
    private ConfigLogHelper() {
    }

    public static void logValue(Object v1, Object v2, String tag) {
        Log.d(tag, String.valueOf(v1) + v2);
    }
}
