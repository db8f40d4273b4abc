/*
 * Caches the navigation bar combination type from a secure setting in mState and rereads it on
 * each change.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class VirtualKeyCombinationTypeObserver : OplusAbstractObserver() {
    override fun getKey(): String = "settings_navigation_bar_combination"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int = NavigationSettingsValueProxy.getVirtualKeyCombinationType(context)

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        context?.apply {
            mState = NavigationSettingsValueProxy.getVirtualKeyCombinationType(this)
            // The superclass receives isRecentLeftOfHome of the new state in place of the incoming
            // selfChange, so its argument carries that layout result rather than the origin of the
            // change.
            super.onChange(NavigationSettingsValueProxy.isRecentLeftOfHome(mState))
        }
    }
}
