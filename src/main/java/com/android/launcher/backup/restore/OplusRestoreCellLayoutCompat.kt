/*
 * Maps a backed-up grid size and widget spans onto a grid this device supports during restore.
 * getCompatibleCellForCompatOS12AndRestore is the base step: it widens a 2-column grid to 3 and,
 * if UiConfig rejects the result, takes the row count UiConfig offers. The drawer/standard variant
 * and the support check build on that step, and the variant falls back to the current settings
 * when the result is still unsupported. The widget methods reset spans that were left at their
 * backed-up size and then clamp every span to the target. Simple mode reads its grid from the
 * first matching backup model and defaults to 3x4.
 */
package com.android.launcher.backup.restore

import com.android.common.LauncherApplication
import com.android.common.debug.LogUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.UiConfig
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.mode.LauncherMode
import com.android.launcher3.model.data.LauncherAppWidgetInfo

import java.util.Arrays

object OplusRestoreCellLayoutCompat {
    private const val TAG = "BR-Launcher_OplusRestoreCellLayoutCompat"

    @JvmStatic
    fun getCompatibleCellForCompatOS12AndRestore(
        restoreCellX: Int, restoreCellY: Int
    ): IntArray {
        var compatCellX = restoreCellX
        val cells = intArrayOf(restoreCellX, restoreCellY)
        // A two-column layout is restored as three columns
        if (restoreCellX == 2) {
            compatCellX = 3
        }

        val isSupportLayout: Boolean = UiConfig.isSupportLayout(
            compatCellX, restoreCellY
        )
        // Rows change only when the widened grid is rejected, and only the row from
        // canExpandedYForRestore is used; its column is ignored. Example: (2, 5) becomes columns
        // 3; if 3x5 is unsupported and [3, 6] comes back, the result is [3, 6].
        if (!isSupportLayout) {
            val maxCellY: IntArray = UiConfig.canExpandedYForRestore(compatCellX, restoreCellY)
            if (maxCellY[1] != restoreCellY) {
                cells[1] = maxCellY[1]
            }
        }
        // Written even when unchanged, so the returned array always carries compatCellX.
        cells[0] = compatCellX
        LogUtils.d(
            TAG,
            "getCompatibleCellForCompatOS12AndRestore from $restoreCellX, $restoreCellY to ${cells[0]}, ${cells[1]}; isSupportLayout: $isSupportLayout")
        return cells
    }

    @JvmStatic
    fun getDrawerAndStandardCompatibleCellForRestore(
        restoreCellX: Int, restoreCellY: Int
    ): IntArray {
        val cells: IntArray = getCompatibleCellForCompatOS12AndRestore(restoreCellX, restoreCellY)
        // Rechecked because the expanded row may itself be unsupported; in that case both values
        // come from the current drawer/standard settings, not just one of them.
        val isSupportLayout: Boolean = UiConfig.isSupportLayout(cells[0], cells[1])
        val curDefaultLayoutSettings: IntArray =
            UiConfig.getCurDrawerAndStandardLayoutSettingsForRestore(
                LauncherApplication.getAppContext())
        var cellX = curDefaultLayoutSettings[0]
        var cellY = curDefaultLayoutSettings[1]
        if (isSupportLayout) {
            cellX = cells[0]
            cellY = cells[1]
        }
        LogUtils.d(
            TAG,
            "getDrawerAndStandardCompatibleCellForRestore $cellX, $cellY")
        return intArrayOf(cellX, cellY)
    }

    @JvmStatic
    fun getSimpleCompatibleCellForRestore(
        restoreDataList: List<BackupDataModel>, restoreMode: LauncherMode
    ): IntArray {
        // Returned unchanged when the mode is not Simple or when no Simple model carries a layout
        // parameter.
        val cells = intArrayOf(3, 4)
        if (restoreMode == LauncherMode.Simple) {
            val iterator: Iterator<*> = restoreDataList.iterator()
            while (iterator.hasNext()) {
                val model = iterator.next() as BackupDataModel
                // The first Simple-mode model with a non-null parameter wins; any later ones are
                // skipped by the break.
                if (model.mode == LauncherMode.Simple) {
                    val parameter: BackupRestoreContract.ModeLayoutParameter? = model.modeLayoutParameter
                    if (parameter != null) {
                        cells[0] = parameter.mCellXCount
                        cells[1] = parameter.mCellYCount
                        LogUtils.d(
                            TAG,
                            "getSimpleCompatibleCellForRestore ${Arrays.toString(cells)}")
                        break
                    }
                }
            }
        }
        return cells
    }

    @JvmStatic
    fun isLayoutSupportInLocalForCompatOtaAndRestore(cellX: Int, cellY: Int): Boolean {
        // Support is judged on the adjusted grid, so a 2-column value is tested as 3 columns.
        val cells: IntArray = getCompatibleCellForCompatOS12AndRestore(cellX, cellY)
        return UiConfig.isSupportLayout(cells[0], cells[1])
    }

    @JvmStatic
    fun updateWidgetSpanInfoForOtaCompat(
        widgetInfo: LauncherAppWidgetInfo, restoreSpanX: Int, restoreSpanY: Int, targetSpanX: Int, targetSpanY: Int
    ): Boolean {
        var hasModify = false
        if (LogUtils.isLogOpen()) {
            LogUtils.d(
                TAG,
                "updateWidgetSpanInfoForOtaCompat target: $targetSpanX, $targetSpanY; original: $restoreSpanX, $restoreSpanY; span: ${widgetInfo.spanX}, ${widgetInfo.spanY}")
        }
        // On large displays each axis is reset to the target only when the backed-up size differs
        // from the target and the span either still equals the backed-up size or exceeds the
        // target. Example: restore 4, target 3: span 4 becomes 3, span 5 becomes 3, span 2 is
        // kept.
        if (ScreenUtils.isLargeDisplayDevice()) {
            if (widgetInfo.spanX != restoreSpanX && widgetInfo.spanX <= targetSpanX || restoreSpanX == targetSpanX) {
                // do nothing
            } else {
                widgetInfo.spanX = targetSpanX
                widgetInfo.minSpanX = targetSpanX
                hasModify = true
            }
            if (widgetInfo.spanY != restoreSpanY && widgetInfo.spanY <= targetSpanY || restoreSpanY == targetSpanY) {
                // do nothing
            } else {
                widgetInfo.spanY = targetSpanY
                widgetInfo.minSpanY = targetSpanY
                hasModify = true
            }
        } else {
            // Other devices adjust only X, and only when spanX still equals restoreSpanX and that
            // differs from targetSpanX; Y is left to the clamp below.
            if (widgetInfo.spanX != restoreSpanX || restoreSpanX == targetSpanX) {
                // do nothing
            } else {
                widgetInfo.spanX = targetSpanX
                widgetInfo.minSpanX = targetSpanX
                hasModify = true
            }
        }
        // Clamp applied on every path so neither minSpan nor span exceeds the target; clamping
        // alone does not set hasModify, so the return value reports only the resets above.
        widgetInfo.minSpanX = if (widgetInfo.minSpanX > targetSpanX) targetSpanX else widgetInfo.minSpanX
        widgetInfo.minSpanY = if (widgetInfo.minSpanY > targetSpanY) targetSpanY else widgetInfo.minSpanY
        widgetInfo.spanX = if (widgetInfo.spanX > targetSpanX) targetSpanX else widgetInfo.spanX
        widgetInfo.spanY = if (widgetInfo.spanY > targetSpanY) targetSpanY else widgetInfo.spanY
        return hasModify
    }

    @JvmStatic
    fun updateWidgetSpanInfoForRestore(
        widgetInfo: BackupRestoreContract.BackupItemInfo, restoreSpanX: Int, restoreSpanY: Int
    ): Boolean {
        var hasModify = false
        // The backed-up spans go through the grid adjustment as if they were a grid size, so a
        // value of 2 becomes a target of 3, and an unsupported pair falls back to the current
        // layout settings.
        val compatCells = getDrawerAndStandardCompatibleCellForRestore(restoreSpanX, restoreSpanY)
        if (LogUtils.isLogOpen()) {
            LogUtils.d(
                TAG,
                "updateWidgetSpanInfoForRestore compatible: ${compatCells[0]}, ${compatCells[1]}; backup: $restoreSpanX, $restoreSpanY; span: ${widgetInfo.spanX}, ${widgetInfo.spanY}")
        }
        // Same reset rules as updateWidgetSpanInfoForOtaCompat, but this item type has no minSpan
        // fields to update.
        if (ScreenUtils.isLargeDisplayDevice()) {
            if (widgetInfo.spanX != restoreSpanX && widgetInfo.spanX <= compatCells[0] || restoreSpanX == compatCells[0]) {
                // do nothing
            } else {
                widgetInfo.spanX = compatCells[0]
                hasModify = true
            }
            if (widgetInfo.spanY != restoreSpanY && widgetInfo.spanY <= compatCells[1] || restoreSpanY == compatCells[1]) {
                // do nothing
            } else {
                widgetInfo.spanY = compatCells[1]
                hasModify = true
            }
        } else {
            if (widgetInfo.spanX != restoreSpanX || restoreSpanX == compatCells[0]) {
                // do nothing
            } else {
                widgetInfo.spanX = compatCells[0]
                hasModify = true
            }
        }
        // Final clamp to the compatible cells; like the reset rules, it does not count toward
        // hasModify.
        widgetInfo.spanX = if (widgetInfo.spanX > compatCells[0]) compatCells[0] else widgetInfo.spanX
        widgetInfo.spanY = if (widgetInfo.spanY > compatCells[1]) compatCells[1] else widgetInfo.spanY
        return hasModify
    }
}
