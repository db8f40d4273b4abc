/*
 * Extends IActivityInterface with two calculations that write into a caller-supplied outRect: the
 * overview grid bounds from a device profile, and one task's bounds, which also take a context and
 * an orientation handler.
 */
package com.oplus.quickstep.layout.grid

import android.content.Context
import android.graphics.Rect
import com.android.launcher3.DeviceProfile
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.BaseActivityInterface
import com.oplus.quickstep.layout.IActivityInterface

interface IGridActivityInterface : IActivityInterface {
    fun calculateGridSize(
        src: BaseActivityInterface<*, *>,
        dp: DeviceProfile,
        outRect: Rect
    )

    fun calculateGridTaskSize(
        src: BaseActivityInterface<*, *>,
        context: Context,
        dp: DeviceProfile,
        outRect: Rect,
        orientedState: PagedOrientationHandler
    )

}
