/*
 * Tracks the secure setting oplus_gesture_region_reduce_width in mState, read through
 * NavigationSettingsValueProxy at registration and again on each change. Each new value is logged
 * before the base class is notified. getWidth decodes the width from the high bits of that packed
 * value.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class GestureRegionWidthObserver : OplusAbstractObserver() {
    private companion object {
        private const val TAG: String = "GestureRegionWidthObserver"
        private const val SHR_12: Int = 12
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun initState(context: Context): Int {
        ConfigLogUtils.logValue(mState, "initState width: ", TAG)
        return NavigationSettingsValueProxy.getGestureRegionWidth(context)
    }

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getGestureRegionWidth(context!!)
        ConfigLogUtils.logValue(mState, "onChange width: ", TAG)
        super.onChange(selfChange)
    }

    override fun getKey(): String {
        return "oplus_gesture_region_reduce_width"
    }

    // The width is kept in the bits above bit 12 of the setting value.
    fun getWidth(): Int {
        // Example: an mState of 0x5003 shifts to 5, any value below 0x1000 gives 0, and the
        // unloaded -1 shifts arithmetically to -1.
        val width = mState shr SHR_12
        if (LogUtils.isLoggableDebug()) {
            ConfigLogUtils.logValue(width, "width: ", TAG)
        }
        return width
    }
}
