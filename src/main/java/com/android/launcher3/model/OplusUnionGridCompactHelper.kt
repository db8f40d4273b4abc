/*
 * Runs a one-time launcher grid migration guarded by a shared-preference flag, and maps grid sizes
 * and widget spans from backups onto layouts the device supports. updateGridIfNeeded records the
 * original grid, widens unsupported sizes, and saves the result for the drawer and standard modes.
 * doMigrate then fixes app data and customizer flags and rewrites widget spans in the item tables.
 * The span rewrite reads the grids that updateGridIfNeeded kept in memory, so it only acts when
 * both calls run in the same process, with updateGridIfNeeded first. Once the flag is written,
 * both calls return early.
 */
package com.android.launcher3.model

import android.content.ContentValues
import android.content.Context
import android.content.pm.ShortcutInfo
import android.graphics.Point
import android.os.SystemClock
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.DefaultWorkspaceHelper
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.UiConfig
import com.android.launcher.backup.BackupRestoreContract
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

object OplusUnionGridCompactHelper {

    /**
     * Only gates the extra log lines in updateWidgetInfoIfNeeded.
     */
    private const val DEBUG = true

    /**
     * Preference key whose true value marks the migration done; it is read by hasUpdated and
     * written only by updateWidgetInfoIfNeeded.
     */
    private const val PREF_UNION_GRID_COMPACT = "union_grid_compact"

    private const val TAG = "OplusUnionGridCompactHelper"

    /**
     * Set by updateGridIfNeeded when either dimension was adjusted. It lives only in memory, so a
     * process restart clears it.
     */
    private var mGridChanged = false

    /**
     * mOriginalGrid is recorded whenever updateGridIfNeeded runs before the flag is set;
     * mUpdatedGrid is recorded only when the grid actually changed.
     */
    private var mOriginalGrid : Point? = null
    private var mUpdatedGrid : Point? = null

    /**
     * 统一大小屏网格兼容流程
     */
    @JvmStatic
    fun doMigrate(context: Context) {
        if (hasUpdated(context)) {
            return
        }
        // Widget fixing runs last because it writes the completion flag.
        fixUpLegacyData(context)
        fixCustomizerData(context)
        updateWidgetInfoIfNeeded(context)
    }

    @JvmStatic
    private fun fixCustomizerData(context: Context) {
        // Customizer and layout-version preferences are touched only on an OTA update.
        if (LauncherModeManager.isOtaVersionUpdate()){
            DefaultWorkspaceHelper.getCustomizer().setHasCustomized(context)
            if (FeatureOption.isCommonCota()) {
                LayoutPrefsUtils.setLauncherLayoutVersion(context, 1)
                LayoutPrefsUtils.setLauncherLayoutVersionName(context, "1")
            }
        }
    }

    @JvmStatic
    private fun fixUpLegacyData(context: Context) {
        val t1 = SystemClock.uptimeMillis()
        OplusLauncherAppsCompat.getInstance(context).fixUpAppData()
        val t2 = SystemClock.uptimeMillis()
        LogUtils.d(TAG, "fixUpLegacyData cost ${t2 - t1}")
    }

    @JvmStatic
    fun getCompatibleCellForRestore(x : Int, y: Int) : IntArray {
        return getTargetCellForRestoreWheOS12(x, y)
    }

    private fun getCompatibleCellForRestoreWhenOS12(x: Int, y: Int): IntArray {
        // Worked case: (2, 4) gives x = 3; if (3, 4) is unsupported, y becomes the second value
        // from canExpandedYForRestore when that value differs from 4.
        val compatibleX = if (x == 2) 3 else x
        var compatibleY = y
        if (!UiConfig.isSupportLayout(compatibleX, y)) {
            val compatibleRes = UiConfig.canExpandedYForRestore(compatibleX, y)
            if (compatibleRes[1] != y) {
                compatibleY = compatibleRes[1]
            }
        }
        LogUtils.d(
            TAG,
            "getCompatibleCellForRestoreWhenOS12 from $x, $y to $compatibleX, $compatibleY"
        )
        return intArrayOf(compatibleX, compatibleY)
    }

    /**
     * Falls back to the current drawer/standard layout when the compatible cell is not supported.
     */
    private fun getTargetCellForRestoreWheOS12(targetX: Int, targetY: Int): IntArray {
        // If the mapped cell is still unsupported, the current drawer/standard layout setting is
        // returned instead, so restore always gets some cell.
        var compatibleCell: IntArray = getCompatibleCellForRestoreWhenOS12(targetX, targetY)
        val isSupportLayout: Boolean = UiConfig.isSupportLayout(compatibleCell[0], compatibleCell[1])
        val curLastSettings: IntArray = UiConfig.getCurDrawerAndStandardLayoutSettingsForRestore(
            LauncherApplication.getAppContext()
        )

        val finalX = if (isSupportLayout) compatibleCell[0] else curLastSettings[0]
        val finalY = if (isSupportLayout) compatibleCell[1] else curLastSettings[1]

        LogUtils.d(
            TAG,
            "getTargetCellForRestoreWheOS12 $finalX, $finalY"
        )

        return intArrayOf(finalX, finalY)
    }

    @JvmStatic
    private fun hasUpdated(context: Context): Boolean {
        return LauncherSharedPrefs.getBoolean(context, PREF_UNION_GRID_COMPACT, false)
    }

    @JvmStatic
    fun isSupportLayoutForRestore(x : Int, y: Int) : Boolean {
        // Uses the mapping without the fallback, so this is false whenever the mapped cell itself
        // is unsupported.
        val compatibleCell = getCompatibleCellForRestoreWhenOS12(x, y)
        return UiConfig.isSupportLayout(compatibleCell[0], compatibleCell[1])
    }

    /**
     * Re-pins a legacy deep shortcut and returns its pinned info, or null.
     */
    @JvmStatic
    fun pinLegacyDeepShortcutIfNeeded(context:Context, itemInfo: WorkspaceItemInfo, key: ShortcutKey, shortcutManager: DeepShortcutManager) : ShortcutInfo? {
        // The method returns null unless the intent exists, has categories, and those categories
        // contain the legacy shortcut category string.
        var isLegacy = itemInfo.intent == null
        isLegacy = isLegacy || (itemInfo.intent.categories == null)
        isLegacy = isLegacy || !(itemInfo.intent.categories.contains(context.getString(R.string.legacy_shortcut_intent_category)))
        if (isLegacy) {
            return null
        }

        LogUtils.d(TAG, "pinLegacyDeepShortcutIfNeed legacy shortcut data detected")
        // unpin it first
        shortcutManager.unpinShortcut(key)
        // pin it after
        shortcutManager.pinShortcut(key)

        val shortcutId = itemInfo.intent.getStringExtra(ShortcutKey.EXTRA_SHORTCUT_ID)
        // The re-pin has already happened by this point even when this returns null.
        if (TextUtils.isEmpty(shortcutId)) {
            LogUtils.w(TAG, "pinLegacyDeepShortcutIfNeed PinnedBackupShortcut, shortcutId is empty! itemInfo = $itemInfo")
            return null
        }
        // Only the first pinned result for this id and user is returned.
        val shortcutInfo = shortcutManager.queryForPinnedShortcuts(itemInfo.targetPackage, listOf(shortcutId), itemInfo.user)
        LogUtils.d(TAG, "pinLegacyDeepShortcutIfNeed result = ${shortcutManager.wasLastCallSuccess()}, intent = ${itemInfo.intent}, ${shortcutInfo.size}")
        return if (shortcutInfo.isNotEmpty()) {
            shortcutInfo[0]
        } else {
            null
        }
    }

    @JvmStatic
    fun updateGridIfNeeded(context : Context, grids : IntArray) {
        if (!hasUpdated(context)){
            // The original grid is stored even when no change follows.
            mOriginalGrid = Point(grids[0], grids[1])
            // Worked case: [2, 4] becomes [3, 4]; if row count 4 is unsupported (checked with x =
            // -1), it becomes [3, 5]. The caller's array is changed in place.
            if (grids[0] == 2) {
                grids[0] = 3
                mGridChanged = true
            }
            if (grids[1] == 4 && !UiConfig.isSupportLayout(-1, grids[1])) {
                grids[1] = 5
                mGridChanged = true
            }
            if (mGridChanged) {
                mUpdatedGrid = Point(grids[0], grids[1])
                LayoutSettingsHelper.saveLayoutInfo(context, grids[0], grids[1])
                // Each mode's stored layout is passed through the same restore mapping, so these
                // settings can fall back to the current drawer/standard setting.
                for (mode in listOf(LauncherMode.Drawer, LauncherMode.Standard)) {
                    val modeBuilder = AbsLauncherMode.Builder(context).mode(mode)
                    val mode = modeBuilder.build()
                    val rawSettings = mode.getCurrentModeLayoutSetting()
                    val newSettings = getCompatibleCellForRestore(rawSettings[0], rawSettings[1])
                    mode.setCurrentModeLayoutSetting(newSettings[0], newSettings[1])
                }
            }
            LogUtils.d(TAG, "updateGridIfNeeded ${mGridChanged}")
        }
    }

    @JvmStatic
    fun updateWidgetInfoForRestore(widgetInfo: BackupRestoreContract.BackupItemInfo, x: Int, y: Int) {
        val compatibleCell = getCompatibleCellForRestore(x, y)
        if (LogUtils.isLogOpen()) {
            LogUtils.d(TAG,
                "updateWidgetInfoForRestore X: ${compatibleCell[0]}, $x, ${widgetInfo.spanX}; Y: ${compatibleCell[1]}, $y, ${widgetInfo.spanY}"
            )
        }
        // On large displays, a span that filled the old width or height, or exceeds the new one,
        // is set to the new size. With (2, 4) mapped to (3, 5), spanX 2 becomes 3.
        if(ScreenUtils.isLargeDisplayDevice()) {
            if (compatibleCell[0] != x && (widgetInfo.spanX == x || widgetInfo.spanX > compatibleCell[0])) {
                widgetInfo.spanX = compatibleCell[0]
            }
            if (compatibleCell[1] != y && (widgetInfo.spanY == y || widgetInfo.spanY > compatibleCell[1])) {
                widgetInfo.spanY = compatibleCell[1]
            }
        } else {
            // On other displays, only a width that filled the old column count is widened.
            if (compatibleCell[0] != x && widgetInfo.spanX == x) {
                widgetInfo.spanX = compatibleCell[0]
            }
        }

        // The final clamp keeps both spans within the mapped cell on every device.
        widgetInfo.spanX = if (widgetInfo.spanX > compatibleCell[0]) compatibleCell[0] else widgetInfo.spanX
        widgetInfo.spanY = if (widgetInfo.spanY > compatibleCell[1]) compatibleCell[1] else widgetInfo.spanY
    }

    @JvmStatic
    private fun updateWidgetInfoIfNeeded(context: Context) {

        if (LauncherModeManager.isOtaVersionUpdate()){
            if (DEBUG) {
                LogUtils.d(TAG, "updateWidgetInfoIfNeeded")
            }
            try {
                // The provider hands back a transaction binder, and use closes it even if an
                // update throws.
                val result = LauncherSettings.Settings.call(
                    context.contentResolver,
                    LauncherSettings.Settings.METHOD_NEW_DB_TRANSACTION
                )
                val transaction =
                    result.getBinder(LauncherSettings.Settings.EXTRA_VALUE) as LauncherDbUtils.SQLiteTransaction
                transaction.use {
                    for (mode in LauncherMode.values()) {
                        // Modes without an item table are skipped rather than failing the
                        // transaction.
                        if (!OplusLauncherDbUtils.isTableExist(
                                context,
                                LauncherModeManager.getItemContentUri(context, mode)
                            )
                        ) {
                            if (DEBUG) {
                                LogUtils.d(TAG, "updateWidgetInfoIfNeeded no table $mode")
                            }
                            continue
                        }
                        val itemTable = AbsLauncherMode.Builder(context).mode(mode).build().itemTableName()
                        val updatedGrid = mUpdatedGrid
                        val originalGrid = mOriginalGrid
                        // Simple mode is excluded, and the update needs grids recorded earlier in
                        // this process by updateGridIfNeeded.
                        if (mGridChanged
                            && originalGrid != null
                            && updatedGrid != null
                            && mode != LauncherMode.Simple) {

                            if (DEBUG) {
                                LogUtils.d(TAG, "updateWidgetInfoIfNeeded update widget spanX $mode")
                            }
                            val db = transaction.db
                            val values = ContentValues()
                            values.put(LauncherSettings.Favorites.SPANX, updatedGrid.x)
                            // Worked case: with the original x of 2 and the updated x of 3, rows
                            // whose spanX is 2 and whose item type matches get spanX 3.
                            val where = LauncherSettings.Favorites.SPANX + "=? AND " + LauncherSettings.Favorites.ITEM_TYPE + "=?"
                            // 5 代表小部件控件
                            val whereArgs = arrayOf(originalGrid.x.toString(), "5")
                            db.update(itemTable, values, where, whereArgs)
                        }
                    }
                    // A single commit covers every mode, so an exception before this line leaves
                    // the tables unchanged.
                    transaction.commit()
                }
            } catch (e: Exception) {
                LogUtils.w(TAG, "updateWidgetInfoIfNeeded $e")
            } finally {
                // This runs in finally, so the flag is set even when the update threw. Once it is
                // set, doMigrate and updateGridIfNeeded return early from then on. When the build
                // is not an OTA update, the flag is written in the else branch below.
                LauncherSharedPrefs.putBoolean(context, PREF_UNION_GRID_COMPACT, true)
            }
        } else {
            // On a non-OTA start, no table rewrite is done and the flag is set at once.
            LauncherSharedPrefs.putBoolean(context, PREF_UNION_GRID_COMPACT, true)
        }
    }
}
