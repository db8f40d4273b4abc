/*
 * Error-level LogUtils line of msg then value; both aliases forward to log, and tag is non-null
 * for Java callers.
 */
package com.android.common.config

import com.oplus.basecommon.log.LogUtils

/**
 * Error logs of a message followed by one value or throwable.
 */
object ErrorLogger {
    @JvmStatic fun log(msg: String?, value: Any?, tag: String) = LogUtils.e(tag, msg + value)
    @JvmStatic fun logError(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun logException(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
}
