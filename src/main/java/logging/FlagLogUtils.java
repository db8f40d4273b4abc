/*
 * Appends the flag to the caller's own builder before logging, so the builder keeps the flag
 * afterwards; a null builder throws.
 */
package logging;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class FlagLogUtils {
    private FlagLogUtils() {
    }

    public static void log(StringBuilder prefix, boolean value, String tag) {
        Log.d(tag, prefix.append(value).toString());
    }
}
