/*
 * Mutable holder for a load rectangle, screen flag and device profile passed to initIconSize.
 */
package com.android.launcher3.anim.floatingdrawable

import android.graphics.RectF
import com.android.launcher3.DeviceProfile

data class LoadSurfaceSizeParams(
    var notFullScreenAnim: Boolean = false,
    var loadSize: RectF = RectF(),
    var deviceProfile: DeviceProfile
)
