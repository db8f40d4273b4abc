/*
 * Caches the navigation button direction setting from the secure table in mState. Both
 * isVirtualKeyDirectionAtLeft and onChange interpret it with isNavButtonsAtLeft.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class VirtualKeyDirectionTypeObserver : OplusAbstractObserver() {
    override fun getKey(): String = "navigation_buttons_switch_direct"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int = NavigationSettingsValueProxy.getNavButtonsSwitchDirect(context)

    /**
     * Reads only the cached value, so it lags until onChange has run.
     */
    fun isVirtualKeyDirectionAtLeft(): Boolean = NavigationSettingsValueProxy.isNavButtonsAtLeft(mState)

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        context?.apply {
            mState = NavigationSettingsValueProxy.getNavButtonsSwitchDirect(this)
            // The superclass gets the at-left result for the new state instead of selfChange.
            super.onChange(NavigationSettingsValueProxy.isNavButtonsAtLeft(mState))
        }
    }
}
