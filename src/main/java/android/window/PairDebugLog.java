/*
 * Hands LogUtils.d, under the given tag, one line joining label1, value1, label2 and value2 with
 * no separators.
 */
package android.window;

import com.oplus.basecommon.log.LogUtils;

/** Debug log of two labelled values. */
public final class PairDebugLog {
    private PairDebugLog() {
    }

    public static void logPair(String label1, Object value1, String label2, Object value2, String tag) {
        LogUtils.d(tag, label1 + value1 + label2 + value2);
    }
}
