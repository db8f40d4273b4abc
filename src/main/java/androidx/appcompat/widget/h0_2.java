package androidx.appcompat.widget;

import com.oplus.basecommon.log.LogUtils;

public class h0_2 {
    public static String a(Object value, String prefix) {
        return prefix + value;
    }

    public static void b(String msg, String tag, boolean value) {
        LogUtils.d(tag, msg + value);
    }
}
