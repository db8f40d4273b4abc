package com.android.launcher.pageindicators.decorate

import com.oplus.basecommon.log.LogUtils

interface DebugApi {
    fun getModule(): String? = null

    fun getTag(): String
}

/**
 * Inline with a lambda so the message string is only built when debug logging is on.
 */
inline fun DebugApi.logD(block: () -> String) {
    if (LogUtils.isLoggableDebug()) {
        LogUtils.d(getModule(), getTag(), block())
    }
}
