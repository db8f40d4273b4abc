/*
 * Logs each change of the haptic setting under the navigation controller's tag and does nothing
 * else with the value.
 */
package com.oplus.quickstep.navigation

import com.android.common.config.DebugLog2
import com.oplus.quickstep.common.IObserverListener

class HapticSettingListener : IObserverListener {
    override fun onChange(isEnable: Boolean) {
        DebugLog2.logChange(
            "--->notifyModeChange mHapticSettingListener isEnable:",
            TAG,
            isEnable
        )
    }

    companion object {
        private const val TAG = "NavigationController"
    }
}
