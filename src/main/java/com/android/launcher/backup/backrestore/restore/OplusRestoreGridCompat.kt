/*
 * Maps a backed-up launcher grid size onto a grid the current device supports, and reshapes widget
 * and card spans so they fit that grid during restore or after an OTA update.
 * getDrawerAndStandardGridForCompatRestore expands the old grid through
 * getExpandGridForCompatOS12AndRestore and adjusts rows for bottom search. When the result is
 * still unsupported, it falls back to the current default layout. Every span path runs through
 * getWidgetOrCardSpanInfo, which asks isNeedUpdateWidgetOrCardSpan which axes should follow the
 * new grid and then clamps the spans. Thin wrappers write the result into three different item
 * types and log only when debug logging is enabled; the object keeps no state of its own.
 */
package com.android.launcher.backup.backrestore.restore

import android.content.ComponentName
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.backup.util.DatabaseLoaderCursor
import com.android.launcher.bottomsearch.BottomSearchCompat
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.model.OplusUnionGridCompatHelper
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.widget.rus.WidgetOptimizeDisableManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import kotlin.Triple
import kotlin.jvm.JvmStatic

object OplusRestoreGridCompat {

    private const val TAG = "BR-Launcher_OplusRestoreGridCompat"

    @JvmStatic
    fun getDrawerAndStandardGridForCompatRestore(
        cellCountXOS8: Int,
        cellCountYOS8: Int
    ): IntArray {
        // The launcher activity may not exist yet, so it can be null; context then falls back to
        // the application context, but the null launcher is still passed on to
        // getCurrentHaveWordsLayoutCellXY below.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        val expandGridXY = getExpandGridForCompatOS12AndRestore(cellCountXOS8, cellCountYOS8)
        val context = launcher ?: LauncherApplication.getAppContext()
        // Rows are adjusted for bottom search before the support check, so the check at
        // isSupportLayout sees the adjusted row count rather than the expanded one.
        if (BottomSearchCompat.needChangeLayoutRow(context)) {
            expandGridXY[1] = if (BottomSearchManager.isBottomSearchEnabled(context)) {
                BottomSearchCompat.getCompatLayoutRow(expandGridXY[0], expandGridXY[1])
            } else {
                BottomSearchCompat.getRevertLayoutRow(expandGridXY[0], expandGridXY[1])
            }
        }
        val isSupportLayout = UiConfig.isSupportLayout(expandGridXY[0], expandGridXY[1])
        val curDefaultLayout =
            UiConfig.getCurDrawerAndStandardLayoutSettings(LauncherApplication.getAppContext())
        // The row correction of the default layout only happens on non-tablet devices; on tablets
        // an unsupported grid falls back to curDefaultLayout exactly as UiConfig returned it.
        if (!isSupportLayout && !AppFeatureUtils.isTablet()) {
            val isWordlessModeActive = WordlessDesktopHelper.isOpened
            // Each supported layout pair carries a column count and two row counts; outside
            // wordless mode the second row count is matched against the current rows, in wordless
            // mode the first is matched and replaced by the second, and the first match ends the
            // loop.
            for (pair in UiConfig.getSupportLayout()) {
                if (!isWordlessModeActive && pair.first == curDefaultLayout[0]
                    && pair.second.second == curDefaultLayout[1]
                ) {
                    val haveWordsLayoutCellXY =
                        WordlessDesktopHelper.getCurrentHaveWordsLayoutCellXY(launcher)
                    // Only a positive row count from the helper replaces the default, so a zero or
                    // negative answer keeps the current rows.
                    if (haveWordsLayoutCellXY.second.toInt() > 0) {
                        curDefaultLayout[1] = haveWordsLayoutCellXY.second.toInt()
                    }
                    break
                }
                if (isWordlessModeActive && pair.first == curDefaultLayout[0]
                    && pair.second.first == curDefaultLayout[1]
                ) {
                    curDefaultLayout[1] = pair.second.second.toInt()
                    break
                }
            }
        }
        // Both axes come from the same source, so an expanded column count is never paired with a
        // default row count.
        val resultX = if (isSupportLayout) expandGridXY[0] else curDefaultLayout[0]
        val resultY = if (isSupportLayout) expandGridXY[1] else curDefaultLayout[1]
        LogUtils.d(
            TAG,
            "getDrawerAndStandardGridForCompatRestore " + resultX + ", " + resultY
        )
        return intArrayOf(resultX, resultY)
    }

    @JvmStatic
    fun getExpandGridForCompatOS12AndRestore(cellCountXOS8: Int, cellCountYOS8: Int): IntArray {
        // Converts the old grid into its OS12 drawer-and-standard equivalent; the result exposes x
        // and y fields.
        var position = OplusUnionGridCompatHelper.getDrawerAndStandardGridForCompatOS12(
            cellCountXOS8,
            cellCountYOS8
        )
        val isSupportDrawerAndStandardLayout = UiConfig.isSupportLayout(position.x, position.y)
        if (!isSupportDrawerAndStandardLayout) {
            // Expansion is only attempted when the OS12 mapping is unsupported; the expanded grid
            // is not re-checked here, which is why getDrawerAndStandardGridForCompatRestore checks
            // support again.
            position = UiConfig.getExpandedXYForRestore(position.x, position.y)
        }
        LogUtils.d(
            TAG,
            "getExpandGridForCompatOS12AndRestore from " + cellCountXOS8 + ", " +
                    cellCountYOS8 + " to " + position
                    + "; isSupportLayout: " + isSupportDrawerAndStandardLayout
        )
        return intArrayOf(position.x, position.y)
    }


    /**
     * Computes new spans without touching any item, returning whether the column and row spans
     * should follow the target grid plus the resulting span pair.
     */
    @JvmStatic
    fun getWidgetOrCardSpanInfo(
        originalSpanX: Int, originalSpanY: Int,
        originalCellX: Int, originalCellY: Int,
        targetCellX: Int, targetCellY: Int,
        itemType: Int, cardType: Int, provider: String?,
    ): Triple<Boolean, Boolean, Pair<Int, Int>> {
        var tempSpanX: Int
        var tempSpanY: Int
        val needUpdateSpanPair = isNeedUpdateWidgetOrCardSpan(
            originalSpanX, originalSpanY,
            originalCellX, originalCellY,
            targetCellX, targetCellY
        )
        tempSpanX = originalSpanX
        tempSpanY = originalSpanY
        // On fixed-span layouts the target grid is ignored and spans are capped at 4 per item
        // type; here isNeedUpdateWidgetOrCardSpan has already reported both axes as needing an
        // update.
        if (LauncherCardUtil.isFixedSpanXYByLayout(targetCellX, targetCellY)) {
            when (itemType) {
                5 -> {
                    // Without layout switching on rotation, only the width is capped, and only for
                    // widgets WidgetOptimizeDisableManager reports as available; a 5x5 widget
                    // stays 4x5 here but becomes 4x4 in the other branch.
                    if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                        val isAvailableWidget = WidgetOptimizeDisableManager.getInstance().isAvailableWidget(
                            provider?.let {
                                // A null provider sends null to the availability check instead of
                                // a parsed component.
                                ComponentName.unflattenFromString(provider)
                            }
                        )
                        if (isAvailableWidget && tempSpanX > 4) {
                            tempSpanX = 4
                        }
                    } else {
                        if (tempSpanX > 4) {
                            tempSpanX = 4
                        }
                        if (tempSpanY > 4) {
                            tempSpanY = 4
                        }
                    }
                }
                100 -> {
                    // A null card config leaves both spans exactly as they were backed up.
                    val cardConfigInfo = CardManager.getInstance().getCardConfigInfo(cardType)
                    if (cardConfigInfo != null) {
                        // Card size 2 always becomes 4x2 and size 3 always 4x4, whatever the
                        // original span; other sizes are only capped at 4.
                        if (cardConfigInfo.size == 2) {
                            tempSpanX = 4
                            tempSpanY = 2
                        } else if (cardConfigInfo.size == 3) {
                            tempSpanX = 4
                            tempSpanY = 4
                        } else {
                            if (tempSpanX > 4) {
                                tempSpanX = 4
                            }
                            if (tempSpanY > 4) {
                                tempSpanY = 4
                            }
                        }
                    }
                }
            }
        } else {
            // Example on a phone, grid 4x6 to 5x7, widget spanning 4x2: spanX equals the old
            // column count and the grids differ, so X is flagged and becomes 5, while Y is never
            // flagged on phones and stays 2.
            if (needUpdateSpanPair.first) {
                tempSpanX = targetCellX
            }
            if (needUpdateSpanPair.second) {
                tempSpanY = targetCellY
            }
            // The final clamp keeps spans inside the target grid even when no axis was flagged, so
            // a 6-wide span moving into 5 columns becomes 5.
            if (tempSpanX > targetCellX) {
                tempSpanX = targetCellX
            }
            if (tempSpanY > targetCellY) {
                tempSpanY = targetCellY
            }
        }
        return Triple(
            needUpdateSpanPair.first,
            needUpdateSpanPair.second,
            Pair(tempSpanX, tempSpanY)
        )
    }

    @JvmStatic
    private fun isNeedUpdateWidgetOrCardSpan(
        originalSpanX: Int, originalSpanY: Int, originalCellX: Int,
        originalCellY: Int, targetCellX: Int, targetCellY: Int
    ): Pair<Boolean, Boolean> {
        if (LauncherCardUtil.isFixedSpanXYByLayout(targetCellX, targetCellY)) {
            // Reporting both axes as changed makes the min-span path set both minimum spans to the
            // target grid.
            return Pair(true, true)
        }
        val isLargeDisplayDevice = ScreenUtils.isLargeDisplayDevice()
        val isNeedUpdateSpanX =
            if (isLargeDisplayDevice) {
                // Large displays also flag a span wider than the target grid, but the flag stays
                // false when the old and new column counts are equal, leaving the overflow to the
                // clamp in getWidgetOrCardSpanInfo.
                if (originalSpanX == originalCellX || originalSpanX > targetCellX) {
                    isOriginalCellNotEqualsTarget(originalCellX, targetCellX)
                } else {
                    false
                }
            } else {
                if (originalSpanX == originalCellX) {
                    isOriginalCellNotEqualsTarget(originalCellX, targetCellX)
                } else {
                    false
                }
            }
        // The row span is only adjusted on large display devices
        val isNeedUpdateSpanY =
            if (isLargeDisplayDevice) {
                if (originalSpanY == originalCellY || originalSpanY > targetCellY) {
                    isOriginalCellNotEqualsTarget(originalCellY, targetCellY)
                } else {
                    false
                }
            } else {
                false
            }
        return Pair(isNeedUpdateSpanX, isNeedUpdateSpanY)
    }

    @JvmStatic
    fun isOriginalCellNotEqualsTarget(originalCell: Int, targetCell: Int): Boolean {
        return originalCell != targetCell
    }

    /**
     * Writes the computed spans into a LauncherAppWidgetInfo and, by default, also keeps its
     * minimum spans inside the target grid.
     */
    @JvmStatic
    private fun updateWidgetOrCardSpanAndMinSpanInfo(
        widgetOrCardInfo: LauncherAppWidgetInfo,
        originalCellX: Int,
        originalCellY: Int,
        targetCellX: Int,
        targetCellY: Int,
        shouldUpdateMinSpan: Boolean = true
    ): Boolean {
        val spanInfo = getWidgetOrCardSpanInfo(
            widgetOrCardInfo.spanX, widgetOrCardInfo.spanY,
            originalCellX, originalCellY,
            targetCellX, targetCellY,
            widgetOrCardInfo.itemType, widgetOrCardInfo.mCardType,
            widgetOrCardInfo.providerName?.flattenToString()
        )
        widgetOrCardInfo.setSpanXY(spanInfo.third.first, spanInfo.third.second)
        // A flagged axis makes the minimum span equal the full target dimension, e.g. minSpanX
        // becomes 5 on a 5-column grid.
        if (spanInfo.first && shouldUpdateMinSpan) {
            widgetOrCardInfo.minSpanX = targetCellX
        }
        if (spanInfo.second && shouldUpdateMinSpan) {
            widgetOrCardInfo.minSpanY = targetCellY
        }
        // Minimum spans larger than the grid are capped, e.g. minSpanY 8 on a 7-row grid becomes
        // 7; smaller values are kept.
        if (shouldUpdateMinSpan) {
            widgetOrCardInfo.minSpanX =
                if (widgetOrCardInfo.minSpanX <= targetCellX) widgetOrCardInfo.minSpanX else targetCellX
            widgetOrCardInfo.minSpanY =
                if (widgetOrCardInfo.minSpanY <= targetCellY) widgetOrCardInfo.minSpanY else targetCellY
        }
        // True means an axis was flagged, even when the stored spans ended up unchanged.
        return spanInfo.first || spanInfo.second
    }

    @JvmStatic
    fun updateWidgetOrCardSpanForRestore(
        widgetOrCardInfo: DatabaseLoaderCursor.DatabaseItemInfo,
        originalCellX: Int,
        originalCellY: Int,
        targetCellX: Int,
        targetCellY: Int,
    ): Boolean {
        // Spans are captured before the update only so the debug log can show before and after
        // values.
        val originalSpanX = widgetOrCardInfo.mSpanX
        val originalSpanY = widgetOrCardInfo.mSpanY
        val result = updateWidgetOrCardSpanInfo(
            widgetOrCardInfo,
            originalCellX, originalCellY,
            targetCellX,
            targetCellY
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "updateWidgetOrCardSpanForRestore " + result +
                        ", finalOriginalSpan:" + widgetOrCardInfo.mSpanX + ", " + widgetOrCardInfo.mSpanY +
                        ", originalSpan:" + originalSpanX + ", " + originalSpanY +
                        ";  targetCell:" + targetCellX + ", " + targetCellY +
                        ", originalCell:" + originalCellX + ", " + originalCellY
            )
        }
        return result
    }

    @JvmStatic
    private fun updateWidgetOrCardSpanInfo(
        widgetOrCardInfo: DatabaseLoaderCursor.DatabaseItemInfo,
        originalCellX: Int, originalCellY: Int, targetCellX: Int, targetCellY: Int,
    ): Boolean {
        val spanInfo = getWidgetOrCardSpanInfo(
            widgetOrCardInfo.mSpanX, widgetOrCardInfo.mSpanY,
            originalCellX, originalCellY,
            targetCellX, targetCellY,
            widgetOrCardInfo.mItemType, widgetOrCardInfo.mCardType,
            widgetOrCardInfo.mAppWidgetProvider,
        )
        widgetOrCardInfo.mSpanX = spanInfo.third.first
        widgetOrCardInfo.mSpanY = spanInfo.third.second
        return spanInfo.first || spanInfo.second
    }

    @JvmStatic
    fun updateWidgetSpanAndMinSpanForOta(
        widgetInfo: LauncherAppWidgetInfo,
        originalCellX: Int,
        originalCellY: Int,
        targetCellX: Int,
        targetCellY: Int
    ): Boolean {
        val originalSpanX = widgetInfo.spanX
        val originalSpanY = widgetInfo.spanY
        // Minimum spans are saved before the update solely for the debug log.
        val originalMinSpanX = widgetInfo.minSpanX
        val originalMinSpanY = widgetInfo.minSpanY
        val result = updateWidgetOrCardSpanAndMinSpanInfo(
            widgetInfo,
            originalCellX, originalCellY,
            targetCellX,
            targetCellY,
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "updateWidgetSpanAndMinSpanForOta " + result +
                        ", finalOriginalSpan:" + widgetInfo.spanX + ", " + widgetInfo.spanY +
                        ", originalSpan:" + originalSpanX + ", " + originalSpanY +
                        ", finalOriginalMinSpan: " + widgetInfo.minSpanX + ", " + widgetInfo.minSpanY +
                        ", originalMinSpan:" + originalMinSpanX + ", " + originalMinSpanY +
                        ";  targetCell:" + targetCellX + ", " + targetCellY +
                        ", originalCell:" + originalCellX + ", " + originalCellY
            )
        }
        return result
    }

    @JvmStatic
    private fun updateWidgetOrCardSpanInfo(
        widgetOrCardInfo: BackupRestoreContract.BackupItemInfo,
        originalCellX: Int, originalCellY: Int, targetCellX: Int, targetCellY: Int,
    ): Boolean {
        val spanInfo = getWidgetOrCardSpanInfo(
            widgetOrCardInfo.spanX, widgetOrCardInfo.spanY,
            originalCellX, originalCellY,
            targetCellX, targetCellY,
            widgetOrCardInfo.itemType, widgetOrCardInfo.cardType,
            widgetOrCardInfo.appWidgetProvider,
        )
        widgetOrCardInfo.setSpanX(spanInfo.third.first)
        widgetOrCardInfo.setSpanY(spanInfo.third.second)
        return spanInfo.first || spanInfo.second
    }

    @JvmStatic
    fun updateWidgetOrCardSpanForRestore(
        widgetOrCardInfo: BackupRestoreContract.BackupItemInfo,
        backupCellX: Int, backupCellY: Int,
    ): Boolean {
        val originalSpanX = widgetOrCardInfo.spanX
        val originalSpanY = widgetOrCardInfo.spanY
        // For a backup taken on a 4x6 grid, targetCellXY holds whatever grid this device resolves
        // for 4x6, and that pair becomes the target for the span update.
        val targetCellXY =
            getDrawerAndStandardGridForCompatRestore(backupCellX, backupCellY)
        val result = updateWidgetOrCardSpanInfo(
            widgetOrCardInfo,
            backupCellX,
            backupCellY,
            targetCellXY[0],
            targetCellXY[1]
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "updateWidgetOrCardSpanForRestore " + result +
                        ", finalOriginalSpan:" + widgetOrCardInfo.spanX + ", " + widgetOrCardInfo.spanY +
                        ", originalSpan:" + originalSpanX + ", " + originalSpanY +
                        ";  targetCell:" + targetCellXY[0] + ", " + targetCellXY[1] +
                        ", originalCell:" + backupCellX + ", " + backupCellY
            )
        }
        return result
    }
}
