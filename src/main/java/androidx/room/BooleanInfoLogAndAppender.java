/*
 * Two builder helpers: one appends a boolean and writes the whole builder as an info log, and the
 * other appends four parts in order. Both change the caller's builder in place.
 */
package androidx.room;

import com.oplus.basecommon.log.LogUtils;

/**
 * String building and info log helper.
 */
public class BooleanInfoLogAndAppender {
    /**
     * Info log of the builder's text followed by the value.
     */
    public static void logInfo(String tag, StringBuilder sb, boolean value) {
        sb.append(value);
        LogUtils.i(tag, sb.toString());
    }

    /**
     * Appends the four parts to the builder in order.
     */
    public static void appendFour(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }
}
