/*
 * Logs a debug line whose tag is the caller's tag behind a shared prefix, so all flexible
 * animation lines can be filtered together.
 */
package com.android.quickstep.util.animation

import com.oplus.basecommon.log.LogUtils

/**
 * Log lines of the flexible window animations, printed at debug level.
 */
object FLogUtils {
    private const val PREFIX = "FlexibleAnim-"

    @JvmStatic
    fun p(tag: String, msg: String) {
        LogUtils.d(PREFIX + tag, msg)
    }
}
