/*
 * Declares the hooks a launcher widget provider info calls to check minimum resize sizes, clamp
 * minimum spans to the grid, and fill a cell size Point before it is used.
 */
package com.android.launcher3.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.graphics.Point
import com.android.launcher3.DeviceProfile
import com.android.launcher3.InvariantDeviceProfile

interface ILauncherAppWidgetProviderInfoExt {
    fun checkMinResizeWidthHeightIsValid(providerInfo: AppWidgetProviderInfo)
    fun initSpans(
        info: LauncherAppWidgetProviderInfo,
        idp: InvariantDeviceProfile
    )
    fun initSpansBeforeGetCellSize(result: Point, context: Context, deviceProfile: DeviceProfile?, spanX: Int, spanY: Int, componentName: ComponentName?)
}
