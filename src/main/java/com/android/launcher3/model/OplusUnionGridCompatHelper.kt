/*
 * Migrates stored launcher data to the OS12 grid a single time, guarded by a shared-preference
 * flag. updateGridIfNeeded maps the stored grid and the Drawer and Standard layout settings
 * through getDrawerAndStandardGridForCompatOS12, and it records the old and new grid in object
 * fields. After an OTA update, doMigrate then marks customizer data as applied and rewrites widget
 * spanX rows in the existing mode tables from the old width to the new one. These fields live only
 * in memory, so widget rows are rewritten only if updateGridIfNeeded ran earlier in the same
 * process and found a change.
 */
package com.android.launcher3.model

import android.content.ContentValues
import android.content.Context
import android.content.pm.ShortcutInfo
import android.graphics.Point
import android.os.Debug
import android.text.TextUtils
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.DefaultWorkspaceHelper
import com.android.launcher.db.DbTracker
import com.android.launcher.layout.LayoutPrefsUtils
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher3.LauncherSettings
import com.android.launcher3.R
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.provider.LauncherDbUtils
import com.android.launcher3.shortcuts.DeepShortcutManager
import com.android.launcher3.shortcuts.ShortcutKey
import com.oplus.basecommon.log.LogUtils
import java.util.Arrays

object OplusUnionGridCompatHelper {

    private const val TAG = "OplusUnionGridCompactHelper"
    private const val DEBUG = true
    /**
     * Set by updateGridIfNeeded when the mapped grid differs; nothing here resets it.
     */
    private var mGridChanged = false
    private var mOriginalGrid: Point? = null
    private var mUpdatedGrid: Point? = null
    /**
     * Shared-preference key; once it is true, doMigrate and updateGridIfNeeded both return at
     * once.
     */
    private const val PREF_UNION_GRID_COMPACT = "union_grid_compact"

    @JvmStatic
    fun doMigrate(context: Context) {
        if (hasUpdated(context)) {
            return
        }

        // Customizer data is fixed before widget spans, and the done flag is written only at the
        // end of updateWidgetInfoIfNeeded.
        fixCustomizerData(context)
        updateWidgetInfoIfNeeded(context)
    }

    /**
     * After an OTA update, marks the customizer data as applied and
     * resets the layout version on common COTA builds.
     */
    @JvmStatic
    private fun fixCustomizerData(context: Context) {
        if (LauncherModeManager.isOtaVersionUpdate()) {
            val customizer = DefaultWorkspaceHelper.getCustomizer()
            customizer.setHasCustomized(context)

            if (FeatureOption.isCommonCota()) {
                LayoutPrefsUtils.setLauncherLayoutVersion(context, 1)
                LayoutPrefsUtils.setLauncherLayoutVersionName(context, "1")
            }
        }
    }

    @JvmStatic
    fun getDrawerAndStandardGridForCompatOS12(cellCountXOS8: Int, cellCountYOS8: Int): Point {
        var x = cellCountXOS8
        // Two columns widen to three, e.g. (2,4) becomes (3,5) on a normal display but (3,4) on a
        // large display; values such as (4,6) pass through unchanged.
        if (cellCountXOS8 == 2) x = 3
        var y = cellCountYOS8
        // large display devices keep four rows
        if (cellCountYOS8 == 4 && !ScreenUtils.isLargeDisplayDevice()) y = 5
        LogUtils.d(
            TAG, "getDrawerAndStandardGridForCompatOS12 " +
                    "from $cellCountXOS8, $cellCountYOS8" +
                    " to $x, $y")
        return Point(x, y)
    }

    @JvmStatic
    private fun hasUpdated(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(context, PREF_UNION_GRID_COMPACT, false)
    }

    @JvmStatic
    fun pinLegacyDeepShortcutIfNeeded(context: Context, itemInfo: WorkspaceItemInfo, key: ShortcutKey, shortcutManager: DeepShortcutManager) : ShortcutInfo? {

        // Only items whose intent carries the legacy shortcut category are handled; any other
        // item, or a null intent or category set, yields null without touching the shortcut
        // manager.
        if (itemInfo.intent == null || itemInfo.intent.categories == null ||
            !itemInfo.intent.categories.contains(context.getString(R.string.legacy_shortcut_intent_category))) {
            return null
        }

        LogUtils.d(TAG, "pinLegacyDeepShortcutIfNeed " +
                "legacy shortcut data detected")
        // The key is unpinned and then pinned again, and this happens even when the shortcut_id
        // extra turns out to be missing.
        shortcutManager.unpinShortcut(key)
        shortcutManager.pinShortcut(key)
        val shortcutId: String? = itemInfo.intent?.getStringExtra("shortcut_id")
        val shortCuts: MutableList<ShortcutInfo>
        var shortcutInfo: ShortcutInfo? = null
        if (shortcutId != null && !TextUtils.isEmpty(shortcutId)) {
            // The lookup covers only the one shortcut_id in targetPackage for the item's user; the
            // first match is returned, and an empty result gives null.
            shortCuts = shortcutManager.queryForPinnedShortcuts(
                itemInfo.targetPackage,
                listOf(shortcutId),
                itemInfo.user
            )
            val result = shortcutManager.wasLastCallSuccess()
            LogUtils.d(TAG, "pinLegacyDeepShortcutIfNeed " +
                    "result = $result, intent = ${itemInfo.intent}, " +
                    "${shortCuts.size}")
            shortcutInfo = if (shortCuts.isEmpty()) {
                null
            } else {
                shortCuts[0]
            }
        } else {
            LogUtils.w(TAG, "pinLegacyDeepShortcutIfNeed " +
                    "PinnedBackupShortcut, shortcutId is empty! itemInfo = $itemInfo")
        }

        return shortcutInfo
    }



    /**
     * Converts the stored grid to the OS12 drawer and standard grid once,
     * and updates the layout setting of both modes when the grid changed.
     */
    @JvmStatic
    fun updateGridIfNeeded(context: Context, grids: IntArray) {
        if (hasUpdated(context)) {
            return
        }
        // grids holds the columns at index 0 and the rows at index 1.
        mOriginalGrid = Point(grids[0], grids[1])
        val updatedGrid = getDrawerAndStandardGridForCompatOS12(grids[0], grids[1])
        // For example, a stored 2x4 grid maps to 3x5, which marks the grid as changed and keeps
        // 3x5 in mUpdatedGrid for the widget step.
        if (mOriginalGrid!!.x != updatedGrid.x|| mOriginalGrid!!.y != updatedGrid.y) {
            mGridChanged = true
        }
        if (mGridChanged) {
            mUpdatedGrid = updatedGrid
            LayoutSettingsHelper.saveLayoutInfo(context, updatedGrid.x, updatedGrid.y)
            // The layout setting of each mode is mapped separately, because it may differ from the
            // stored grid.
            for (modeType in arrayOf<LauncherMode>(LauncherMode.Drawer, LauncherMode.Standard)) {
                val launcherMode = AbsLauncherMode.Builder(context).mode(modeType).build()
                val currentLayoutSetting = launcherMode.currentModeLayoutSetting
                val updatedLayoutSetting1 = getDrawerAndStandardGridForCompatOS12(
                    currentLayoutSetting[0],
                    currentLayoutSetting[1])
                launcherMode.setCurrentModeLayoutSetting(
                    updatedLayoutSetting1.x,
                    updatedLayoutSetting1.y)
                if (DEBUG) {
                    LogUtils.d(TAG, "updateGridIfNeeded set " +
                            "$modeType currentLayoutSetting: $updatedLayoutSetting1, " +
                            "original: ${Arrays.toString(launcherMode.currentModeLayoutSetting)}")
                }
            }
        }
        if (DEBUG) {
            LogUtils.d(TAG, "updateGridIfNeeded " +
                    "$mGridChanged, new grid: $mUpdatedGrid, old grid: $mOriginalGrid")
        }
    }

    /**
     * we need to update widget span x
     */
    @JvmStatic
    private fun updateWidgetInfoIfNeeded(context: Context) {
        // Without an OTA update this returns before the finally block, so the done flag stays
        // unset.
        if (!LauncherModeManager.isOtaVersionUpdate()) {
            return
        }
        LogUtils.d(TAG, "updateWidgetInfoIfNeeded")
        try {
            var transaction: LauncherDbUtils.SQLiteTransaction? = null
            try {
                // The provider call returns the transaction through a binder. If that fails, a
                // warning is logged and transaction stays null, which skips all updates but still
                // reaches the finally block.
                transaction = LauncherSettings.Settings.call(context.contentResolver, "new_db_transaction").getBinder("value") as LauncherDbUtils.SQLiteTransaction
            } catch (e: Exception) {
                LogUtils.w(TAG, "updateWidgetInfoIfNeeded $e")
            }
            transaction?.use {
                // Every mode whose item table exists is visited, but Simple mode rows are never
                // touched, and nothing is written unless the grid changed.
                for (mode in LauncherMode.values()) {
                    val tableName = LauncherModeManager.getItemContentUri(context, mode)
                    if (!OplusLauncherDbUtils.isTableExist(
                            context, tableName)) {
                        if (DEBUG) {
                            LogUtils.d(TAG, "updateWidgetInfoIfNeeded no table $mode")
                        }
                    } else {
                        val builder = AbsLauncherMode.Builder(context)
                        val launcherMode = builder.mode(mode).build()
                        val itemTableName = launcherMode.itemTableName()
                        if (mGridChanged && mOriginalGrid != null && mUpdatedGrid != null) {
                            if (LauncherMode.Simple != mode) {
                                if (DEBUG) {
                                    LogUtils.d(TAG, "updateWidgetInfoIfNeeded update widget spanX $mode")
                                }
                                val db = it.db
                                val values = ContentValues()
                                // Rows with spanX equal to the old width and itemType 5 get the
                                // new width, e.g. spanX 2 becomes 3 after a 2x4 to 3x5 change.
                                values.put("spanX", mUpdatedGrid?.x)
                                DbTracker.update(
                                    TAG,
                                    db,
                                    itemTableName!!,
                                    values,
                                    "spanX=? AND itemType=?",
                                    arrayOf<String>(mOriginalGrid?.x.toString(), "5"), null, Debug.getCallers(5)
                                )
                            }
                        }
                    }
                }
                // Commit runs once, after all mode tables are processed; an exception thrown
                // earlier skips it and is caught below.
                it.commit()
            }
        } catch (exception: Exception) {
            LogUtils.w(TAG, "updateWidgetInfoIfNeeded $exception")
        } finally {
            // Marks the migration as done even when the update failed, so it is not retried.
            LauncherSharedPrefs.putBoolean(context, PREF_UNION_GRID_COMPACT, true)
        }
    }
}
