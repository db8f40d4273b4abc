/*
 * Hands LogUtils.d the message followed by the float in decimal, e.g. "alpha=" and 0.5f give
 * "alpha=0.5".
 */
package androidx.appcompat.widget;

import com.oplus.basecommon.log.LogUtils;

/**
 * Debug log of a message followed by a value.
 */
public class FloatDebugLog {
    public static void log(String msg, float value, String tag) {
        LogUtils.d(tag, msg + value);
    }
}
