/*
 * Caches the secure oplus_gesture_handle_cui_enable setting in mState. It loads the value at init,
 * then refreshes it on each change, writes a log line and delegates to the base observer.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class CuiLongPressEnableObserver : OplusAbstractObserver() {
    override fun getKey(): String = "oplus_gesture_handle_cui_enable"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey())

    override fun onChange(selfChange: Boolean) {
        val context = this.context ?: return
        mState = NavigationSettingsValueProxy.getCuiLongPressEnable(
            context,
        )
        ConfigLogUtils.logStateChange(mState, "onChange: mState = ", TAG)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int =
        NavigationSettingsValueProxy.getCuiLongPressEnable(context)

    /**
     * Returns the raw integer rather than a boolean, so callers decide which values mean enabled.
     */
    fun getCuiLongPressEnable(): Int = mState

    companion object {
        private const val TAG = "CuiLongPressEnableObserver"
    }
}
