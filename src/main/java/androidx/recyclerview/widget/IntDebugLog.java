/*
 * Hands LogUtils.d the message followed by the int in decimal under the tag.
 */
package androidx.recyclerview.widget;

import com.oplus.basecommon.log.LogUtils;

/**
 * Debug log of a message followed by a value.
 */
public class IntDebugLog {
    public static void log(int value, String msg, String tag) {
        LogUtils.d(tag, msg + value);
    }
}
