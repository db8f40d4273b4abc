/*
 * Builds the five-part line that BuilderLogHelpers and LineBuildersAndCentering reuse, and passes
 * warnings and debug messages to LogUtils.
 */
package androidx.fragment.app;

import com.oplus.basecommon.log.LogUtils;

/**
 * String building and log helpers.
 */
public class LineAndLogHelper {
    /**
     * A builder holding s1, first, s2, second, s3.
     */
    public static StringBuilder lineWithTwoValues(String s1, Object first, String s2, Object second, String s3) {
        // Values go through StringBuilder.append, e.g. "w=", 1.5f, " v=", true, "" gives "w=1.5
        // v=true".
        StringBuilder sb = new StringBuilder(s1);
        sb.append(first);
        sb.append(s2);
        sb.append(second);
        sb.append(s3);
        return sb;
    }

    /**
     * Warning log of a message followed by the error.
     */
    public static void logWarning(String msg, String tag, Throwable e) {
        // Only e's toString is included, with no stack trace.
        LogUtils.w(tag, msg + e);
    }

    /**
     * Debug log of a message followed by a value.
     */
    public static void logDebug(String msg, Object value, String tag) {
        LogUtils.d(tag, msg + value);
    }
}
