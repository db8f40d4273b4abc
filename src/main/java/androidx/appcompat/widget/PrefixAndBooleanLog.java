/*
 * Prefixes a value's string form, and hands LogUtils.d a message ending in "true" or "false".
 */
package androidx.appcompat.widget;

import com.oplus.basecommon.log.LogUtils;

public class PrefixAndBooleanLog {
    public static String withPrefix(Object value, String prefix) {
        return prefix + value;
    }

    public static void logBoolean(String msg, String tag, boolean value) {
        LogUtils.d(tag, msg + value);
    }
}
