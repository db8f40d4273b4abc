/*
 * Writes a debug line of s1, v1, s2, v2 in that order, even though both texts come first in the
 * parameters.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ScreenLockLogUtils {
    private ScreenLockLogUtils() {
    }

    public static void logLockStateRequest(String s1, String s2, Object v1, Object v2, String tag) {
        Log.d(tag, s1 + v1 + s2 + v2);
    }
}
