/*
 * Writes one debug line, message then flag, so a("on=", T, true) logs "on=true" under tag T.
 */
package com.android.common.config;

import android.util.Log;

/** Logs "text flag" under a tag. */
public final class BooleanDebugLog {
    private BooleanDebugLog() {
    }

    public static void a(String message, String tag, boolean flag) {
        Log.d(tag, message + flag);
    }
}
