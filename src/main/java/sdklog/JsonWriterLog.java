/*
 * Passes a tag and message straight to the Android error log, with no formatting added.
 */
package sdklog;

import android.util.Log;

/** Error logs of the JSON writer of the cloud backup. */
public final class JsonWriterLog {
    private JsonWriterLog() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
