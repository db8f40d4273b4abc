/*
 * Writes one warning-level line, the prefix then the value's string form, with null values printed
 * as "null".
 */
package androidx.activity;

import android.util.Log;

/** Warning log of a message prefix joined with a value, under the caller's tag. */
public final class ValueWarnLog {
    private ValueWarnLog() {
    }

    public static void warn(String prefix, Object value, String tag) {
        Log.w(tag, prefix + value);
    }
}
