/*
 * All six names write the same LogUtils info line: the message text followed by
 * Debug.getCallers(depth).
 */
package com.android.common.util

import android.os.Debug
import com.oplus.basecommon.log.LogUtils

/**
 * Info logs of a message followed by the given number of calling methods. The callers name the
 * same log in several forms.
 */
object CallerTraceLogger {
    @JvmStatic fun logWithCaller(msg: Any?, depth: Int, tag: String) =
        LogUtils.i(tag, msg.toString() + Debug.getCallers(depth))
    @JvmStatic fun a(msg: Any?, depth: Int, tag: String) = logWithCaller(msg, depth, tag)
    @JvmStatic fun log(msg: Any?, depth: Int, tag: String) = logWithCaller(msg, depth, tag)
    @JvmStatic fun logWithCallers(msg: Any?, depth: Int, tag: String) = logWithCaller(msg, depth, tag)
    @JvmStatic fun logCallers(msg: Any?, depth: Int, tag: String) = logWithCaller(msg, depth, tag)
    @JvmStatic fun appendCallersAndLog(msg: Any?, depth: Int, tag: String) = logWithCaller(msg, depth, tag)
}
