/*
 * Writes a debug line "[module] " then prefix and value, e.g. module "ui", prefix "x=", value 3
 * gives "[ui] x=3".
 */
package androidx.compose.ui.graphics.colorspace;

import android.util.Log;

/** Logs a line the caller started, with one more value, under a module and a tag. */
public final class ModuleDebugLog {
    private ModuleDebugLog() {
    }

    public static void log(Object prefix, Object value, String module, String tag) {
        Log.d(tag, "[" + module + "] " + prefix + value);
    }
}
