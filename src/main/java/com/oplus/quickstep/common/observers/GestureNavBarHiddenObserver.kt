/*
 * Watches the secure setting gesture_side_hide_bar_prevention_enable and keeps the side gesture
 * bar type, read through NavigationSettingsValueProxy, in mState. Registration loads the value
 * through initState. Each change re-reads it, stores it before notifying the base class, and logs
 * it, so isNavbarHidden reflects the latest read.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogger
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class GestureNavBarHiddenObserver : OplusAbstractObserver() {
    private companion object {
        private const val TAG = "GestureNavBarHiddenObserver"
    }

    override fun getUri(context: Context): Uri {
        val secure = AbstractObserver.toSecureUri()
        return secure.apply(getKey())
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getSwipeSideGestureBarType(context)
    }

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        val type = NavigationSettingsValueProxy.getSwipeSideGestureBarType(context!!)
        mState = type
        // The hidden flag, not the incoming selfChange, is what gets passed on to super.onChange.
        val isHidden = NavigationSettingsValueProxy.isNavStashedHandlerHidden(type)
        super.onChange(isHidden)
        ConfigLogger.logValue(" onChange mState = ", mState, "", TAG)
    }

    override fun getKey(): String {
        return "gesture_side_hide_bar_prevention_enable"
    }

    fun isNavbarHidden(): Boolean {
        return mState == 1
    }
}
