/*
 * Holds the swipe-up mistouch prevention value from a secure setting in mState. Both initState and
 * onChange read it through NavigationSettingsValueProxy, and onChange forwards selfChange to the
 * superclass only after the new value is stored.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class SwipeUpGestureMistouchPreventionObserver : OplusAbstractObserver() {
    override fun getKey(): String = "gesture_mistouch_prevention_enable"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int =
        NavigationSettingsValueProxy.getSwipeUpGestureMistouchPreventionEnable(context)

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        context?.apply {
            // mState is updated before super.onChange runs, so the superclass sees the new value.
            mState = NavigationSettingsValueProxy.getSwipeUpGestureMistouchPreventionEnable(this)
            super.onChange(selfChange)
        }
    }
}
