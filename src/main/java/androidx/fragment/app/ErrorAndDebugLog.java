/*
 * Log helpers over LogUtils; the two logDebug overloads differ in whether the caller passes a
 * prefix string or a builder already started.
 */
package androidx.fragment.app;

import com.oplus.basecommon.log.LogUtils;

/**
 * Log helpers.
 */
public class ErrorAndDebugLog {
    /**
     * Error log of a message followed by the error.
     */
    public static void logError(String msg, String tag, Throwable e) {
        // Only the error's toString is logged, not its stack trace.
        LogUtils.e(tag, msg + e);
    }

    /**
     * Debug log of the builder's text followed by the value.
     */
    public static void logDebug(StringBuilder sb, Object value, String tag) {
        // The caller's builder keeps the appended value after logging.
        sb.append(value);
        LogUtils.d(tag, sb.toString());
    }

    /**
     * Debug log of a message followed by the value.
     */
    public static void logDebug(String msg, Object value, String tag) {
        LogUtils.d(tag, msg + value);
    }
}
