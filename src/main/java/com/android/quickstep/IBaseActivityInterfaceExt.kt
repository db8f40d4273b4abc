/*
 * Hook that takes a source task size scale and returns the scale to use.
 */
package com.android.quickstep

import com.android.launcher3.DeviceProfile

interface IBaseActivityInterfaceExt {

    fun updateTaskSizeScale(
        srcScale: Float,
        dp: DeviceProfile,
        isPortraitRecentLayout: Boolean
    ): Float

}
