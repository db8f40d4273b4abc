/*
 * On an expanded fold screen outside multi-window, reorients the task dimension in place so that
 * the larger value is in x.
 */
package com.android.quickstep

import android.graphics.PointF
import com.android.common.util.ScreenUtils
import com.android.launcher3.DeviceProfile
import kotlin.jvm.JvmStatic

object BaseActivityInterfaceExtPlugin {

    @JvmStatic
    fun updateTaskDimension(out: PointF, dp: DeviceProfile) {
        if (ScreenUtils.isFoldScreenExpanded()) {
            val minSize = out.x
            val maxSize = out.y
            // For example, (800, 1200) becomes (1200, 800). Equal values, or an x that is already
            // larger, stay unchanged.
            if (maxSize > minSize && !dp.config().isMultiWindowMode) {
                out.x = maxSize
                out.y = minSize
            }
        }
    }
}
