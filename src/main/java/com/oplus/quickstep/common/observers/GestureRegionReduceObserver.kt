/*
 * Tracks the secure setting oplus_gesture_region_reduce_enable as a bit field in mState. initState
 * loads it on registration, and every change re-reads it before the base class is notified.
 * isEnable tests one bit of that field.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class GestureRegionReduceObserver : OplusAbstractObserver() {
    private companion object {
        private const val TAG: String = "GestureRegionReduceObserver"
        private const val VALUE_BIT: Int = 0x02
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getGestureRegionReduceEnable(context)
    }

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getGestureRegionReduceEnable(context!!)
        super.onChange(selfChange)
    }

    override fun getKey(): String {
        return "oplus_gesture_region_reduce_enable"
    }

    /**
     * Returns false while mState is still -1, meaning not loaded; otherwise it tests VALUE_BIT, so
     * 0x03 gives true and 0x01 gives false.
     */
    fun isEnable(): Boolean {
        val isEnable = if (mState != -1) {
            (mState and VALUE_BIT) == VALUE_BIT
        } else {
            false
        }
        // Logging is gated so the string isn't built when debug logging is off.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "enable: $isEnable, mState=$mState")
        }
        return isEnable
    }
}
