/*
 * Holds the value of the secure oplus_home_handle_wake_up_ocr_enable setting in mState. initState
 * reads it once through NavigationSettingsValueProxy, and each onChange rereads it, logs it and
 * then calls the base onChange.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class CuiOcrWakeUpEnableObserver : OplusAbstractObserver() {

    override fun getKey(): String = "oplus_home_handle_wake_up_ocr_enable"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey())

    override fun onChange(selfChange: Boolean) {
        // Without a context the change is skipped and the cached value stays.
        val context = this.context ?: return
        mState = NavigationSettingsValueProxy.getCuiOcrWakeUpEnable(
            context,
        )
        ConfigLogUtils.logStateChange(mState, "onChange: mState = ", TAG)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int =
        NavigationSettingsValueProxy.getCuiOcrWakeUpEnable(context)

    /**
     * Hands back the raw integer unchanged.
     */
    fun getOcrWakeUpEnable(): Int = mState

    companion object {
        private const val TAG = "CuiOcrWakeUpEnableObserver"
    }
}
