/*
 * Concatenates two label-value pairs in order into one debug line under the tag; a null value
 * prints as "null".
 */
package logformat;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class FloatHashCombiner {
    private FloatHashCombiner() {
    }

    public static void logFlags(String s1, Object v1, String s2, Object v2, String tag) {
        Log.d(tag, s1 + v1 + s2 + v2);
    }
}
