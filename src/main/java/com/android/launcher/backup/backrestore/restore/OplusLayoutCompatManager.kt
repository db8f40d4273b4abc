/*
 * Brings the launcher's stored grid sizes into line with a target grid, either after an OTA update
 * or while restoring a backup. Grids are IntArray pairs where index 0 is columns and index 1 is
 * rows, as fed to setColumnsAndRows. Both entry points choose a target grid and pass it to
 * switchTargetModeLayoutIfNeeded. That method may first rewrite widget or card spans, then either
 * only records the new grid (when the old grid can expand to it) or moves items through
 * LauncherLayoutUtils.switchCellsLayout, and finally saves the layout through
 * LayoutSettingsHelper. unifyBackupCellsLayoutBeforeRestore works on the backup data and can
 * overwrite one mode's entry in the caller's databaseModeLayoutMap in place.
 */
package com.android.launcher.backup.backrestore.restore

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import com.android.common.debug.DebugLog2
import com.android.common.util.LauncherLayoutUtils
import com.android.common.util.LauncherModeUtil
import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher.UiConfig
import com.android.launcher.backup.util.LauncherDBUtils
import com.android.launcher.backup.util.LayoutRestoreUtils
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.card.LauncherCardUtil
import com.oplus.basecommon.log.LogUtils
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

object OplusLayoutCompatManager {
    private const val TAG = "BR-" + "Launcher_LayoutCompatManager"
    /**
     * Log prefixes that tell restore lines from OTA lines; switchTargetModeLayoutIfNeeded picks
     * one from index 1 of its flag array.
     */
    private const val LOG_SWITCH_LAYOUT_FOR_RESTORE = "onRestoring: "
    private const val LOG_SWITCH_LAYOUT_FOR_OTA = "prepare: "

    /**
     * 备份标准区与抽屉网格相同时，使用备份标准区网格；不同时，使用设备设置网格
     * When the backup standard and drawer grids are the same, use the backup
     * standard grid; otherwise use the device setting layout.
     */
    @JvmStatic
    private fun getBackupStandardAndDrawerDbGrid(
        standardDbCellXY: IntArray,
        drawerDbCellXY: IntArray,
        deviceSettingLayout: IntArray,
    ): IntArray {
        // Example: standard [5,6] and drawer [5,6] return the standard array itself, not a copy.
        // Standard [4,6] with drawer [5,6] returns deviceSettingLayout.
        return if (isBackupStandardGridEqualsDrawer(standardDbCellXY, drawerDbCellXY)) {
            standardDbCellXY
        } else {
            deviceSettingLayout
        }
    }

    /**
     * False if either array is null. Otherwise both columns and rows must match, and each array
     * must hold at least two entries or the indexing throws.
     */
    @JvmStatic
    private fun isBackupStandardGridEqualsDrawer(standardDbCellXY: IntArray?, drawerDbCellXY: IntArray?) =
        standardDbCellXY != null && drawerDbCellXY != null && standardDbCellXY[0] == drawerDbCellXY[0] &&
                standardDbCellXY[1] == drawerDbCellXY[1]

    /**
     * Stores targetCellXY as the grid for targetMode. Unless the current launcher mode is Simple,
     * it also pushes the same columns and rows into the InvariantDeviceProfile. In Simple mode the
     * mode setting is still written; only the idp update is skipped.
     */
    @JvmStatic
    private fun saveModeAndIdpLayoutToTarget(
        context: Context,
        targetMode: LauncherMode,
        targetCellXY: IntArray,
        idp: InvariantDeviceProfile,
    ) {
        // Writes to targetMode's setting, which can differ from the current mode; the Simple check
        // below looks at the current mode instead.
        AbsLauncherMode.Builder(context).mode(targetMode).build().setCurrentModeLayoutSetting(targetCellXY[0], targetCellXY[1])
        // 在非简单模式下，需要更新inv中列数和行数
        val curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode()
        if (LauncherMode.Simple == curLauncherMode) {
            if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "saveModeAndIdpLayoutToTarget update inv.numColumnsRows failed, because currentMode is:$curLauncherMode")
            return
        }

        // 非Simple模式，更新inv中列数和行数
        // update inv.numColumnsRows in other mode
        var currentCellXY: IntArray = intArrayOf(idp.getNumColumns(), idp.getNumRows())
        // setColumnsAndRows is called only when columns or rows actually differ, so an idp already
        // on the target grid is left untouched.
        if (currentCellXY[0] != targetCellXY[0] || currentCellXY[1] != targetCellXY[1]) {
            idp.setColumnsAndRows(targetCellXY[0], targetCellXY[1])
        }
    }

    /**
     * Backup-data variant. It moves targetMode's items from oldDbCellXY to targetCellXY with
     * doSFill false. On success it overwrites targetMode's entry in databaseModeLayoutMap with the
     * target grid. Unlike the overload that takes an idp, it saves nothing to mode settings or the
     * device profile. Returns false when the mode's table is missing or the move fails.
     */
    @JvmStatic
    private fun switchCellsLayout(
        context: Context,
        targetCellXY: IntArray,
        oldDbCellXY: IntArray,
        targetMode: LauncherMode,
        isFromRestoreNotCompactAndOtaCompat: BooleanArray?,
        databaseModeLayoutMap: HashMap<LauncherMode, IntArray>?,
    ): Boolean {
        var isSwitchSuccess = false

        // 该模式表不存在时，不进行切换布局逻辑，因此添加逻辑增加一次检查
        // it will do switchCellsLayout,when the table exists
        val tableExist = OplusLauncherDbUtils.isTableExist(context, LauncherModeManager.getItemContentUri(context, targetMode))
        // When the mode's item table is missing, the move is not attempted; this branch only logs
        // and returns false.
        if (tableExist) {
            isSwitchSuccess = LauncherLayoutUtils.switchCellsLayout(
                context,
                targetCellXY,
                oldDbCellXY,
                targetMode,
                false,
                isFromRestoreNotCompactAndOtaCompat
            )
            if (isSwitchSuccess) {
                // 成功后，把旧的备份数据刷新为当前的目标网格
                // after switching successfully, refresh old layout in the backup database to a new layout
                databaseModeLayoutMap?.get(targetMode)?.let {
                    // Writes into the caller's map array in place, so later reads of the map see
                    // targetCellXY. Callers holding a copyOf of the old entry keep the old values.
                    it[0] = targetCellXY[0]
                    it[1] = targetCellXY[1]
                }
            }
        } else {
            val logBeforeLayout = Arrays.toString(oldDbCellXY)
            val logAfterLayout = Arrays.toString(targetCellXY)
            LogUtils.d(
                "Backup",
                TAG,
                "switchCellsLayout $targetMode from $logBeforeLayout to $logAfterLayout failed! noTable"
            )
        }
        return isSwitchSuccess
    }

    /**
     * OTA path. It returns at once while a cloud or layout restore is flagged, or when the current
     * mode is Simple. Otherwise it picks a supported target grid and switches only the current
     * mode's stored layout to it. Any Throwable is logged and swallowed.
     */
    @JvmStatic
    fun switchCellsLayoutIfNeededForOta(appState: LauncherAppState) {
        if (RestoreStateHelper.isCloudRestore || RestoreStateHelper.isLayoutRestore) {
            return
        }

        val currentMode = LauncherModeManager.getInstance().getCurLauncherMode()
        if (LauncherMode.Simple == currentMode) return

        try {
            val context = appState.getContext()
            val mInv = appState.getInvariantDeviceProfile()
            // The device's current layout setting. Its expanded form from
            // getExpandGridForCompatOS12AndRestore is the second candidate below.
            val currentDeviceCellXY = UiConfig.getCurDrawerAndStandardLayoutSettings(context)
            val currentExpandDeviceCellXY = OplusRestoreGridCompat.getExpandGridForCompatOS12AndRestore(
                currentDeviceCellXY[0], currentDeviceCellXY[1]
            )
            val idpDeviceCellXY =
                intArrayOf(
                    mInv.getNumColumns(), mInv.getNumRows()
                )
            val defaultCellXY = UiConfig.getDefaultLayout()
            val currentDbCellXY = AbsLauncherMode.Builder(context).mode(currentMode).build().getCurrentModeLayoutSetting()
            val currentExpandDbCellXY = OplusRestoreGridCompat.getExpandGridForCompatOS12AndRestore(
                currentDbCellXY[0], currentDbCellXY[1]
            )
            val standardDbCellXY =
                AbsLauncherMode.Builder(context).mode(LauncherMode.Standard).build().getCurrentModeLayoutSetting()
            val drawerDbCellXY =
                AbsLauncherMode.Builder(context).mode(LauncherMode.Drawer).build().getCurrentModeLayoutSetting()

            // 设置布局时传入的网格判断
            val isDeviceSupport = UiConfig.isSupportLayout(currentDeviceCellXY[0], currentDeviceCellXY[1])
            val isExpandDeviceSupport = UiConfig.isSupportLayout(currentExpandDeviceCellXY[0], currentExpandDeviceCellXY[1])
            val isIdpDeviceSupport = UiConfig.isSupportLayout(idpDeviceCellXY[0], idpDeviceCellXY[1])

            // Takes the first supported candidate in this order: device setting, expanded device
            // setting, the idp's live columns and rows, then the UiConfig default, which gets no
            // support check. Example: if the device setting is unsupported but its expanded grid
            // is supported, the expanded grid wins even when the idp grid is also supported.
            val targetCellXY = when {
                isDeviceSupport -> {
                    currentDeviceCellXY
                }

                isExpandDeviceSupport -> {
                    currentExpandDeviceCellXY
                }

                isIdpDeviceSupport -> {
                    idpDeviceCellXY
                }

                else -> {
                    defaultCellXY
                }
            }

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup", TAG, LOG_SWITCH_LAYOUT_FOR_OTA + "switchCellsLayoutIfNeededForOta: currentMode: $currentMode" +
                            ", currentDeviceCellXY: ${Arrays.toString(currentDeviceCellXY)}" +
                            ", currentExpandDeviceCellXY: ${Arrays.toString(currentExpandDeviceCellXY)}" +
                            ", idpDeviceCellXY: ${Arrays.toString(idpDeviceCellXY)}" +
                            ", defaultCellXY: ${Arrays.toString(defaultCellXY)}" +
                            ", currentDbCellXY: ${Arrays.toString(currentDbCellXY)}" +
                            ", currentExpandDbCellXY: ${Arrays.toString(currentExpandDbCellXY)}" +
                            ", standardDbCellXY: ${Arrays.toString(standardDbCellXY)}" +
                            ", drawerDbCellXY: ${Arrays.toString(drawerDbCellXY)}"
                )
            }

            // The current mode is switched from its stored DB grid. Flag index 1 true makes
            // switchTargetModeLayoutIfNeeded skip the widget/card span update and use the OTA log
            // prefix.
            switchTargetModeLayoutIfNeeded(context, currentMode, targetCellXY, currentDbCellXY, mInv, booleanArrayOf(false, true))
        } catch (e: Throwable) {
            DebugLog2.logError(LOG_SWITCH_LAYOUT_FOR_OTA + "switchCellsLayoutIfNeededForOta failed, e", TAG, e)
        }
    }

    /**
     * 包含常规恢复和跨设备恢复:
     * 1 直接恢复，布局相同则不需要进行布局切换的处理
     * 2 跨模式恢复，布局相同则不需要进行布局切换的处理
     * 3 跨设备恢复，布局相同则不需要进行布局切换的处理
     *
     * Including normal restore and cross-device restore:
     * 1 Direct restore, no layout switching is required if the layout is the
     *  same.
     * 2 Cross-mode restore, no layout switching is required if the layout is the
     *  same.
     * 3 Cross-device restore, no layout switching is required if the layout is
     *  the same.
     */
    @JvmStatic
    fun unifyBackupCellsLayoutBeforeRestore(
        context: Context, databaseModeLayoutMap: HashMap<LauncherMode, IntArray>?,
        targetCellXY: IntArray,
    ) {
        // Everything runs inside a catch-all, so a failure here is only logged and the caller
        // continues.
        try {
            var needCompatDbCellXY: IntArray? = null
            var targetMode: LauncherMode? = null

            // copyOf keeps these local grids fixed after switchCellsLayout rewrites the map
            // entries in place, so the log below still shows the grid the conversion started from.
            val standardDbCellXY = databaseModeLayoutMap?.get(LauncherMode.Standard)?.copyOf()
            val drawerDbCellXY = databaseModeLayoutMap?.get(LauncherMode.Drawer)?.copyOf()
            if (standardDbCellXY != null && drawerDbCellXY != null) {
                val logStandardDbCellXY = Arrays.toString(standardDbCellXY)
                val logDrawerDbCellXY = Arrays.toString(drawerDbCellXY)
                val logTargetCellXY = Arrays.toString(targetCellXY)
                LogUtils.toFile(
                    TAG,
                    (LOG_SWITCH_LAYOUT_FOR_RESTORE + "unifyBackupCellsLayoutBeforeRestore: " + "standardDbCellXY: $logStandardDbCellXY" +
                            ", drawerDbCellXY: $logDrawerDbCellXY" +
                            ", targetCellXY: $logTargetCellXY")
                )
                val isBackupStandardGridEqualsDrawer = isBackupStandardGridEqualsDrawer(standardDbCellXY, drawerDbCellXY)
                // Equal standard and drawer grids return early: nothing is converted and the map
                // stays as it is.
                if (isBackupStandardGridEqualsDrawer) {
                    LogUtils.toFile(TAG, LOG_SWITCH_LAYOUT_FOR_RESTORE + "no need unifyCellsLayout, because db standard equals drawer!")
                    return
                }

                // 标准区与抽屉区网格不同
                // 标准区与抽屉区网格中只有一个与设备匹配，则本事务不处理，需要用目标设备布局给没有改变的恢复来进行网格交换了
                // 如果标准区对应设备网格，抽屉区不同，则使用抽屉网格切换到标准网格
                // 如果抽屉区对应设备网格，标准区不同，则使用标准网格切换到抽屉网格
                if (LauncherModeUtil.isNeedSwitchDataWhenLayoutNotSame(targetCellXY, standardDbCellXY)) {
                    targetMode = LauncherMode.Standard
                    needCompatDbCellXY = standardDbCellXY
                }
                // Both checks run in order. If both Standard and Drawer need switching, the Drawer
                // assignment overwrites the Standard one, so at most one mode is converted per
                // call.
                if (LauncherModeUtil.isNeedSwitchDataWhenLayoutNotSame(targetCellXY, drawerDbCellXY)) {
                    targetMode = LauncherMode.Drawer
                    needCompatDbCellXY = drawerDbCellXY
                }

                // unify backupTable layout from needCompatDbCellXY to target
                if (needCompatDbCellXY != null && targetMode != null) {
                    // Converts only the chosen mode, with flags {false, false}. On success that
                    // mode's map entry becomes targetCellXY. Nothing runs when neither check
                    // picked a mode.
                    val isSwitchSuccess = switchCellsLayout(
                        context,
                        targetCellXY,
                        needCompatDbCellXY,
                        targetMode,
                        booleanArrayOf(false, false),
                        databaseModeLayoutMap
                    )
                    // it will log, when it enters this method
                    val logSwitchLayoutMark =
                        LOG_SWITCH_LAYOUT_FOR_RESTORE + "when ${Arrays.toString(needCompatDbCellXY)} switch to ${Arrays.toString(
                            targetCellXY
                        )}, ${if (isSwitchSuccess) "" else "no "}" + "need update $targetMode's backup layout to ${
                            Arrays.toString(
                                targetCellXY
                            )
                        }"
                    // The message says "no need update" when the switch failed; in that case the
                    // map entry keeps its old grid.
                    LogUtils.toFile(TAG, logSwitchLayoutMark)
                }
            } else {
                // A null map, or a missing Standard or Drawer entry, skips unification and only
                // logs.
                LogUtils.toFile(TAG, LOG_SWITCH_LAYOUT_FOR_RESTORE + "no need unifyCellsLayout, because backup standard drawer is null!")
            }
        } catch (e: Throwable) {
            DebugLog2.logError(LOG_SWITCH_LAYOUT_FOR_RESTORE + "unifyBackupCellsLayoutBeforeRestore failed, e", TAG, e)
        }
    }

    /**
     * 恢复过程中桌面表中的widget/卡片的大小可能发生变化，这里更新表中对应项的 spanX、spanY。
     *
     * The size of the widgets and cards in the desktop table may change during
     * the restore process, so update their spanX and spanY in the table.
     */
    @JvmStatic
    private fun updateWidgetOrCardSpanIfNeeded(
        context: Context,
        targetMode: LauncherMode,
        targetCellXY: IntArray,
        standardAndDrawerDbCellXY: IntArray,
    ): Boolean {
        // Builds an IN selection with one "?" per listed itemType, keeping the values out of the
        // SQL text. The two lists must grow together so placeholders and arguments line up.
        val itemTypeExcludeList = ArrayList<String>()
        val itemTypeExcludeArgs = ArrayList<String>()
        itemTypeExcludeList.add("5")
        itemTypeExcludeArgs.add("?")
        itemTypeExcludeList.add("100")
        itemTypeExcludeArgs.add("?")

        // Example: two placeholders yield the selection "itemType in (?,?)" with args ["5",
        // "100"].
        val selection = "itemType in (" + TextUtils.join(",", itemTypeExcludeArgs) + ")"
        val selectArgs = itemTypeExcludeList.toTypedArray()
        val list = LauncherDBUtils.getSpecialItemInfoDbData(context, targetMode, null, selection, selectArgs, null)

        val operations = ArrayList<ContentProviderOperation>()
        // Only items for which updateWidgetOrCardSpanForRestore returns true get an update
        // operation. That operation takes its spans from item.mSpanX and item.mSpanY as they read
        // after the call.
        for (item in list) {
            if (OplusRestoreGridCompat.updateWidgetOrCardSpanForRestore(
                    item, standardAndDrawerDbCellXY[0], standardAndDrawerDbCellXY[1], targetCellXY[0], targetCellXY[1]
                )
            ) {
                generatorSpanOperations(context, targetMode, item.mId, item.mSpanX, item.mSpanY, operations)
            }
        }

        // All span updates go through a single applyBatch call, and its result is the return
        // value.
        val success = OplusLauncherDbUtils.applyBatch(context, operations)
        return success
    }

    /**
     * 生成Span操作
     */
    @JvmStatic
    private fun generatorSpanOperations(
        context: Context,
        targetMode: LauncherMode,
        targetId: Int,
        targetSpanX: Int,
        targetSpanY: Int,
        operations: ArrayList<ContentProviderOperation>,
    ) {
        // Builds an update on targetMode's item table that sets spanX and spanY on the row whose
        // _id equals targetId. The id is concatenated into the selection rather than passed as an
        // argument. The operation is only queued; nothing is written until the caller applies the
        // batch.
        val cpv = ContentValues()
        cpv.put("spanX", targetSpanX)
        cpv.put("spanY", targetSpanY)

        val uri = LauncherModeManager.getItemContentUri(context, targetMode)
        val builder = ContentProviderOperation.newUpdate(uri).withValues(cpv)
        builder.withSelection("_id=" + targetId, null)

        operations.add(builder.build())
    }

    /**
     * Device-profile variant. It moves targetMode's items from oldDbCellXY to targetCellXY and
     * passes doSFill through. When the table exists it always stores a grid through
     * saveModeAndIdpLayoutToTarget, which also updates the idp outside Simple mode: targetCellXY
     * on success, oldDbCellXY on failure. When the table is missing it saves nothing and returns
     * false.
     */
    @JvmStatic
    private fun switchCellsLayout(
        context: Context,
        targetCellXY: IntArray,
        oldDbCellXY: IntArray,
        targetMode: LauncherMode,
        doSFill: Boolean,
        isFromRestoreNotCompactAndOtaCompat: BooleanArray?,
        idp: InvariantDeviceProfile,
    ): Boolean {
        var isSuccess: Boolean
        // 该模式表不存在时，不进行切换布局逻辑，因此添加逻辑增加一次检查
        // it will do switchCellsLayout,when the table exists
        val tableExist = OplusLauncherDbUtils.isTableExist(context, LauncherModeManager.getItemContentUri(context, targetMode))
        if (tableExist) {
            isSuccess = LauncherLayoutUtils.switchCellsLayout(
                context,
                targetCellXY,
                oldDbCellXY,
                targetMode,
                doSFill,
                isFromRestoreNotCompactAndOtaCompat
            )

            if (isSuccess) {
                // 将数据库中Layout替换成当前的，并更新inv中的列数和行数
                // replace data layout in Database and update columns and rows in inv
                saveModeAndIdpLayoutToTarget(context, targetMode, targetCellXY, idp)
            } else {
                // save the old layout instead
                saveModeAndIdpLayoutToTarget(context, targetMode, oldDbCellXY, idp)
            }
        } else {
            val logBeforeLayout = Arrays.toString(oldDbCellXY)
            val logAfterLayout = Arrays.toString(targetCellXY)
            LogUtils.d(
                "Backup",
                TAG,
                "switchCellsLayout $targetMode from $logBeforeLayout to $logAfterLayout failed! noTable"
            )
            isSuccess = false
        }
        return isSuccess
    }


    /**
     * 按需将目标模式的布局从备份网格切换到目标网格
     * Switch the layout of the target mode from the backup grid to the target
     * grid if needed.
     */
    @JvmStatic
    private fun switchTargetModeLayoutIfNeeded(
        context: Context,
        targetMode: LauncherMode,
        targetCellXY: IntArray,
        standardAndDrawerDbCellXY: IntArray,
        idp: InvariantDeviceProfile,
        isFromRestoreNotCompactAndOtaCompat: BooleanArray,
    ): Boolean {
        // Starts true, and only the two switchCellsLayout branches can set it false. The expand
        // branch, and an exception thrown before one of those assignments, leave it true.
        var isNeedSwitchLayout = true

        // 在OTA升级路线中添加了布局恢复模式的标志位，判断涉及到Fws项调整，需要更新Span
        val logPrefix = if (isFromRestoreNotCompactAndOtaCompat[1]) LOG_SWITCH_LAYOUT_FOR_OTA else LOG_SWITCH_LAYOUT_FOR_RESTORE
        // The span update runs only on the restore path (flag index 1 false), and only when
        // columns or rows differ per isOriginalCellNotEqualsTarget or the target grid has fixed
        // card spans per isFixedSpanXYByLayout. Example: backup [4,6] to target [5,6] differs in
        // columns, so spans are updated. This runs before the layout switch and outside the try
        // below, so an exception here reaches the caller's catch.
        if (!isFromRestoreNotCompactAndOtaCompat[1] && (OplusRestoreGridCompat.isOriginalCellNotEqualsTarget(
                standardAndDrawerDbCellXY[0], targetCellXY[0]
            ) || OplusRestoreGridCompat.isOriginalCellNotEqualsTarget(standardAndDrawerDbCellXY[1], targetCellXY[1]) || LauncherCardUtil.isFixedSpanXYByLayout(
                targetCellXY[0], targetCellXY[1]
            ))
        ) {
            // Fws项调整，需要更新Span数据。
            // Adjust the Span data for Fws.
            val ret = updateWidgetOrCardSpanIfNeeded(context, targetMode, targetCellXY, standardAndDrawerDbCellXY)
            LogUtils.toFile(TAG, logPrefix + "updateWidgetOrCardSpanIfNeeded $ret")
        }

        try {
            // Three cases. If the backup grid can expand to the target, only the target grid is
            // recorded. If the backup grid is a supported layout, a normal switch runs with
            // doSFill false. Otherwise a switch runs with doSFill true.
            if (UiConfig.isCanExpandXYForRestore(
                    standardAndDrawerDbCellXY[0], standardAndDrawerDbCellXY[1],
                    targetCellXY[0], targetCellXY[1]
                )
            ) {
                // 如果用恢复文件中某个模式的边界值可以扩展到目标布局，不需要switchLayout，只需要处理Span
                // If a certain mode boundary value used for restoring the file can be
                // expanded to the target layout, switchLayout is not required, only Span

                // 将数据库中Layout替换成当前的，并更新inv中的列数和行数
                // replace data layout in Database and update columns and rows in inv
                val table =
                    OplusLauncherDbUtils.isTableExist(context, LauncherModeManager.getItemContentUri(context, targetMode))
                // Like switchCellsLayout, it saves only when the mode's table exists. No item rows
                // are moved in this branch.
                if (table) {
                    saveModeAndIdpLayoutToTarget(context, targetMode, targetCellXY, idp)
                }
                isNeedSwitchLayout = true

                LogUtils.toFile(
                    TAG,
                    logPrefix + "when ${Arrays.toString(standardAndDrawerDbCellXY)} can expand to ${
                        Arrays.toString(
                            targetCellXY
                        )
                    }, no need switchLayout for $targetMode,"
                            + " just update db and idp layout to ${Arrays.toString(targetCellXY)}"
                )
            } else if (UiConfig.isSupportLayout(standardAndDrawerDbCellXY[0], standardAndDrawerDbCellXY[1])) {
                // 如果备份网格为支持的 “normal” 类型, 进行切换操作
                // importance（主要）: 更新数据库中布局（新布局），更新log显示字段以及Inv中网格
                // If the backup grid is a supported "normal" type, perform a switch
                // operation
                // importance: update the layout in the database (new layout), update the
                // display fields of the log and the grid in Inv
                isNeedSwitchLayout = switchCellsLayout(
                    context,
                    targetCellXY,
                    standardAndDrawerDbCellXY,
                    targetMode,
                    false,
                    isFromRestoreNotCompactAndOtaCompat,
                    idp
                )
                LogUtils.toFile(
                    TAG,
                    logPrefix + "when ${Arrays.toString(standardAndDrawerDbCellXY)} can't expand to ${
                        Arrays.toString(
                            targetCellXY
                        )
                    }, need Normal switchLayout for $targetMode, and update db and idp layout to ${
                        if (isNeedSwitchLayout) Arrays.toString(
                            targetCellXY
                        ) else Arrays.toString(standardAndDrawerDbCellXY)
                    }"
                )
            } else {
                // Reached when the backup grid can neither expand to the target nor pass
                // isSupportLayout, so the switch runs with doSFill true.
                isNeedSwitchLayout = switchCellsLayout(
                    context,
                    targetCellXY,
                    standardAndDrawerDbCellXY,
                    targetMode,
                    true,
                    isFromRestoreNotCompactAndOtaCompat,
                    idp
                )
                LogUtils.toFile(
                    TAG,
                    logPrefix + "when ${Arrays.toString(standardAndDrawerDbCellXY)} can't expand to ${
                        Arrays.toString(
                            targetCellXY
                        )
                    }, need S switchLayout for $targetMode, and update db and idp layout to ${
                        if (isNeedSwitchLayout) Arrays.toString(
                            targetCellXY
                        ) else Arrays.toString(standardAndDrawerDbCellXY)
                    }"
                )
            }

            // 最终都需要将当前世界布局更新为 targetCellXY(当前设备布局, 由备份布局扩展而来)

            // In the end, it is necessary to update the current world layout to
            // targetCellXY (current device layout, expanded from the backup layout).
            LayoutSettingsHelper.saveLayoutInfo(context, targetCellXY.get(0), targetCellXY.get(1))
            // The saveLayoutInfo call just above runs after every branch, even when a switch
            // failed and the mode kept its old grid. The saved layout is therefore targetCellXY
            // unless an exception was thrown earlier.
            LogUtils.toFile(TAG, logPrefix + "final update current layout to: ${Arrays.toString(targetCellXY)}")
        } catch (e: Throwable) {
            // Exceptions are logged and swallowed here. The return value then reflects only the
            // assignments completed before the throw.
            LogUtils.e(TAG, logPrefix + "switchTargetModeLayoutIfNeeded $targetMode failed" + ", e" + e)
        }
        return isNeedSwitchLayout
    }

    /**
     * Restore entry point. It reads the Standard and Drawer backup grids, derives one compat
     * target grid and switches both modes to it, each from its own backup grid. Both calls use
     * flags {!newIsCompactLayout, false}, so the span update is considered and restore log
     * prefixes are used.
     */
    @JvmStatic
    fun switchCellsLayoutIfNeededForRestore(
        context: Context,
        databaseModeLayoutMap: HashMap<LauncherMode, IntArray>?,
        deviceSettingLayout: IntArray, // 设备设置网格，布局切换前目标设备网格
        isCurrentCompactLayout: Boolean,
        newIsCompactLayout: Boolean,
        restoreMode: LauncherMode,
    ): Boolean {
        var isSwitchStandardSuccess = false
        var isSwitchDrawerSuccess = false
        try {
            val mInv = LauncherAppState.getInstanceNoCreate().getInvariantDeviceProfile()

            val standardDbCellXY = LayoutRestoreUtils.getTargetModeLayout(context, databaseModeLayoutMap, LauncherMode.Standard)
            val drawerDbCellXY = LayoutRestoreUtils.getTargetModeLayout(context, databaseModeLayoutMap, LauncherMode.Drawer)

            val standardExpandDbCellXY =
                OplusRestoreGridCompat.getExpandGridForCompatOS12AndRestore(standardDbCellXY[0], standardDbCellXY[1])
            val drawerExpandDbCellXY =
                OplusRestoreGridCompat.getExpandGridForCompatOS12AndRestore(drawerDbCellXY[0], drawerDbCellXY[1])

            // 标准区/抽屉区网格相同时，用备份网格来还原; 不同时，使用设备网格进行切换恢复
            // When the grids in the standard area/drawer area are the same, use the
            // backup grid to restore; when they are different, use the device grid
            // to perform switch recovery.
            val standardAndDrawerDbCellXY = getBackupStandardAndDrawerDbGrid(standardDbCellXY, drawerDbCellXY, deviceSettingLayout)
            // The compat target comes from the combined grid. Example: backup standard [5,6] and
            // drawer [5,6] feed [5,6] to getDrawerAndStandardGridForCompatRestore. If the two
            // differ, deviceSettingLayout is fed instead.
            val drawerAndStandardGridForCompatRestore = OplusRestoreGridCompat.getDrawerAndStandardGridForCompatRestore(
                standardAndDrawerDbCellXY[0],
                standardAndDrawerDbCellXY[1]
            )

            LogUtils.toFile(
                TAG,
                (LOG_SWITCH_LAYOUT_FOR_RESTORE + "switchCellsLayoutIfNeededForRestore: "
                        + "standardDbCellXY: ${Arrays.toString(standardDbCellXY)}"
                        + ", drawerDbCellXY: ${Arrays.toString(drawerDbCellXY)}"
                        + ", standardExpandDbCellXY: ${Arrays.toString(standardExpandDbCellXY)}"
                        + ", drawerExpandDbCellXY: ${Arrays.toString(drawerExpandDbCellXY)}"
                        + ", standardAndDrawerDbCellXY: ${Arrays.toString(standardAndDrawerDbCellXY)}"
                        + ", targetCellXY: ${Arrays.toString(drawerAndStandardGridForCompatRestore)}"
                        + ", isCurrentCompactLayout: $isCurrentCompactLayout"
                        + ", mNewIsCompactLayout: $newIsCompactLayout"
                        + ", mRestoreMode: $restoreMode")
            )

            // 标准区和抽屉区分别进行网格交换
            isSwitchStandardSuccess = switchTargetModeLayoutIfNeeded(
                context,
                LauncherMode.Standard,
                drawerAndStandardGridForCompatRestore,
                standardDbCellXY,
                mInv,
                booleanArrayOf(!newIsCompactLayout, false)
            )
            // Drawer runs after Standard with the same target and flags. Both calls write the
            // shared idp, so outside Simple mode it ends with whatever grid the Drawer call saved.
            isSwitchDrawerSuccess = switchTargetModeLayoutIfNeeded(
                context,
                LauncherMode.Drawer,
                drawerAndStandardGridForCompatRestore,
                drawerDbCellXY,
                mInv,
                booleanArrayOf(!newIsCompactLayout, false)
            )
        } catch (e: Throwable) {
            DebugLog2.logError(LOG_SWITCH_LAYOUT_FOR_RESTORE + "switchCellsLayoutIfNeededForRestore failed, e", TAG, e)
        }
        // Returns true when either mode reports true. An exception leaves false for any mode that
        // had not finished.
        return isSwitchStandardSuccess || isSwitchDrawerSuccess
    }
}
