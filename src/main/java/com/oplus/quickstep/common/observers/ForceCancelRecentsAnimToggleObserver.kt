/*
 * Reflects the global force_cancel_recents_anim_state setting into mState at init and on each
 * change. The new value is logged before the base observer is notified.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy

class ForceCancelRecentsAnimToggleObserver : OplusAbstractObserver() {

    override fun getKey(): String = "force_cancel_recents_anim_state"

    override fun getUri(context: Context): Uri = AbstractObserver.toGlobalUri().apply(getKey())

    override fun onChange(selfChange: Boolean) {
        val context = this.context ?: return
        mState = CommonSettingsValueProxy.getForceCancelRecentsAnimState(context)
        ConfigLogUtils.logStateChange(mState, "ForceCancelRecentsAnimToggle-onChange: mState = ", LOG_TAG)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        return CommonSettingsValueProxy.getForceCancelRecentsAnimState(context)
    }

    /**
     * Only a stored value of exactly 1 counts as open; 0 or any other number reads as closed.
     */
    fun isForceCancelRecentsAnimFunctionOpen(): Boolean = mState == 1
}
