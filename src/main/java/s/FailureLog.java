/*
 * Writes an error line made of the message followed directly by the value, with no separator
 * between them.
 */
package s;

import com.oplus.basecommon.log.LogUtils;

/** Logs a failure message with the error (or value) it concerns, under the caller's tag. */
public class FailureLog {
    public static void log(String msg, Object value, String tag) {
        LogUtils.e(tag, msg + value);
    }
}
