package androidx.recyclerview.widget;

import com.oplus.basecommon.log.LogUtils;

/**
 * Debug log of a message followed by a value.
 */
public class l_2 {
    public static void a(int value, String msg, String tag) {
        LogUtils.d(tag, msg + value);
    }
}
