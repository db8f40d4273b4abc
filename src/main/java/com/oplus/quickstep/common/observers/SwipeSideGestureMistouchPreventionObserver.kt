/*
 * Mirrors a secure setting into mState. initState reads it through NavigationSettingsValueProxy,
 * and each content change rereads the same value before forwarding the original selfChange to the
 * superclass handler.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class SwipeSideGestureMistouchPreventionObserver : OplusAbstractObserver() {
    override fun getKey(): String = "gesture_mistouch_prevention_side_enable"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int =
        NavigationSettingsValueProxy.getSwipeSideGestureMistouchPreventionEnable(context)

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        // With a null context nothing is refreshed and the superclass is not notified.
        context?.apply {
            mState = NavigationSettingsValueProxy.getSwipeSideGestureMistouchPreventionEnable(this)
            super.onChange(selfChange)
        }
    }
}
