/*
 * Debug-logs two ints, each after its text, so "w=", 3, " h=", 4 gives "w=3 h=4".
 */
package logging;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class IntLogUtils {
    private IntLogUtils() {
    }

    public static void log(String s1, int value1, String s2, int value2, String tag) {
        Log.d(tag, s1 + value1 + s2 + value2);
    }
}
