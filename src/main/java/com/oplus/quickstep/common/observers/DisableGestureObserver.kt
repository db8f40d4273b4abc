/*
 * Watches the secure disable_gestures setting, caching its integer in mState, and answers whether
 * gestures are disabled by masking that value.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

class DisableGestureObserver : OplusAbstractObserver() {

    override fun getKey(): String = "disable_gestures"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey())

    override fun onChange(selfChange: Boolean) {
        val context = this.context ?: return
        mState = NavigationSettingsValueProxy.getDisableGesture(
            context,
        )
        ConfigLogUtils.logStateChange(mState, "disable gesture state change to ", LOG_TAG)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int =
        NavigationSettingsValueProxy.getDisableGesture(context)

    /**
     * Any set bit inside mask 0b111001 counts. State 8 gives 8 and 57 = 8, so gestures are
     * disabled; state 2 or 4 gives 0, so they are not.
     */
    fun isGestureDisabled(): Boolean = (mState and 0b111001) != 0
}
