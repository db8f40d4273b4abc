/*
 * Logs the prefix and value joined into one string through the three-argument LogUtils.d, passing
 * moduleTag and tag as its first two arguments.
 */
package com.android.launcher;

import com.oplus.basecommon.log.LogUtils;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class MessageLogger {
    private MessageLogger() {
    }

    public static void logDebug(String prefix, Object value, String moduleTag, String tag) {
        LogUtils.d(moduleTag, tag, prefix + value);
    }
}
