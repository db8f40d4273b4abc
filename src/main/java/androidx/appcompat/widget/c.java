package androidx.appcompat.widget;

import com.oplus.basecommon.log.LogUtils;

/**
 * Debug log of a message followed by a value.
 */
public class c {
    public static void c(String msg, float value, String tag) {
        LogUtils.d(tag, msg + value);
    }
}
