/*
 * Fixes the task size scale at 0.5 on tablets, ignoring every input, including the portrait
 * stack-layout rule.
 */
package com.android.quickstep

import com.android.launcher3.DeviceProfile

class BaseActivityInterfaceExtTabletImpl : BaseActivityInterfaceExtOplusImpl() {

    override fun updateTaskSizeScale(
        srcScale: Float,
        dp: DeviceProfile,
        isPortraitRecentLayout: Boolean
    ): Float {
        return 0.5f
    }
}
