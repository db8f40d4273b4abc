/*
 * Applies the corner-assistant setting to the gesture flag of the three-button navigation mode,
 * then logs it. The enum entry is shared, so the change is seen wherever THREE_BUTTONS is used.
 */
package com.oplus.quickstep.navigation

import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.IObserverListener

class VirtualKeyCornerAssistantListener : IObserverListener {
    override fun onChange(isAssistantEnable: Boolean) {
        DisplayController.NavigationMode.THREE_BUTTONS.setGestures(isAssistantEnable)
        LogUtils.d(
            TAG,
            "--->notifyModeChange mVirtualKeyCornerAssistantListener isAssistantEnable:$isAssistantEnable"
        )
    }

    companion object {
        private const val TAG = "NavigationController"
    }
}
