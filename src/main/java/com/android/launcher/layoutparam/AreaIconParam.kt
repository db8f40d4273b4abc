/*
 * Keeps the size and spacing config for area icons, built from the workspace cell size, the grid
 * counts and the widget scale. The config is rebuilt only when the cell width or height it was
 * built for changes. Every assignment through the property setter also refreshes the stack
 * indicator size and margin for the device profile.
 */
package com.android.launcher.layoutparam

import android.content.Context
import android.graphics.PointF
import com.android.common.config.ConfigLogger
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.stack.utils.StackIndicatorHelper
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference

class AreaIconParam(
    val config: ConfigParam,
    val cellLayout: CellLayoutParam,
    val icon: IconParam,
    val appWidgetScale: PointF,
    val inv: OplusInvariantDeviceProfile,
    val deviceProfile: DeviceProfile
) : Param(config) {
    /**
     * The initial build uses the config's row and column counts and the cell size from
     * CellLayoutParam. Rows are passed before columns.
     */
    var areaIconSizeConfig: SizeSpacingConfig = SizeSpacingConfig(
        WeakReference(config.context), deviceProfile,
        cellLayout.cellWidthPx.toFloat(), cellLayout.cellHeightPx.toFloat(), icon, config,
        config.numRows, config.numColumns, appWidgetScale
    )
        set(value) {
            // Any replacement, including the one in updateAreaWidgetConfigIfNeed, triggers the
            // indicator update below.
            field = value
            StackIndicatorHelper.updateIndicatorSizeAndMargin(
                WeakReference(config.context).get() as Context, deviceProfile)
        }
    val areaIconNamePaddingTop: Int = config.res.getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)

    /**
     * Read from the current config on each access, so it follows rebuilds.
     */
    val areaIconNameHeight: Int
        get() = areaIconSizeConfig.mTextViewHeight


    fun updateAreaWidgetConfigIfNeed(
        cellWidth: Int, cellHeight: Int,
        cellLayout: OplusCellLayout
    ) {
        // Skips the rebuild when the stored cell size already matches. Grid count changes alone do
        // not cause a rebuild.
        if (areaIconSizeConfig.mCellHeight != cellHeight ||
            areaIconSizeConfig.mCellWidth != cellWidth
        ) {
            if (LogUtils.isLoggableDebug()) {
                ConfigLogger.logColRow(
                    (cellLayout as CellLayout).countX, (cellLayout as CellLayout).countY,
                    "AreaIconParam#updateAreaWidgetConfigIfNeed: col = ", ", row = ",
                    "DeviceProfile")
            }
            // A rebuild uses the device-profile context, while the initial build used the plain
            // config context.
            val profileContext = WeakReference(config.deviceProfileContext)
            // countY and countX take the rows-then-columns positions used at construction.
            areaIconSizeConfig = SizeSpacingConfig(
                profileContext, deviceProfile, cellWidth.toFloat(),
                cellHeight.toFloat(), icon, config,
                (cellLayout as CellLayout).countY, (cellLayout as CellLayout).countX, appWidgetScale
            )
            StackIndicatorHelper.updateIndicatorSizeAndMargin(
                profileContext.get() as Context, deviceProfile)
        }

    }

}
