/*
 * Debug-log helpers over LogUtils; the builder variants append the value to the caller's builder,
 * leaving it changed, before logging its whole text.
 */
package androidx.fragment.app;

import com.oplus.basecommon.log.LogUtils;

/**
 * Debug log helpers of a message followed by a value.
 */
public class ValueDebugLogs {
    public static void logFloat(String msg, float value, String tag) {
        LogUtils.d(tag, msg + value);
    }

    public static void logBuilder(StringBuilder sb, Object value, String tag) {
        sb.append(value);
        LogUtils.d(tag, sb.toString());
    }

    /**
     * Debug log under a module tag and a tag.
     */
    public static void logBuilderInModule(StringBuilder sb, Object value, String moduleTag, String tag) {
        sb.append(value);
        // Uses the three-argument LogUtils.d with the module tag first.
        LogUtils.d(moduleTag, tag, sb.toString());
    }
}
