/*
 * Keeps the FOCUS_MODE flag on the shared SpecialSceneHelper aligned with the secure
 * focusmode_switch setting. initState and onChange both call onStateChange, which reads and logs
 * the value, adds or removes the flag, and returns the value that becomes mState.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.android.common.config.ConfigLogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper.SpecialScene

class FocusModeObserver : OplusAbstractObserver() {

    override fun onChange(selfChange: Boolean) {
        // The new state is stored without a call to super.onChange.
        val context = this.context ?: return
        mState = onStateChange(context)
    }

    override fun initState(context: Context): Int = onStateChange(context)

    override fun getKey(): String = "focusmode_switch"

    override fun getUri(context: Context): Uri = AbstractObserver.toSecureUri().apply(getKey())

    private fun inFocusMode(state: Int) = state == 1

    // Reads the focus mode setting and syncs the FOCUS_MODE scene flag with it
    private fun onStateChange(context: Context): Int {
        return CommonSettingsValueProxy.getFocusModeState(context).also {
            ConfigLogUtils.logStateChange(it, "onStateChange: state = ", LOG_TAG)
            if (inFocusMode(it)) {
                SpecialSceneHelper.INSTANCE.get().addFlag(SpecialScene.FOCUS_MODE)
            } else {
                // Removal is guarded by hasFlag, so a value other than 1 only changes the helper
                // when the flag is set. For example, 0 after 1 clears the flag, while 0 after 0
                // does nothing.
                if (SpecialSceneHelper.INSTANCE.get()
                        .hasFlag(SpecialScene.FOCUS_MODE)
                ) {
                    SpecialSceneHelper.INSTANCE.get().removeFlag(SpecialScene.FOCUS_MODE)
                }
            }
        }
    }
}
