/*
 * Caches a global device-state setting in mState, read by initState and reread on each change,
 * then logged and forwarded to the superclass. isInHalfOpen turns the cached value into a boolean.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogger
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy

class SystemDeviceObserver : OplusAbstractObserver() {
    override fun getKey(): String = "oplus_system_device_state"

    override fun getUri(context: Context): Uri = AbstractObserver.toGlobalUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int = CommonSettingsValueProxy.getOplusSystemDeviceState(context)

    /**
     * True only when the cached value equals 2. It reads no setting, so it reflects the last
     * initState or onChange.
     */
    fun isInHalfOpen(): Boolean = mState == 2

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        context?.apply {
            mState = CommonSettingsValueProxy.getOplusSystemDeviceState(this)
            ConfigLogger.logState("onChange: mState = ",mState,"TaskView",LOG_TAG)
            super.onChange(selfChange)
        }
    }
}
