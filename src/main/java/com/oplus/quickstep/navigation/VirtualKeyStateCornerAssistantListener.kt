/*
 * Stores the virtual-key corner-assistant state in PanoramaUtil's shared
 * assistantEnableInVirtualKey property so later readers see it, then logs the new value at info
 * level.
 */
package com.oplus.quickstep.navigation

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.IObserverListener
import com.oplus.quickstep.panorama.PanoramaUtil

class VirtualKeyStateCornerAssistantListener : IObserverListener {
    override fun onChange(isAssistantEnable: Boolean) {
        PanoramaUtil.assistantEnableInVirtualKey = isAssistantEnable
        LogUtils.i(
            TAG,
            "--->notifyModeChange mVirtualKeyStateCornerAssitantListener isAssistantEnable:$isAssistantEnable"
        )
    }

    companion object {
        private const val TAG = "NavigationController"
    }
}
