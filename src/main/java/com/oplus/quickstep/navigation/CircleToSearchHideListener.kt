/*
 * Reacts to changes in circle-to-search navbar hiding. When the feature option is off, changes are
 * ignored entirely; otherwise the new value is logged and the shared hide-nav-handle controller is
 * asked to re-evaluate.
 */
package com.oplus.quickstep.navigation

import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.launcher3.circlesearch.OplusHideNavHandleController
import com.oplus.quickstep.common.IObserverListener

class CircleToSearchHideListener : IObserverListener {
    override fun onChange(isEnable: Boolean) {
        if (!FeatureOption.isSupportCircleToSearchNavbarHidden()) {
            return
        }
        DebugLog2.logChange(
            "--->notifyModeChange mCircleToSearchHideListener isEnable:",
            TAG,
            isEnable
        )
        // The new value is not passed on, because the controller's onChange takes no argument.
        OplusHideNavHandleController.INSTANCE.get().onChange()
    }

    companion object {
        private const val TAG = "NavigationController"
    }
}
