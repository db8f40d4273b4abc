// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.atlas;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLog {
    private DebugLog() {
    }

    public static void e(String tag, String text, Object value) {
        Log.e(tag, text + value);
    }
}
