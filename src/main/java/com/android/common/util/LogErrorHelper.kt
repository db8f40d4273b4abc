/*
 * Logs msg then the throwable's text at error level; a null on either side prints as "null".
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils

object LogErrorHelper {
    @JvmStatic fun logError(msg: String?, tag: String, t: Throwable?) = LogUtils.e(tag, msg + t)
}
