package com.android.launcher.pageindicators.decorate

import com.oplus.basecommon.log.LogUtils

// The DebugApi interface itself is Java (DebugApi.java), so implementers can override getTag()
// while callers read it as the properties tag and module.

/**
 * Inline with a lambda so the message string is only built when debug logging is on.
 */
inline fun DebugApi.logD(block: () -> String) {
    if (LogUtils.isLoggableDebug()) {
        LogUtils.d(getModule(), getTag(), block())
    }
}
