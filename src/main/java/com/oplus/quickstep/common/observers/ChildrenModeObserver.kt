/*
 * Keeps the CHILD_MODE flag of the shared SpecialSceneHelper in step with the global
 * children_mode_on setting. initState and onChange both route through onStateChange, which reads
 * the value, sets or clears the flag and returns the value that becomes mState.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.net.Uri
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper.SpecialScene

class ChildrenModeObserver : OplusAbstractObserver() {
    override fun onChange(selfChange: Boolean) {
        // The new state is stored without a call to super.onChange.
        val context = this.context ?: return
        mState = onStateChange(context)
    }

    override fun initState(context: Context): Int = onStateChange(context)

    override fun getKey(): String = "children_mode_on"

    override fun getUri(context: Context): Uri = AbstractObserver.toGlobalUri().apply(getKey())

    // Reads the child mode setting and syncs the CHILD_MODE scene flag with it
    private fun onStateChange(context: Context): Int {
        return CommonSettingsValueProxy.getChildModeState(context).also {
            if (isInChildMode(it)) {
                LogUtils.d(LOG_TAG, "changeState -> add flag ChildrenModeObserver")
                SpecialSceneHelper.INSTANCE.get()
                    .addFlag(SpecialScene.CHILD_MODE)
            } else {
                // Because the flag is removed only if present, any value other than 1 ends with
                // CHILD_MODE absent; for example, 0 or -1 both clear it.
                if (SpecialSceneHelper.INSTANCE.get()
                        .hasFlag(SpecialScene.CHILD_MODE)
                ) {
                    LogUtils.d(LOG_TAG, "changeState -> remove flag ChildrenModeObserver")
                    SpecialSceneHelper.INSTANCE.get()
                        .removeFlag(SpecialScene.CHILD_MODE)
                }
            }
        }
    }

    /**
     * Tests a raw state passed in rather than mState; only exactly 1 counts as child mode, and 2
     * does not.
     */
    fun isInChildMode(state: Int): Boolean {
        return state == 1
    }
}
