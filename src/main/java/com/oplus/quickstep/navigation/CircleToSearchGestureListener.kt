/*
 * Logs each change of the circle-to-search gesture setting under the navigation controller's tag
 * and takes no other action.
 */
package com.oplus.quickstep.navigation

import com.android.common.config.DebugLog2
import com.oplus.quickstep.common.IObserverListener

class CircleToSearchGestureListener : IObserverListener {
    override fun onChange(isEnable: Boolean) {
        DebugLog2.logChange(
            "--->notifyModeChange mCircleToSearchGestureListener isEnable:",
            TAG,
            isEnable
        )
    }

    companion object {
        private const val TAG = "NavigationController"
    }
}
