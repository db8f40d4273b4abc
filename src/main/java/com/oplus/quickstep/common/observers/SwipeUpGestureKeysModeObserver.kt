/*
 * Keeps the gesture keys mode, read from a secure setting, in mState. initState sets it first,
 * each content change rereads it, and then the original selfChange is forwarded to the superclass.
 */
package com.oplus.quickstep.common.observers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class SwipeUpGestureKeysModeObserver : OplusAbstractObserver() {
    override fun getKey(): String = "settings_gesture_keys_mode"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey()) as Uri

    override fun initState(context: Context): Int = NavigationSettingsValueProxy.getSwipeUpGestureKeysMode(context)

    @SuppressLint("MissingSuperCall")
    override fun onChange(selfChange: Boolean) {
        // The whole block is skipped while context is null.
        context?.apply {
            mState = NavigationSettingsValueProxy.getSwipeUpGestureKeysMode(this)
            super.onChange(selfChange)
        }
    }
}
