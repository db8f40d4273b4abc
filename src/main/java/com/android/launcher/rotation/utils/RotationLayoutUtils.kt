/*
 * Works out home-screen grid column and row counts when the launcher rotates, using the first
 * CellLayout in the workspace, a cached pair of counts from the layout settings, and the rotation
 * flags of ScreenRotationHelper. Orientation is coded as an Int: 0 keeps the stored count order
 * and 1 swaps it. The getCountXYByOrientation overloads turn a screen orientation into expected
 * counts. getTargetCountXY and updateCellLayoutGridSizeIfNeeded build on them: the first predicts
 * the grid after a rotation, and the second resizes a CellLayout whose counts no longer match.
 * updateDeviceProfileColumnRows writes the settings into the device profile.
 */
package com.android.launcher.rotation.utils

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogger
import com.android.launcher.UiConfig
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusCellLayout
import com.oplus.basecommon.log.LogUtils

object RotationLayoutUtils {
    const val ASPECT_RATIO_THRESHOLD = 0.68f
    /**
     * Cached (countX, countY) from the layout settings, where (0, 0) means not yet loaded.
     */
    private var mCurrentLayoutXY: Pair<Int, Int> = Pair(0, 0)

    private val currentLayoutXY: Pair<Int, Int>
        get() {
            // The cache is used only when both counts are positive. If the settings give a zero
            // count, they are read again on every access.
            if (mCurrentLayoutXY.first > 0 && mCurrentLayoutXY.second > 0) {
                return mCurrentLayoutXY
            }
            val context = LauncherApplication.getAppContext()
            val layoutCountXY = UiConfig.getCurrentLayoutSettings(context)
            val countX = layoutCountXY[0]
            val countY = layoutCountXY[1]
            mCurrentLayoutXY = Pair(countX, countY)
            return mCurrentLayoutXY
        }

    /**
     * Orientation values: 0 = horizontal, 1 = vertical, -1 = no CellLayout found.
     */
    @JvmStatic
    fun getDefaultLayoutOrientation(launcher: Launcher, isHorizontalScreen: Boolean): Int {
        // Starts at -1 and stays there if no CellLayout child is found or the workspace is null.
        var rotationBeforeLayout = -1
        val workspace = launcher.workspace
        if (workspace != null) {
            for (i in 0 until workspace.childCount) {
                val view = workspace.getChildAt(i)
                if (view is CellLayout) {
                    val cellLayout = view
                    // Only the first CellLayout child is checked. A square grid such as 5x5 counts
                    // as vertical (1), because only countX > countY gives 0.
                    rotationBeforeLayout = if (cellLayout.countX > cellLayout.countY) {
                        0
                    } else {
                        1
                    }
                    break
                }
            }
        }
        // Example: a 6x4 first page gives 0, so the result is 0. With no CellLayout and
        // isHorizontalScreen true, the result is 1. With no CellLayout and a vertical screen, the
        // result is 0.
        val defaultLayout = if (rotationBeforeLayout == 1
            || rotationBeforeLayout == -1 && isHorizontalScreen) {
            1
        } else {
            0
        }
        if (LogUtils.isLoggableDebug()) {
            val layoutName = getLayoutName(rotationBeforeLayout)
            val defaultLayoutName = getLayoutName(defaultLayout)
            LogUtils.toFile("LauncherRotation",
                "RotationSwitchHandler#getDefaultLayoutOrientation" +
                        ", rotationBeforeLayoutOrientation=$layoutName" +
                        ", rotationBeforeLayout=$rotationBeforeLayout" +
                        ", defaultLayout=$defaultLayoutName")
        }
        return defaultLayout
    }

    @JvmStatic
    fun getLayoutName(orientation: Int): String {
        // Any value other than 0, including -1, is named "vertical".
        return if (orientation == 0) {
            "horizontal"
        } else "vertical"
    }

    /**
     * 根据CellLayout获取相反的CountXY
     *
     * @param cellLayout CellLayout
     * @return 获取与layout相反的CountXY
     */
    @JvmStatic
    fun getAnotherCountXYByCellLayout(cellLayout: OplusCellLayout): Pair<Int, Int> {
        // Swaps the counts, so a 6x4 layout gives (4, 6).
        return Pair((cellLayout as CellLayout).countY, cellLayout.countX)
    }

    /**
     * 根据CellLayout获取屏幕的CountXY
     *
     * @param cellLayout CellLayout
     * @return 获取layout的CountXY
     */
    @JvmStatic
    fun getCountXYByCellLayout(cellLayout: OplusCellLayout): Pair<Int, Int> {
        return Pair((cellLayout as CellLayout).countX, cellLayout.countY)
    }

    @JvmStatic
    fun getCountXYByOrientation(isHorizontalScreen: Boolean): Pair<Int, Int> {
        // A horizontal screen maps to orientation 0, which keeps the stored order. A vertical
        // screen maps to 1, which swaps it.
        return getCountXYByOrientation(if (isHorizontalScreen) 0
        else 1)
    }

    @JvmStatic
    fun getCountXYByOrientation(orientation: Int): Pair<Int, Int> {
        val layoutCountX: Int
        val layoutCountY: Int
        // Only orientation 1 swaps the counts; any other value, -1 included, keeps them. Example:
        // cached (6, 4) with orientation 1 gives (4, 6).
        val layoutCountXY = currentLayoutXY
        if (orientation == 1) {
            layoutCountX = layoutCountXY.second
            layoutCountY = layoutCountXY.first
        } else {
            layoutCountX = layoutCountXY.first
            layoutCountY = layoutCountXY.second
        }
        return Pair(layoutCountX, layoutCountY)
    }

    @JvmStatic
    fun getTargetCountXY(isHorizontalScreen: Boolean): Pair<Int, Int> {
        val cellLayout = RotationViewUtils.getFirstPageCellLayout()
        // The type check is needed for the OplusCellLayout parameter. If no suitable first page
        // exists, the counts are taken from the settings for the opposite orientation, which also
        // predicts the post-rotation grid.
        return if (cellLayout != null && cellLayout is OplusCellLayout) {
            getAnotherCountXYByCellLayout(
                cellLayout)
        } else {
            getCountXYByOrientation(!isHorizontalScreen)
        }
    }

    @JvmStatic
    fun isLayoutMatchRotation(launcher: Launcher, isHorizontalScreen: Boolean,
                              isVerticalScreen: Boolean): Boolean {
        val workspace = launcher.workspace
        var isMatch = false
        var layoutCountX = -1
        var layoutCountY = -1
        if (workspace != null) {
            for (i in 0 until workspace.childCount) {
                val view = workspace.getChildAt(i)
                if (view is CellLayout) {
                    layoutCountX = view.countX
                    layoutCountY = view.countY
                    // A square grid never matches. No workspace or no CellLayout also gives false,
                    // and the log then shows -1 for both counts.
                    if (layoutCountX > layoutCountY && isHorizontalScreen
                        || layoutCountX < layoutCountY && isVerticalScreen
                    ) {
                        isMatch = true
                    }
                    break
                }
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.toFile("LauncherRotation", "RotationLayoutUtils#isLayoutMatchRotation" +
                " isMatch=" + isMatch +
                ", layoutCountX=" + layoutCountX +
                ", layoutCountY=" + layoutCountY +
                ", isHorizontalScreen=" + isHorizontalScreen +
                ", isVerticalScreen=" + isVerticalScreen)
        }
        return isMatch
    }

    @JvmStatic
    val isNeedExchangeLayoutXYForTablet: Boolean
        get() {
            // True only when layout switching on rotation is supported and the screen is currently
            // vertical.
            return ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()
                    && ScreenRotationHelper.getInstance().isVerticalScreen
        }


    @JvmStatic
    fun updateCellLayoutGridCellSize(launcher: Launcher, cellLayout: CellLayout,
                                     cellCountX: Int, cellCountY: Int) {
        // Returns without change if there is no device profile or no cell size. Layouts that are
        // not OplusCellLayout are ignored.
        val dp = launcher.deviceProfile ?: return
        val pair = dp.cellLayout()?.getCellSize(cellCountX, cellCountY) ?: return
        (cellLayout as? OplusCellLayout)?.setGridCellSize(cellCountX, cellCountY, pair.x * cellCountX,
            pair.y * cellCountY)
    }

    /**
     * Updates the CellLayout grid cell size when the countXY of the current orientation
     * differs from the old countXY.
     *
     * @param logMsg     log message prefix
     * @param cellLayout CellLayout
     * @param oldCountX oldCountX
     * @param oldCountY oldCountY
     */
    @JvmStatic
    fun updateCellLayoutGridSizeIfNeeded(logMsg: String?, cellLayout: CellLayout?, oldCountX: Int,
                                         oldCountY: Int) {
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            return
        }
        if (cellLayout !is OplusCellLayout) {
            return
        }
        // Requires a created Launcher activity, because updateCellLayoutGridCellSize reads its
        // device profile.
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher? ?: return
        val isHorizontalScreen = ScreenRotationHelper.getInstance().isHorizontalScreen
        val layoutXY = getCountXYByOrientation(isHorizontalScreen)
        val newCountX = layoutXY.first
        val newCountY = layoutXY.second
        // Resizes only when the old counts differ from those expected for the current screen.
        // Example: cached (6, 4) on a horizontal screen expects (6, 4), so old counts (4, 6)
        // trigger a resize.
        if (!(oldCountX != newCountX || oldCountY != newCountY)) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("LauncherRotation", logMsg + "" +
                ", CellLayout's countXY is Changed, oldCountX/Y=" + oldCountX + "/" + oldCountY +
                ", newCountX/Y=" + newCountX + "/" + newCountY +
                ", isHorizontalScreen=" + isHorizontalScreen)
        }
        updateCellLayoutGridCellSize(launcher, cellLayout, newCountX, newCountY)
    }

    /**
     * 更新DeviceProfile中columns和rows
     */
    @JvmStatic
    fun updateDeviceProfileColumnRows(context: Context?) {
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            return
        }
        if (context == null) {
            return
        }
        // Reads the settings directly instead of going through the cached currentLayoutXY.
        val layoutCountXY = UiConfig.getCurrentLayoutSettings(context)
        val app = LauncherAppState.getInstance(context)
        val idp = app.invariantDeviceProfile
        idp?.setColumnsAndRows(layoutCountXY[0], layoutCountXY[1])
        // Logs the values read back from the profile after the update.
        ConfigLogger.log(idp.numColumns, idp.numRows,
            "RotationLayoutUtils#updateDeviceProfileColumnRows countX=", ", countY=", "LauncherRotation")
    }
}
