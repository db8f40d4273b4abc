/*
 * Logs msg then t at error level; either may be null.
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils

object ThrowableLogHelper {
    @JvmStatic fun logError(msg: String?, tag: String, t: Any?) = LogUtils.e(tag, msg + t)
}
