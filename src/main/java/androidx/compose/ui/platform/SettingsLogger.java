/*
 * Writes one debug line joining s1, v1, s2, v2, e.g. "w=", 3, " h=", 4 give "w=3 h=4".
 */
package androidx.compose.ui.platform;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class SettingsLogger {
    private SettingsLogger() {
    }

    public static void logFields(String s1, Object v1, String s2, Object v2, String tag) {
        Log.d(tag, s1 + v1 + s2 + v2);
    }
}
