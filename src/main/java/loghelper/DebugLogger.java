/*
 * Appends the value to the caller's builder before logging, so the builder keeps it afterwards; a
 * null builder throws.
 */
package loghelper;

import android.util.Log;

/** Debug logs of a message the caller built, with one more value appended. */
public final class DebugLogger {
    private DebugLogger() {
    }

    public static void appendAndLog(String tag, StringBuilder builder, Object value) {
        Log.d(tag, builder.append(value).toString());
    }
}
