/*
 * Picks the recent-task size scale on fold screens according to the fold state.
 */
package com.android.quickstep

import com.android.common.util.ScreenUtils
import com.android.launcher3.DeviceProfile

class BaseActivityInterfaceExtFoldScreenImpl : BaseActivityInterfaceExtOplusImpl() {

    private companion object {
        private const val TASK_SIZE_SCALE = 0.5f
    }

    override fun updateTaskSizeScale(
        srcScale: Float,
        dp: DeviceProfile,
        isPortraitRecentLayout: Boolean
    ): Float {
        // Folded uses the superclass rule. Expanded gives 0.5 outside multi-window and srcScale
        // inside it, and any other state keeps srcScale; for example, srcScale 0.8 in multi-window
        // stays 0.8.
        return if (ScreenUtils.isFoldScreenFolded()) {
            super.updateTaskSizeScale(srcScale, dp, isPortraitRecentLayout)
        } else if (ScreenUtils.isFoldScreenExpanded()) {
            if (!dp.config().isMultiWindowMode) {
                TASK_SIZE_SCALE
            } else {
                srcScale
            }
        } else {
            srcScale
        }
    }
}
