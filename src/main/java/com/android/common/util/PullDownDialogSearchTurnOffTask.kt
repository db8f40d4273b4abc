/*
 * Re-initialises the pull-down dialog in two places: the launcher's pull-down detect controller,
 * and a StatusBarTouchController among the drag layer's active controllers. Because
 * getInstanceNoCreate is used, nothing runs when no app state exists.
 */
package com.android.common.util

import com.android.launcher3.LauncherAppState
import com.android.launcher3.uioverrides.touchcontrollers.StatusBarTouchController

object PullDownDialogSearchTurnOffTask : Runnable {
    override fun run() {
        LauncherAppState.getInstanceNoCreate()?.model?.launcher?.pullDownDetectController?.initPullDownDialog()
        LauncherAppState.getInstanceNoCreate()?.model?.launcher?.dragLayer?.activeControllers?.let {
            for (touchController in it) {
                if (touchController is StatusBarTouchController) {
                    touchController.initPullDownDialog()
                    // Only the first StatusBarTouchController found is re-initialised.
                    break
                }
            }
        }
    }
}
