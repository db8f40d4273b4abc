/*
 * Hands LogUtils.d the message followed by the value's string form, null printing as "null".
 */
package androidx.compose.ui.text.input;

import com.oplus.basecommon.log.LogUtils;

/**
 * Debug log of a message followed by a value.
 */
public class ObjectDebugLog {
    public static void log(Object value, String msg, String tag) {
        LogUtils.d(tag, msg + value);
    }
}
