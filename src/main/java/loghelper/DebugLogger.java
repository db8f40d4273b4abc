package loghelper;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLogger {
    private DebugLogger() {
    }

    /** Appends the value to the message and writes it as a debug line. */
    public static void appendAndLog(String tag, StringBuilder msg, boolean value) {
        Log.d(tag, msg.append(value).toString());
    }
}
