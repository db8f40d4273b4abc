/*
 * Reads two system properties. The first API level is read once when the object is initialized and
 * is 0 when unset. ro.oplus.rsa is read lazily on the first isPepDevice call, and the result is
 * true only when its value contains "tier3".
 */
package com.oplus.basecommon.util

import android.os.SystemProperties
import android.text.TextUtils

object SystemPropertiesHelper {
    private const val TAG = "SystemPropertiesHelper"
    private const val FIRST_API_LEVEL = "ro.product.first_api_level"
    private var mFirstApiLevel = SystemProperties.getInt(FIRST_API_LEVEL, 0)

    private val mIsPepDevice by lazy {
        SystemProperties.get("ro.oplus.rsa", "").let {
            if (TextUtils.isEmpty(it)) {
                false
            } else {
                it.contains("tier3")
            }
        }
    }

    @JvmStatic
    fun getFirstApiLevel(): Int {
        return mFirstApiLevel
    }

    fun isPepDevice(): Boolean = mIsPepDevice
}
