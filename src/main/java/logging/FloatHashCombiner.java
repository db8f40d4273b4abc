/*
 * All four names write the same debug line, with the two texts and values alternating and no
 * separators added.
 */
package logging;

import android.util.Log;

/** Logs "text value text value" (mostly two flags) under a tag. */
public final class FloatHashCombiner {
    private FloatHashCombiner() {
    }

    /**
     * For example "a=", true, ", b=", false gives "a=true, b=false"; null values print as null.
     */
    public static void log(String s1, Object v1, String s2, Object v2, String tag) {
        Log.d(tag, s1 + v1 + s2 + v2);
    }

    public static void logTwoFlags(String s1, Object v1, String s2, Object v2, String tag) {
        log(s1, v1, s2, v2, tag);
    }

    public static void logBooleans(String s1, Object v1, String s2, Object v2, String tag) {
        log(s1, v1, s2, v2, tag);
    }

    public static void c(String s1, Object v1, String s2, Object v2, String tag) {
        log(s1, v1, s2, v2, tag);
    }
}
