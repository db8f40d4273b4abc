/*
 * Appends a suffix to the caller's builder and logs the whole text at debug level.
 */
package textlog;

import com.oplus.basecommon.log.LogUtils;

/** Debug logs of a message the caller built, with its last piece appended. */
public final class MessageLogHelper {
    private MessageLogHelper() {
    }

    /**
     * The append changes the caller's builder, so the suffix stays in it after the call.
     */
    public static void appendAndLog(String suffix, String tag, StringBuilder builder) {
        LogUtils.d(tag, builder.append(suffix).toString());
    }
}
