/*
 * Joins values into text and writes debug logs. The builder method forwards to LineAndLogHelper,
 * moving s2 between the two values.
 */
package androidx.transition;

import androidx.fragment.app.LineAndLogHelper;

import com.oplus.basecommon.log.LogUtils;

/**
 * String joining and debug log helpers.
 */
public class JoinLineAndLog {
    public static String join(Object a, String b, Object c) {
        // String.valueOf prints a null a as "null", and b and c join as text the same way.
        return String.valueOf(a) + b + c;
    }

    /**
     * A builder holding s1, first, s2, second, s3.
     */
    public static StringBuilder lineWithTwoValues(String s1, Object first, Object second, String s2, String s3) {
        return LineAndLogHelper.lineWithTwoValues(s1, first, s2, second, s3);
    }

    /**
     * Debug log of the value followed by a message.
     */
    public static void logValueFirst(Object value, String msg, String tag) {
        // The value comes before the message, so a value 3 and the message " items" log "3 items".
        LogUtils.d(tag, value + msg);
    }
}
