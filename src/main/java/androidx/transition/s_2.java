package androidx.transition;

import androidx.fragment.app.o;

import com.oplus.basecommon.log.LogUtils;

/**
 * String joining and debug log helpers.
 */
public class s_2 {
    public static String b(Object a, String b, Object c) {
        return String.valueOf(a) + b + c;
    }

    /**
     * A builder holding s1, first, s2, second, s3.
     */
    public static StringBuilder c(String s1, Object first, Object second, String s2, String s3) {
        return o.a(s1, first, s2, second, s3);
    }

    /**
     * Debug log of the value followed by a message.
     */
    public static void d(Object value, String msg, String tag) {
        LogUtils.d(tag, value + msg);
    }
}
