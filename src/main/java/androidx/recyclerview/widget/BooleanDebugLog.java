/*
 * Appends "true" or "false" to the caller's builder, leaving it changed, then hands its whole text
 * to LogUtils.d.
 */
package androidx.recyclerview.widget;

import com.oplus.basecommon.log.LogUtils;

/**
 * Debug log of the builder's text followed by the value.
 */
public class BooleanDebugLog {
    public static void log(String tag, StringBuilder sb, boolean value) {
        sb.append(value);
        LogUtils.d(tag, sb.toString());
    }
}
