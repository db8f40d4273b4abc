package com.android.common.config

import com.oplus.basecommon.log.LogUtils

/**
 * Error logs of a message followed by one value, usually an exception's message.
 */
object ErrorLogger2 {
    @JvmStatic fun log(msg: String?, value: Any?, tag: String) = LogUtils.e(tag, msg + value)
    @JvmStatic fun logError(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun logMessage(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun logWithCallers(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun error(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun e(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
    @JvmStatic fun b(msg: String?, value: Any?, tag: String) = log(msg, value, tag)
}
