/*
 * Tracks a global setting keyed by getKey and keeps its integer value in mState. initState
 * supplies the starting value, and onChange rereads it, logs it and forwards the change to the
 * superclass handler.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class SpeechAssistCuiObserver : OplusAbstractObserver() {
    override fun getKey(): String = "oplus.speechassist.main.type"

    /**
     * Returns the cached value without reading the setting, so it is only as fresh as the last
     * initState or onChange.
     */
    fun getSpeechAssistCuiSupportType(): Int = mState

    override fun getUri(context: Context): Uri = AbstractObserver.toGlobalUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int = NavigationSettingsValueProxy.getSpeechAssistCuiSupport(context)

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        // With a null context the change is dropped: mState keeps its old value and super.onChange
        // is not reached.
        context?.apply {
            mState = NavigationSettingsValueProxy.getSpeechAssistCuiSupport(this)
            ConfigLogUtils.logValue(mState,"onChange: mState = ", TAG)
            super.onChange(selfChange)
        }
    }

    companion object {
        private const val TAG = "SpeechAssistCuiObserver"
    }
}
