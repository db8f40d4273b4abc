/*
 * Joins label, value and closing label into one debug line under the tag; a null value prints as
 * "null".
 */
package logformat;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLog3 {
    private DebugLog3() {
    }

    public static void log(String s1, Object value, String s2, String tag) {
        Log.d(tag, s1 + value + s2);
    }
}
