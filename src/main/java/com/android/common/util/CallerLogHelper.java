/*
 * Writes debug lines that end with Debug.getCallers(depth), which names the calling methods.
 */
package com.android.common.util;

import android.util.Log;
import android.os.Debug;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class CallerLogHelper {
    private CallerLogHelper() {
    }

    public static void logWithCallers(Object prefix, int depth, String tag) {
        Log.d(tag, String.valueOf(prefix) + Debug.getCallers(depth));
    }

    /** Appends the value, the separator and the callers to the builder and logs it. */
    public static void logWithCallers(Object value, int depth, String separator, String tag,
            StringBuilder builder) {
        // The text goes into the caller's own builder, so the builder still holds it after the
        // call and would carry it into a later line if reused.
        Log.d(tag, builder.append(value).append(separator).append(Debug.getCallers(depth)).toString());
    }
}
