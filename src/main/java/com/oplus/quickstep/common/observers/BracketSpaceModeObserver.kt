/*
 * Tracks the bracket space mode value from system settings and reports mode on only when it equals
 * 1. initState supplies the first value; onChange rereads it through CommonSettingsValueProxy,
 * logs it and then hands off to the base observer.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy

class BracketSpaceModeObserver : OplusAbstractObserver() {
    override fun getKey(): String = "bracket_mode_settings"

    override fun getUri(context: Context): Uri = AbstractObserver.toSystemUri().apply(getKey())

    override fun onChange(selfChange: Boolean) {
        // With no context held, the change is dropped and mState keeps its old value.
        val context = this.context ?: return
        mState = CommonSettingsValueProxy.getBracketSpaceModeState(context)
        ConfigLogUtils.logStateChange(mState, "onChange: mState = ", LOG_TAG)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        return CommonSettingsValueProxy.getBracketSpaceModeState(context)
    }

    fun isInBracketSpaceMode(): Boolean = mState == 1
}
