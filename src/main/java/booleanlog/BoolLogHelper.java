/*
 * Appends the flag to the caller's builder in place, then debug-logs the builder's full text under
 * the tag.
 */
package booleanlog;

import com.oplus.basecommon.log.LogUtils;

/** Debug logs of a message the caller built, with a flag appended. */
public final class BoolLogHelper {
    private BoolLogHelper() {
    }

    public static void appendAndLog(StringBuilder builder, boolean value, String tag) {
        LogUtils.d(tag, builder.append(value).toString());
    }
}
