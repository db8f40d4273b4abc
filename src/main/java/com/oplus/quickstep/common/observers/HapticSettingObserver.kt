/*
 * Tracks the system-table haptic feedback setting, Settings.System.HAPTIC_FEEDBACK_ENABLED, and
 * keeps the raw value in mState. Changes re-read it through NavigationSettingsValueProxy and
 * forward the enabled check to the base class in place of selfChange. isSystemHapticEnable applies
 * the same check to the cached value.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import android.provider.Settings
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class HapticSettingObserver : OplusAbstractObserver() {

    override fun getKey(): String = Settings.System.HAPTIC_FEEDBACK_ENABLED

    override fun getUri(context: Context): Uri {
        val system = AbstractObserver.toSystemUri()
        return system.apply(getKey())
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getSystemHapticState(context)
    }

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getSystemHapticState(context)
        super.onChange(NavigationSettingsValueProxy.isSystemHapticEnable(mState))
    }

    fun isSystemHapticEnable(): Boolean {
        return NavigationSettingsValueProxy.isSystemHapticEnable(mState)
    }
}
