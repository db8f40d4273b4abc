/*
 * Mirrors the bracket space main switch from system settings into mState, reading it at init and
 * again on each content change. The switch counts as open only when the stored value is exactly 1.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy

class BracketSpaceSwitchObserver : OplusAbstractObserver() {

    override fun getKey(): String = "bracket_space_main_switch"

    override fun getUri(context: Context): Uri = AbstractObserver.toSystemUri().apply(getKey())

    override fun onChange(selfChange: Boolean) {
        val context = this.context ?: return
        // mState is stored and logged before super.onChange runs, so the base call comes after the
        // new value is in place.
        mState = CommonSettingsValueProxy.getBracketSpaceMainSwitchState(
            context,
        )
        ConfigLogUtils.logStateChange(mState, "onChange: mState = ", LOG_TAG)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        return CommonSettingsValueProxy.getBracketSpaceMainSwitchState(context)
    }

    fun isBracketSpaceSwitchOpen(): Boolean = mState == 1
}
