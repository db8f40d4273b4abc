/*
 * Provides the large-display variant of the widget provider extension. It keeps the parent's span
 * clamping, but it gets the cell size from CellLayoutHelper rather than from the device profile's
 * cell layout.
 */
package com.android.launcher3.widget

import android.content.ComponentName
import android.content.Context
import android.graphics.Point
import com.android.launcher.CellLayoutHelper
import com.android.launcher3.DeviceProfile
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.widget.rus.WidgetOptimizeDisableManager

class LauncherAppWidgetProviderInfoExtLargeDeviceImpl : LauncherAppWidgetProviderInfoExtOplusImpl() {
    override fun initSpans(info: LauncherAppWidgetProviderInfo, idp: InvariantDeviceProfile) {
        // avoid widget with a min span larger than the grid
        info.apply {
            // Clamps each minimum span to the grid. For example, minSpanX 6 on a 4-column grid
            // becomes 4, while 3 stays 3.
            minSpanX = if (minSpanX > idp.numColumns) idp.numColumns else minSpanX
            minSpanY = if (minSpanY > idp.numRows) idp.numRows else minSpanY
        }
        // mHost must have been set by createExtWith before this call, or the !! throws.
        mHost!!.wrapper.setIsMinSizeFulfilled(true)
        // avoid widget with a min span larger than the grid
        info.apply {
            minSpanX = if (minSpanX > idp.numColumns) idp.numColumns else minSpanX
            minSpanY = if (minSpanY > idp.numRows) idp.numRows else minSpanY
        }
    }

    override fun initSpansBeforeGetCellSize(
        result: Point,
        context: Context,
        deviceProfile: DeviceProfile?,
        spanX: Int,
        spanY: Int,
        componentName: ComponentName?
    ) {
        // Without a device profile, result keeps its previous value.
        if (deviceProfile == null) {
            return
        }
        // All three checks must pass to use the fixed 4 by 6 grid; otherwise the helper's default
        // cell size is used.
        if (deviceProfile.config().isNewCellSize &&
            WidgetOptimizeDisableManager.getInstance()
                .isAvailableWidget(mHost?.component) && WidgetAlignUtils.isAvailableWidgetSpan(
                spanX, spanY, componentName
            )
        ) {
            result.set(CellLayoutHelper.getLargeDeviceCellSize(context, deviceProfile, 4, 6))
        } else {
            result.set(CellLayoutHelper.getLargeDeviceCellSize(context, deviceProfile))
        }
    }
}
