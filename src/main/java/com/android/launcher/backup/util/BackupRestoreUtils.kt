/*
 * Converts launcher items between the device model and backup records during backup and restore,
 * and filters out items that should not be carried across. On restore, callers normalize an item
 * with adjustBackupDataModelItemInfo or adjustItemBaseInfo. The app and widget adjusters then
 * rebuild intents, widget providers and spans, and both finish in adjustScreenIdForRestore, which
 * turns a stored old screen id into a current one. An old-layout screen id is the current id plus
 * 1000, and items in container -101 get the fixed old screen id 999. Placement is tracked in
 * per-screen GridOccupancy maps and AtomicReference "last item" holders that the caller owns and
 * passes into each call. On backup, card conversion stores the new card type and widget id so that
 * the restore step can switch back to them.
 */
package com.android.launcher.backup.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.LongSparseArray
import android.util.Pair
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherModeUtil
import com.android.common.util.NullClientLogHelper
import com.android.common.util.PackageUtils
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.backup.backrestore.backup.LauncherDBParser
import com.android.launcher.backup.backrestore.restore.LayoutXMLParser
import com.android.launcher.backup.backrestore.restore.OplusRestoreComponentCompat
import com.android.launcher.backup.backrestore.restore.OplusRestoreGridCompat
import com.android.launcher.backup.backrestore.restore.ShortcutRestoreHelper
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.mode.BackupRestoreContract.ScreenInfo
import com.android.launcher.backup.rus.DynamicShortcutSupportManager
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.mode.LauncherMode
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.hotseat.expand.ExpandConfig
import com.android.launcher3.icons.GraphicsUtils
import com.android.launcher3.icons.ShortcutCachingLogic
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.GridOccupancy
import com.android.launcher3.widget.WidgetManagerHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.card.config.domain.ICardConvertStrategyManager
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.CardManager
import java.net.URISyntaxException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * 与备份有转换关系的公用工具类
 */
internal object BackupRestoreUtils {

    private val TAG = "BR-Launcher_BackupRestoreUtils"

    /**
     * Offset added to a current screen id to form an old-layout screen id;
     * convertToNewScreenIdCompatOplus60 subtracts it again, so 1003 restores as 3.
     */
    private const val OPLUS_60_START_SCREEN_ID = 1000
    /**
     * Old screen id written for every container -101 item by
     * resetHotseatAndDesktopItemOldScreenIdForOplus60; adjustScreenIdForRestore recognizes it and
     * uses cellX as the screen id instead.
     */
    private const val HOTSEAT_SCREEN_ID = 999
    /**
     * Shortcut ids compared by the filters and existence checks below; getShortcutId reads them
     * from shortcutInfo or from the intent's shortcut_id extra.
     */
    const val DYNAMIC_BREENO_SHORTCUT_ID = "PIN_SHORTCUT_ID_BREENO"
    const val STATIC_BREENO_SHORTCUT_ID = "SHORTCUT_ID_BREENO"
    /**
     * Component of the small weather widget whose spanY
     * preprocessOnePlusWidgetSpanYAndShiftOverlaps grows; the package and the class must both
     * match.
     */
    private const val ONEPLUS_SMALL_WEATHER_PKG = "com.coloros.alarmclock"
    private const val ONEPLUS_SMALL_WEATHER_CLS = "com.coloros.widget.smallweather.OnePlusWidget"

    /**
     * Records one widget's spanY change so the shift pass can run after every widget has been
     * resized; the loop destructures it in field order.
     */
    private data class Bump(
        val widget: BackupItemInfo,
        val oldSpanY: Int,
        val newSpanY: Int,
    )

    /**
     * Normalizes an item by its mapKey through adjustItemBaseInfo, turning a zero span into 1
     * (into 2 for mapKey 8). mapKey 1 and 2 also set the profile id from LauncherDBUtils, and they
     * are skipped entirely when context is null, so itemType stays unset in that case. mapKey 2
     * and 6 are forced to 1x1, and mapKey 4 keeps its stored spans. Any other mapKey, and mapKey 5
     * while isLightOSDisableCard is true, leaves the item untouched.
     */
    @JvmStatic
    fun adjustBackupDataModelItemInfo(
        context: Context?,
        mapKey: Int,
        itemInfo: BackupItemInfo
    ) {
        /**
         * Example: mapKey 1 with spanX 0 and spanY 3 becomes itemType 0 with span 1x3 and iconType
         * 100.
         */
        if (mapKey == 1) {
            if (context != null) {
                adjustItemBaseInfo(
                    itemInfo,
                    mapKey,
                    if (itemInfo.spanX != 0) itemInfo.spanX else 1,
                    if (itemInfo.spanY != 0) itemInfo.spanY else 1,
                    LauncherDBUtils.getProfileId(context),
                    100
                )
            }
        } else if (mapKey == 2) {
            if (context != null) {
                adjustItemBaseInfo(
                    itemInfo,
                    mapKey,
                    1,
                    1,
                    LauncherDBUtils.getProfileId(context),
                    null
                )
            }
        } else if (mapKey == 3) {
            adjustItemBaseInfo(
                itemInfo,
                mapKey,
                if (itemInfo.spanX != 0) itemInfo.spanX else 1,
                if (itemInfo.spanY != 0) itemInfo.spanY else 1,
                null,
                null
            )
        } else if (mapKey == 4) {
            adjustItemBaseInfo(
                itemInfo,
                mapKey,
                null,
                null,
                null,
                null
            )
        } else if (mapKey == 6) {
            adjustItemBaseInfo(
                itemInfo,
                mapKey,
                1,
                1,
                null,
                null
            )
        } else if (!AppFeatureUtils.isLightOSDisableCard() &&
            mapKey == 5
        ) {
            // A card whose config info reports size 1 is resized to 2x2; a null result or any
            // other size keeps the stored span.
            val orgCardConfigInfo = CardManager.getInstance().getCardConfigInfo(itemInfo.cardType)
            if (orgCardConfigInfo?.size == 1) {
                LogUtils.d("Backup", TAG, "Add restore card span: CARD_RESIZE_FOR_2_COL")
                adjustItemBaseInfo(
                    itemInfo,
                    mapKey,
                    2,
                    2,
                    null,
                    null
                )
            } else {
                adjustItemBaseInfo(
                    itemInfo,
                    mapKey,
                    null,
                    null,
                    null,
                    null
                )
            }
        } else if (mapKey == 7) {
            adjustItemBaseInfo(
                itemInfo,
                mapKey,
                if (itemInfo.spanX != 0) itemInfo.spanX else 1,
                if (itemInfo.spanY != 0) itemInfo.spanY else 1,
                null,
                null
            )
        } else if (mapKey == 8) {
            adjustItemBaseInfo(
                itemInfo,
                mapKey,
                if (itemInfo.spanX != 0) itemInfo.spanX else 2,
                if (itemInfo.spanY != 0) itemInfo.spanY else 2,
                null,
                null
            )
        }
    }

    /**
     * Makes an app item's intent usable on this device and then fixes its screen id. An empty or
     * unparsable intent is rebuilt from packageName and className through makeIntentDescription,
     * which yields an empty string if either name is missing. If getActivityList finds nothing for
     * the package under the current user, the item is pointed at a compat component, looked up
     * first by package and class and then by class alone, and the intent is rebuilt from it. A
     * null context skips the lookup but still rebuilds the intent and the screen id.
     */
    @JvmStatic
    fun adjustItemApplicationInfoForRestore(context: Context?, appInfo: BackupItemInfo) {
        var intentDes = appInfo.intent
        val oldPackage = appInfo.packageName
        val oldClassName = appInfo.className
        if (parseIntent(intentDes) == null) {
            val newIntentDes = makeIntentDescription(oldPackage, oldClassName)
            intentDes = newIntentDes
            appInfo.intent = newIntentDes
            LogUtils.d(
                TAG,
                "adjustItemApplicationInfoForRestore make newIntentDes from pkg: $oldPackage" +
                    ", cls: $oldClassName when oldIntentDes is null. appInfo is: $appInfo"
            )
        }
        if (context != null) {
            val newInfoList = OplusLauncherAppsCompat.getInstance(context).getActivityList(
                oldPackage,
                Process.myUserHandle()
            )
            if (newInfoList.isEmpty()) {
                // Precondition: packageName must be non-null whenever the activity list can be
                // empty, because oldPackage!! throws otherwise.
                var oplusCompactCn = OplusRestoreComponentCompat.getInstance()
                    .getOplusAppCompatComponentName(
                        context, oldPackage!!, oldClassName
                    )

                if (oplusCompactCn == null) {
                    oplusCompactCn = OplusRestoreComponentCompat.getInstance()
                        .getOplusAppCompatComponentNameOnBackupRestore(context, oldClassName)
                }

                oplusCompactCn?.run {
                    val newIntentDes = makeIntentDescription(packageName, className)
                    intentDes = newIntentDes
                    appInfo.intent = newIntentDes
                    LogUtils.d(TAG, "adjustItemApplicationInfoForRestore make newIntentDes from " +
                        "compact component: $oplusCompactCn when old cn is$oldPackage/$oldClassName," +
                        " appInfo is: $appInfo")
                }
            }
        }
        if (TextUtils.isEmpty(intentDes) && LogUtils.isLoggableDebug()) {
            // 因为上面根据下面的策略，已经保证了app项的intent与pkg和cls是一致的，已经保证了intent有值
            // 这里打印日志，断言没有不满足
            LogUtils.d("Backup", TAG,
                "adjustItemApplicationInfoForRestore make intentDes failed: No intent description for app: $appInfo")
        }

        // Runs even when no intent could be built, so the screen id conversion never depends on
        // the intent.
        adjustScreenIdForRestore(appInfo)
    }

    /**
     * A null argument leaves its field unchanged, so callers pass null to keep a stored value.
     * mapKey is stored as given and also selects itemType: 1→0, 2→1, 3→3, 4→5, 5→100, 6→6, 7→105,
     * 8→225. Any other key is stored without touching itemType.
     */
    @JvmStatic
    fun adjustItemBaseInfo(
        itemInfo: BackupItemInfo, mapKey: Int?,
        spanX: Int?, spanY: Int?, profileId: Long?, iconType: Int?
    ) {
        mapKey?.let {
            itemInfo.mapKey = it
            when (it) {
                1 -> {
                    itemInfo.itemType = 0
                }

                2 -> {
                    itemInfo.itemType = 1
                }

                3 -> {
                    itemInfo.itemType = 3
                }

                4 -> {
                    itemInfo.itemType = 5
                }

                5 -> {
                    itemInfo.itemType = 100
                }

                6 -> {
                    itemInfo.itemType = 6
                }

                7 -> {
                    itemInfo.itemType = 105
                }
                8 -> {
                    itemInfo.itemType = 225
                }
                else -> {}
            }
        }
        spanX?.also {
            itemInfo.spanX = it
        }
        spanY?.also {
            itemInfo.spanY = it
        }
        profileId?.also {
            itemInfo.profileId = it
        }
        iconType?.also {
            itemInfo.iconType = it
        }
    }

    /**
     * Resolves the widget provider for this device, then adapts the span and the screen id; every
     * path returns true. With no stored provider, the provider is built from the intent when that
     * unflattens as a component, and otherwise from packageName and className. A stored provider
     * may be swapped for a clock-compat replacement. If the result is not in WidgetManagerHelper's
     * provider map for the current user, getCompatibleWidgetProvider is asked instead.
     */
    @JvmStatic
    fun adjustItemWidgetInfoForRestore(context: Context?,
                                       widgetInfo: BackupItemInfo,
                                       mode: LauncherMode,
                                       newCellCountX: Int,
                                       newCellCountY: Int): Boolean {
        val oldAppWidgetProvider = widgetInfo.appWidgetProvider
        var appWidgetProvider = widgetInfo.appWidgetProvider
        // 备份数据中没有Provider时，从intent或pkg、cls生成
        if (TextUtils.isEmpty(appWidgetProvider)) {
            val intent = widgetInfo.intent
            // Here the intent is read as a flattened component string (package/class), not as an
            // intent URI.
            val unflattenCn = if (intent != null) {
                ComponentName.unflattenFromString(intent)
            } else {
                null
            }
            val packageName: String
            val className: String
            if (unflattenCn != null) {
                packageName = unflattenCn.packageName
                className = unflattenCn.className
            } else {
                packageName = widgetInfo.packageName
                className = widgetInfo.className
            }
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                val cn = ComponentName(packageName, className)
                appWidgetProvider = cn.flattenToString()
                LogUtils.d("Backup", TAG, "adjustItemWidgetInfoForRestore make appWidgetProvider: " +
                    "Get widget pkg and cls name: $packageName/$className")
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Backup", TAG, "adjustItemWidgetInfoForRestore make appWidgetProvider failed: " +
                            "Get widget pkg and cls name fail! intent: $intent")
                }
            }
        } else {
            val rawCompCn = ComponentName.unflattenFromString(appWidgetProvider)
            val packageName = rawCompCn?.packageName
            val className = rawCompCn?.className
            if (packageName != null && className != null) {
                val clockCompactWeatherOrSaleCn = OplusRestoreComponentCompat.getInstance()
                    .getWidgetClockCompatWeatherOrSaleComponentName(packageName, className)
                clockCompactWeatherOrSaleCn?.let {
                    LogUtils.d("Backup", TAG, "adjustItemWidgetInfoForRestore make appWidgetProvider: " +
                        "Get clock compat weatherOrSale component: $it")
                    appWidgetProvider = clockCompactWeatherOrSaleCn
                }
            }
        }

        val originCn = appWidgetProvider?.let { ComponentName.unflattenFromString(it) }
        LogUtils.d("Backup", TAG, "adjustItemWidgetInfoForRestore componentName: $originCn")

        // A null context makes info null, so the compat lookup below always runs in that case.
        val info = if (context != null && originCn != null) {
            WidgetManagerHelper.getAllProvidersMap()[
                ComponentKey(originCn, Process.myUserHandle())
            ]
        } else {
            null
        }
        if (info == null) {
            val compCn2 = appWidgetProvider?.let {
                OplusRestoreComponentCompat.getInstance().getCompatibleWidgetProvider(context, it)
            }
            LogUtils.d("Backup", TAG, "adjustItemWidgetInfoForRestore make appWidgetProvider: " +
                "Get clock compat smallOPWeather and other component: $compCn2")
            appWidgetProvider = compCn2
        }

        // A null result leaves the stored provider in place, so a failed lookup keeps the
        // backed-up value instead of clearing it.
        appWidgetProvider?.also {
            widgetInfo.appWidgetProvider = it
        }

        LogUtils.d(TAG, "adjustItemWidgetInfoForRestore reset widget provider from " +
            "$oldAppWidgetProvider to " + widgetInfo.appWidgetProvider + ", widgetInfo is: $widgetInfo")

        // Simple mode keeps the backed-up span. Other modes let OplusRestoreGridCompat fit the
        // span to the newCellCountX by newCellCountY grid, and its boolean result only controls
        // the log.
        if (mode != LauncherMode.Simple) {
            val oldSpanX = widgetInfo.spanX
            val oldSpanY = widgetInfo.spanY
            if (OplusRestoreGridCompat.updateWidgetOrCardSpanForRestore(widgetInfo,
                    newCellCountX, newCellCountY)) {
                LogUtils.d(
                    TAG, "adjustItemWidgetInfoForRestore reset widget span from " +
                        "$oldSpanX-$oldSpanY to " + widgetInfo.spanX + "-${widgetInfo.spanY}" +
                        ", widgetInfo is: $widgetInfo"
                )
            }
        }

        adjustScreenIdForRestore(widgetInfo)
        return true
    }

    /**
     * Fills a negative screenId from oldScreenId6 and returns true. It returns false and changes
     * nothing when screenId is already non-negative or oldScreenId6 is negative. Container -101
     * with old id 999 takes cellX as the screen id, and containers at 0 or below take the old id
     * with the 1000 offset removed. Positive containers get 0. Example: container -100 with
     * oldScreenId6 1002 gives screenId 2, and container -101 with 999 and cellX 3 gives 3.
     */
    @JvmStatic
    fun adjustScreenIdForRestore(appInfo: BackupItemInfo): Boolean {
        val oldScreenId = appInfo.screenId
        val container = appInfo.container
        if (appInfo.screenId >= 0) {
            return false
        }
        val oldOplus6ScreenId = appInfo.oldScreenId6

        if (oldOplus6ScreenId < 0) {
            return false
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "adjustScreenIdForRestore: appId = ${appInfo.id}, container = $container" +
                ", screenId = $oldScreenId, oldScreenId = $oldOplus6ScreenId")
        }

        // hotseat的item使用cellX作为屏幕id，文件夹内的item屏幕id置0
        val newScreenId = if (container == -101 && oldOplus6ScreenId == HOTSEAT_SCREEN_ID) {
            appInfo.cellX
        } else if (container <= 0) {
            convertToNewScreenIdCompatOplus60(oldOplus6ScreenId)
        } else {
            0
        }
        appInfo.screenId = newScreenId
        LogUtils.d(TAG, "adjustScreenIdForRestore reset screenId from $oldScreenId " +
            "to $newScreenId, appInfo is: $appInfo")
        return true
    }

    /**
     * Filters in place. mapKey 2 first goes through the deep shortcut filter, then mapKeys 1, 2, 3
     * and 6 go through hotseatFilter, which only acts on tablets. A null or any other mapKey
     * leaves the list unchanged.
     */
    @JvmStatic
    fun blackListFilter(dataList: ArrayList<BackupItemInfo>, mapKey: Int?) {
        if (mapKey == 2) {
            deepShortCutBlackListfilter(dataList)
        }
        when (mapKey) {
            1,
            2,
            3,
            6 -> {
                hotseatFilter(dataList)
            }

            else -> {}
        }
    }

    /**
     * Pairs a current screen id and rank with their old-layout forms. Example: newId 3 and rank 2
     * give ScreenInfo(4, 1003, 2, 3, 2).
     */
    @JvmStatic
    fun buildScreenInfo(newId: Int, newScreenRank: Int): BackupRestoreContract.ScreenInfo {
        val oldId = convertToOldIdForOplus60(newId)
        val oldScreenId = convertToOldScreenIdForOplus60(newId)
        val oldScreenNum = convertToOldScreenNumForOplus60(newScreenRank)
        return ScreenInfo(oldId, oldScreenId, oldScreenNum, newId, newScreenRank)
    }

    /**
     * Drawer 风格恢复小天气：spanY加一后，将桌面上其下方的格子下移，避免重叠。
     */
    @JvmStatic
    fun preprocessOnePlusWidgetSpanYAndShiftOverlaps(
        layoutMap: android.util.SparseArray<ArrayList<*>>?,
        mode: LauncherMode,
        newCellCountX: Int,
        newCellCountY: Int,
    ) {
        // Nothing is done without a layout map, and Simple mode is skipped, just as
        // adjustItemWidgetInfoForRestore leaves spans alone in that mode.
        if (layoutMap == null || mode == LauncherMode.Simple) {
            return
        }
        // Element 0 of the compat grid is taken as the width and element 1 as the height.
        val redressArray = OplusRestoreGridCompat.getDrawerAndStandardGridForCompatRestore(
            newCellCountX,
            newCellCountY,
        )
        val grid = GridSize(redressArray[0], redressArray[1])
        // Only a compat grid taller than the target continues. Example: target 4x6 with a compat
        // grid 4x7 proceeds, while a compat grid of 6 rows or fewer returns here.
        if (grid.height <= newCellCountY) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "grid.height <= newCellCountY, no need handle")
            }
            return
        }
        // Key 4 of the layout map is read as the widget list; a missing entry or one that is not
        // an ArrayList ends the pass.
        val widgetList = layoutMap.get(4) as? ArrayList<*> ?: return
        val bumps = ArrayList<Bump>()
        for (obj in widgetList) {
            // A null element is skipped, and a non-null element of another type makes the cast
            // throw ClassCastException.
            val widget = obj as BackupItemInfo? ?: continue
            if (widget.container != -100) continue
            if (!isBackupOnePlusSmallWeatherWidget(widget.appWidgetProvider)) continue
            val oldSpanY = widget.spanY
            // Grows the span by one row, capped at the grid height. Example: spanY 2 becomes 3 on
            // a 7-row grid, while spanY 7 stays 7 and records a Bump whose delta is 0.
            val newSpanY = minOf(grid.height, oldSpanY + 1)
            widget.spanY = newSpanY
            bumps.add(Bump(widget, oldSpanY, newSpanY))
            LogUtils.d(TAG, "preprocessOnePlusWidget spanY: $oldSpanY -> $newSpanY, id=${widget.id}, screen=${widget.screenId}")
        }
        if (bumps.isEmpty()) return

        // Every widget is resized before any shift, and the desktop list is collected once. So two
        // grown widgets on the same screen each push the items below them, and their shifts add
        // up.
        val allDesktop = collectDesktopItemsForOverlapPass(layoutMap)
        for ((widget, oldSpanY, newSpanY) in bumps) {
            shiftColumnBandDownForOnePlusSpanExtension(
                widget = widget,
                oldSpanY = oldSpanY,
                newSpanY = newSpanY,
                allDesktop = allDesktop,
            )
        }
    }

    /**
     * Width and height of the compat grid, taken from the two-element array returned by
     * OplusRestoreGridCompat.
     */
    data class GridSize(val width: Int, val height: Int)

    @JvmStatic
    private fun isBackupOnePlusSmallWeatherWidget(appWidgetProvider: String?): Boolean {
        if (appWidgetProvider.isNullOrEmpty()) return false
        val cn = ComponentName.unflattenFromString(appWidgetProvider) ?: return false
        return ONEPLUS_SMALL_WEATHER_PKG == cn.packageName &&
            ONEPLUS_SMALL_WEATHER_CLS == cn.className
    }

    /**
     * Gives the span used to decide which items move. It uses the stored spans, or the card config
     * spans when either stored span is not positive and cardType is non-zero, and finally at least
     * 1 on each axis. Example: spans 0x0 with a card config of 2x2 give (2, 2), and without a
     * config they give (1, 1).
     */
    @JvmStatic
    private fun getSpanForRestoreOverlapPass(item: BackupItemInfo): Pair<Int, Int> {
        var spanX = item.spanX
        var spanY = item.spanY
        if ((spanX <= 0 || spanY <= 0) && item.cardType != 0) {
            val cardConfig = CardManager.getInstance().getCardConfigInfo(item.cardType)
            if (cardConfig != null && cardConfig.spanX > 0 && cardConfig.spanY > 0) {
                spanX = cardConfig.spanX
                spanY = cardConfig.spanY
            }
        }
        return Pair(if (spanX <= 0) 1 else spanX, if (spanY <= 0) 1 else spanY)
    }

    /**
     * Flattens the lists under keys 1, 2, 3, 4, 6, 5 and 8 into one list of container -100 items;
     * key 7 is never read and missing keys are skipped. The entries are the same objects held in
     * layoutMap, so shifting them edits the layout itself.
     */
    @JvmStatic
    private fun collectDesktopItemsForOverlapPass(
        layoutMap: android.util.SparseArray<ArrayList<*>>,
    ): List<BackupItemInfo> {
        val layoutTypes = intArrayOf(1, 2, 3, 4, 6, 5, 8)
        val result = ArrayList<BackupItemInfo>()
        for (layoutType in layoutTypes) {
            val list = layoutMap.get(layoutType) as? ArrayList<*> ?: continue
            for (obj in list) {
                val item = obj as BackupItemInfo? ?: continue
                if (item.container == -100) {
                    result.add(item)
                }
            }
        }
        return result
    }

    /**
     * 纵跨小微件的 spanY 变大后，将同屏桌面上底边不在 widget 原底边之上的格子整体下移 delta。
     */
    @JvmStatic
    private fun shiftColumnBandDownForOnePlusSpanExtension(
        widget: BackupItemInfo,
        oldSpanY: Int,
        newSpanY: Int,
        allDesktop: List<BackupItemInfo>,
    ) {
        // delta is the number of rows added, and oldBottomLine is the first row under the widget
        // before it grew. Example: a widget at cellY 1 whose spanY goes from 2 to 3 gives delta 1
        // and oldBottomLine 3.
        val delta = newSpanY - oldSpanY
        val screenId = widget.screenId
        val oldBottomLine = widget.cellY + oldSpanY
        val victims = ArrayList<BackupItemInfo>()
        for (it in allDesktop) {
            // Only the screen and the container are compared, not the columns, so any other item
            // on that screen whose bottom row is at or below oldBottomLine moves. Continuing the
            // example, an item at cellY 2 with spanY 2 (bottom row 3) moves to cellY 3, while one
            // at cellY 0 with spanY 2 (bottom row 1) stays.
            if (it.id != widget.id && it.screenId == screenId && it.container == -100) {
                val victimSpanY = getSpanForRestoreOverlapPass(it).second
                val victimBottomRow = it.cellY + victimSpanY - 1
                if (victimBottomRow < oldBottomLine) continue
                victims.add(it)
            }
        }
        if (victims.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "no desktop items below widget extend line to shift")
            }
            return
        }
        // Only cellY changes; vCellX, vCellY and every other field keep their values.
        for (item in victims) {
            item.cellY = item.cellY + delta
        }
    }

    /**
     * The old-layout item id is the current id plus 1, so 0 becomes 1.
     */
    @JvmStatic
    fun convertToOldIdForOplus60(newId: Int): Int {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG,
                "convert newId:$newId——>oldId:${newId + 1}"
            )
        }
        return newId + 1
    }

    /**
     * Adds the 1000 offset; for ids of 0 and above convertToNewScreenIdCompatOplus60 reverses it.
     */
    @JvmStatic
    fun convertToOldScreenIdForOplus60(newId: Int): Int {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG,
                "convert newScreenId:$newId——>oldScreenId:${newId + 1000}"
            )
        }
        return newId + 1000
    }

    /**
     * The screen rank carries over unchanged; only the debug log is added.
     */
    @JvmStatic
    fun convertToOldScreenNumForOplus60(newScreenRank: Int): Int {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG,
                "convert newScreenRank:$newScreenRank——>oldScreenNum:$newScreenRank"
            )
        }
        return newScreenRank
    }

    /**
     * 屏幕id的兼容
     * @param oldScreenId 虚拟屏幕id
     * @return 真实屏幕id
     */
    @JvmStatic
    fun convertToNewScreenIdCompatOplus60(oldScreenId: Int): Int {
        // Ids below 1000 pass through unchanged, so 999 stays 999 and -1 stays -1, while 1002
        // becomes 2.
        var newId = oldScreenId
        if (newId >= OPLUS_60_START_SCREEN_ID) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup", TAG,
                    "convert oldScreenId:$newId——>newScreenId:${newId - OPLUS_60_START_SCREEN_ID}"
                )
            }
            newId -= OPLUS_60_START_SCREEN_ID
        }
        return newId
    }

    /**
     * Filters deep shortcut items in place, both against the resource blacklist and against the
     * BREENO shortcuts already on this device. hasBreenoShortcut checks the loaded model and the
     * pinned shortcuts. hasOnlyDynamicBreenoShortcut needs the model to hold the dynamic id
     * without the static one, so it is never true unless hasBreenoShortcut is too. As a result, at
     * most one of the two BREENO blocks below runs.
     */
    @JvmStatic
    fun deepShortCutBlackListfilter(dataList: ArrayList<BackupItemInfo>) {
        val deepShortcutPkgBlackList = LauncherApplication.getAppContext().resources.getStringArray(
            R.array.oplus_deep_shortcut_package_name_blacklist
        )
        val hasBreenoShortcut = hasBreenoShortcut()
        val hasOnlyDynamicBreenoShortcut = hasOnlyDynamicBreenoShortcut()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "deepShortCutBlackListfilter hasBreenoShortcut:$hasBreenoShortcut")
        }
        // None on the device: every BREENO item is removed and only the last one in list order is
        // appended back, so exactly one survives and it moves to the end. Example: [A, dynamic, B,
        // static] becomes [A, B, static].
        if (!hasBreenoShortcut) {
            // 将动态或静态breeno快捷方式收集到breenoShortList中，从dataList移除后只加回最后一个
            val breenoShortList = dataList.filter {
                val shortcutId = it.getShortcutId()
                shortcutId == STATIC_BREENO_SHORTCUT_ID || shortcutId == DYNAMIC_BREENO_SHORTCUT_ID
            }.also {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "deepShortCutBlackListfilter breenoShortList:${it}.size")
                }
            }
            dataList.removeAll(breenoShortList.toSet())
            val breenoPinned = breenoShortList.asIterable().lastOrNull {
                val shortcutId = it.getShortcutId()
                shortcutId == DYNAMIC_BREENO_SHORTCUT_ID || shortcutId == STATIC_BREENO_SHORTCUT_ID
            }
            breenoPinned?.let { dataList.add(it) }
        }

        // Only the dynamic one on the device: the first dynamic item in the list is kept and every
        // other BREENO item is removed. If the list has no dynamic item, all of them are removed.
        if (hasOnlyDynamicBreenoShortcut) {
            val dynamicBreeno = dataList.find {
                it.getShortcutId() == DYNAMIC_BREENO_SHORTCUT_ID
            }
            removeAllBreenoShortcutExcept(dataList, dynamicBreeno)
        }

        // This final pass removes blacklisted packages. Through shouldDeleteBreenoShortcut it also
        // drops every BREENO item when the device has one and not only the dynamic one.
        dataList.removeAll {
            packageNameMatchList(it, deepShortcutPkgBlackList)
                || shouldDeleteBreenoShortcut(hasBreenoShortcut, hasOnlyDynamicBreenoShortcut, it)
        }
    }

    /**
     * Delegates to LauncherModeUtil.syncDataForLauncherMode with its third argument set to true
     * and returns the ids it reports.
     */
    @JvmStatic
    fun deleteInvalidAppsWhenRestore(context: Context, mode: LauncherMode): List<Long> {
        return LauncherModeUtil.syncDataForLauncherMode(context, mode, true)
    }

    /**
     * Registers each rank once. The first call for a rank adds its ScreenInfo and records the id,
     * and later calls for the same rank are ignored even when they pass a different screenId. The
     * LinkedHashMap keeps ranks in the order they were registered.
     */
    @JvmStatic
    fun ensureScreenRegistered(
        screenId: Int,
        screenRank: Int,
        newScreenRankNewScreenIdMap: LinkedHashMap<Int, Int>,
        screenInfoList: ArrayList<BackupRestoreContract.ScreenInfo>,
    ) {
        if (newScreenRankNewScreenIdMap[screenRank] == null) {
            screenInfoList.add(buildScreenInfo(screenId, screenRank))
            newScreenRankNewScreenIdMap[screenRank] = screenId
        }
    }

    /**
     * True when the bit with value 2 is set in status; no other bit is checked.
     */
    @JvmStatic
    fun filterAutoInstallIconWhenBackup(itemInfo: BackupItemInfo): Boolean {
        return (itemInfo.status and 2) != 0
    }

    /**
     * Returns true, meaning skip, only when status shares a bit with 0x40000002, itemType is 0 and
     * the intent parses with a package. In that case the literal class name downloadAppClassName,
     * which filterNotInstalledAppWhenRestore writes, is skipped at once. Otherwise a null context
     * keeps the item, and a non-null one skips it only when DownloadAppsManager reports a
     * new-installing state for the package.
     */
    @JvmStatic
    fun filterDownloadOrNewInstallingAppWhenBackup(
        context: Context?,
        id: Long,
        status: Int,
        itemType: Int,
        intentDescription: String?
    ): Boolean {
        // 快捷下载和新安装应用，不需要备份
        if ((status and 0x40000002) != 0
            && itemType == 0
        ) {
            val intent = parseIntent(intentDescription)
            if (intent != null) {
                val cn = intent.component
                // The package comes from the component first and from the intent's package second.
                // An intent without a component has no class name, so only the download lookup can
                // skip it.
                val packageName = cn?.packageName ?: intent.`package`
                val clsName = cn?.className
                if (packageName != null) {
                    if ("downloadAppClassName" == clsName) {
                        LogUtils.d(
                            "LauncherDBParser",
                            "Don't backup downloadApp, intent: $intent, app: $id"
                        )
                        return true
                    } else if (context != null) {
                        val info = DownloadAppsManager.getInstance(context)
                            .getDownloadInfoByPkgName(packageName)
                        if (info != null && info.mState.isNewInstallingType()) {
                            // 新安装快捷图标也要过滤
                            LogUtils.d(
                                "LauncherDBParser",
                                "Don't backup downloading app, intent: $intent, app: $id"
                            )
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Backup-record overload that reads the flag already stored on the item.
     */
    @JvmStatic
    fun filterNewInstallingAppWhenBackup(backupItemInfo: BackupItemInfo): Boolean {
        // 新安装应用图标，不需要备份
        return backupItemInfo.isNewInstallingApp
    }

    /**
     * Returns false only to drop an item that has download info, whose package is not installed
     * for the current user, and whose userId belongs to another user. Any other item with download
     * info becomes a download placeholder: its real class moves to originClassName, className
     * becomes downloadAppClassName, and the icon, install source, state and status come from the
     * download record. Without download info or a context, the item is kept unchanged.
     */
    @JvmStatic
    fun filterNotInstalledAppWhenRestore(context: Context?, packageName: String,
                                         itemInfo: BackupItemInfo): Boolean {
        val downloadInfo = context?.let {
            DownloadAppsManager.getInstance(it).getDownloadInfoByPkgName(packageName)
        } // 该应用如果不存在下载情况则返回null

        if (downloadInfo != null) {
            val myUserHandle = Process.myUserHandle()
            val isPackageInstalled = PackageUtils.isPackageInstalled(
                context,
                packageName,
                myUserHandle
            )
            if (!isPackageInstalled && itemInfo.userId != myUserHandle.identifier) {
                // 未安装且不是当前用户的应用，不进行恢复
                LogUtils.d(TAG,
                    "don't restore app which is not installed. package: $packageName, item: $itemInfo")
                return false
            }

            itemInfo.originClassName = itemInfo.className
            itemInfo.className = "downloadAppClassName"
            itemInfo.iconResource = downloadInfo.mIconPath
            itemInfo.installSource = downloadInfo.mInstallSource
            itemInfo.installState = downloadInfo.mState.value()
            // A fixed literal status for every placeholder; it is not derived from the item's
            // previous status.
            itemInfo.status = 1073742852
            LogUtils.d(TAG,
                "restore app and set the downloading app info for $packageName, item: $itemInfo")
        }
        return true
    }

    /**
     * Returns the old grid raised to at least 4 columns and 6 rows. When raising was needed, it
     * also writes the current counts into newOsCellCountOS8 in place. Example: current [4, 5]
     * gives old [4, 6] and newOsCellCountOS8 [4, 5], while current [5, 6] gives old [5, 6] and
     * leaves newOsCellCountOS8 as passed in. The caller's array is both mutated and returned as
     * the second value.
     */
    @JvmStatic
    fun generateCellCountCompatOld(
        currentOsCellCount: IntArray,
        newOsCellCountOS8: IntArray
    ): Pair<IntArray, IntArray> {
        LogUtils.d(
            "Backup",
            TAG,
            "start generate " +
                "current os[currentOsCellCount]:${Arrays.toString(currentOsCellCount)}, " +
                "current os[newOsCellCountOS8] init:${Arrays.toString(newOsCellCountOS8)}"
        )
        val oldOsCellCount = intArrayOf(currentOsCellCount[0], currentOsCellCount[1]).also {
            var needCompat = false
            if (currentOsCellCount[0] < 4) {
                it[0] = 4
                needCompat = true
            }
            if (currentOsCellCount[1] < 6) {
                it[1] = 6
                needCompat = true
            }

            if (needCompat) {
                newOsCellCountOS8[0] = currentOsCellCount[0]
                newOsCellCountOS8[1] = currentOsCellCount[1]
                LogUtils.d(
                    "Backup",
                    TAG,
                    "end generate " +
                        "old os[oldOsCellCount]:${Arrays.toString(it)}, " +
                        "new os[newOsCellCountOS8]:${Arrays.toString(newOsCellCountOS8)}"
                )
            } else {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "end generate new&old os[cellCount]:${Arrays.toString(it)}"
                )
            }
        }
        return Pair(oldOsCellCount, newOsCellCountOS8)
    }

    /**
     * Returns 2 when AppFeatureUtils disables dynamic shortcut backup, 4 when
     * DynamicShortcutSupportManager marks the key as unsupported, and 1 otherwise. The restore
     * overloads OR this value into the stored state before passing it to
     * ShortcutUtils.isDynamicShortcutSupport.
     */
    @JvmStatic
    private fun getDynamicShortcutSupportState(shortcutKey: ShortcutKey?): Int {
        return if (AppFeatureUtils.isDisableBRDynamicShortcuts()) {
            2
        } else if (DynamicShortcutSupportManager.getInstance().isDynamicShortcutNotSupport(shortcutKey)) {
            4
        } else {
            1
        }
    }

    /**
     * Creates a screen's GridOccupancy on first use. Width and height only matter then, so a later
     * call with another size returns the existing grid unchanged.
     */
    @JvmStatic
    fun getOrCreateScreenOccupancy(
        screenOccupiedMap: HashMap<Int, GridOccupancy>,
        screenId: Int,
        width: Int,
        height: Int
    ): GridOccupancy {
        var occupancy = screenOccupiedMap[screenId]
        if (occupancy == null) {
            occupancy = GridOccupancy(width, height)
            screenOccupiedMap[screenId] = occupancy
        }
        return occupancy
    }

    /**
     * A restored id of -1 falls back to the old screen id with the 1000 offset removed. Example:
     * (-1, 1003) gives 3, and (5, 1003) gives 5.
     */
    @JvmStatic
    fun getRestoredIdCompatOplus60(newId: Int, oldScreenId: Int): Int {
        var resultId = newId
        if (resultId == -1) {
            resultId = convertToNewScreenIdCompatOplus60(oldScreenId)
        }
        return resultId
    }

    /**
     * Prefers the id of the attached ShortcutInfo and falls back to the shortcut_id extra of the
     * parsed intent; the result is null when neither exists.
     */
    @JvmStatic
    private fun BackupItemInfo.getShortcutId(): String? {
        return shortcutInfo?.id ?: parseIntent(intent)?.getStringExtra("shortcut_id")
    }

    /** Pins a restored deep shortcut again, keeping the package's other pinned shortcuts. */
    @JvmStatic
    fun rePinnedShortcutForRestore(context: Context, itemInfo: BackupItemInfo) {
        val shortcutId = itemInfo.getShortcutId()
        val packageName = itemInfo.packageName
        // Without both values no ShortcutKey can be built, so the item is logged and left
        // unpinned.
        if (shortcutId.isNullOrEmpty() || packageName.isNullOrEmpty()) {
            LogUtils.w(TAG, "rePinnedShortcutForRestore, no shortcut id or package: $itemInfo")
            return
        }
        val user = Process.myUserHandle()
        ShortcutUtils.pinShortcut(
            context, ShortcutKey(packageName, user, shortcutId), shortcutId, packageName, user
        )
    }

    /**
     * True when the launcher model holds either BREENO id, or when any user's pinned shortcuts
     * include one. With no LauncherAppState instance, every check here yields false.
     */
    @JvmStatic
    fun hasBreenoShortcut(): Boolean {
        val launcherAppState = LauncherAppState.INSTANCE.noCreate
        val staticBreenoExistFromModel = launcherAppState?.model?.isShortcutExistFromItemsIdMap(
            STATIC_BREENO_SHORTCUT_ID
        ) ?: false

        val dynamicBreenoExistFromModel = launcherAppState?.model?.isShortcutExistFromItemsIdMap(
            DYNAMIC_BREENO_SHORTCUT_ID
        ) ?: false
        return staticBreenoExistFromModel
            || dynamicBreenoExistFromModel
            || LauncherAppState.INSTANCE.noCreate?.context?.let { isBreenoShortExistFromPinned(it) } == true
    }

    /**
     * Both sources must agree: the model and the pinned shortcuts must each have the dynamic id
     * and lack the static one.
     */
    @JvmStatic
    fun hasOnlyDynamicBreenoShortcut(): Boolean {
        return isOnlyDynamicBreenoShortExistFromModel() && isOnlyDynamicBreenoShortExistFromPinned()
    }

    @JvmStatic
    fun hotseatFilter(dataList: ArrayList<BackupItemInfo>) {
        if (AppFeatureUtils.isTablet()) {
            // 平板只备份hotseat区域
            dataList.removeAll { it.container != -101 }
        }
    }

    /**
     * True for a container -101 item whose cellX is at or beyond
     * ExpandConfig.hotseatNormalItemMaxCount. Example: with a maximum of 5, cellX 5 is over the
     * limit and cellX 4 is not. Items in any other container return false.
     */
    @JvmStatic
    fun hotseatNormalNumOverItem(item: BackupItemInfo): Boolean {
        val configNum = ExpandConfig.hotseatNormalItemMaxCount
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "hotseatIconMaxNum = :$configNum")
        }
        if (item.container == -101 && item.cellX >= configNum) {
            LogUtils.dForever(
                TAG,
                "hotseatNormalNumOverItem: true, delete item: " +
                    "${item.packageName}, screenId: ${item.screenId}, cell: ${item.cellX},${item.cellY}, " +
                    "vCell: ${item.vCellX},${item.vCellY}"
            )
            return true
        }
        return false
    }

    /**
     * Matches either BREENO id across every user's pinned shortcuts returned by ShortcutUtils.
     */
    @JvmStatic
    private fun isBreenoShortExistFromPinned(context: Context): Boolean {
        return ShortcutUtils.initAllUserPinnedShortcuts(TAG, context).any {
            it.key.id == STATIC_BREENO_SHORTCUT_ID || it.key.id == DYNAMIC_BREENO_SHORTCUT_ID
        }
    }

    /**
     * Same model lookups as hasBreenoShortcut, but true only when the dynamic id is present and
     * the static one is not.
     */
    @JvmStatic
    private fun isOnlyDynamicBreenoShortExistFromModel(): Boolean {
        val launcherAppState = LauncherAppState.INSTANCE.noCreate
        val staticBreenoExistFromModel = launcherAppState?.model?.isShortcutExistFromItemsIdMap(
            STATIC_BREENO_SHORTCUT_ID
        ) ?: false

        val dynamicBreenoExistFromModel = launcherAppState?.model?.isShortcutExistFromItemsIdMap(
            DYNAMIC_BREENO_SHORTCUT_ID
        ) ?: false
        return dynamicBreenoExistFromModel && !staticBreenoExistFromModel
    }

    @JvmStatic
    private fun isOnlyDynamicBreenoShortExistFromPinned(): Boolean {
        // Without a LauncherAppState context the list is null, both flags fall to false, and the
        // result is false.
        val shortcuts = LauncherAppState.INSTANCE.noCreate?.context?.let {
            ShortcutUtils.initAllUserPinnedShortcuts(TAG, it)
        }
        val isStaticBreeoExist = shortcuts?.any {
            it.key.id == STATIC_BREENO_SHORTCUT_ID
        } ?: false
        val isDynamicBreenoShortExist = shortcuts?.any {
            it.key.id == DYNAMIC_BREENO_SHORTCUT_ID
        } ?: false
        return isDynamicBreenoShortExist && !isStaticBreeoExist
    }

    /**
     * Writes a found cell to the log file. rankIdLabel prefixes the rank and screen id labels, and
     * xy and xyV must each hold at least two values.
     */
    @JvmStatic
    fun logFoundEmptyCell(
        rankIdLabel: String,
        screenRank: Int,
        screenId: Int,
        xy: IntArray,
        xyV: IntArray,
        backupItemInfo: BackupItemInfo,
    ) {
        LogUtils.toFile("Backup", TAG,
            "updateStackChildScreenAndCell, foundEmptyCell $rankIdLabel" +
                "ScreenRank:$screenRank, " +
                "${rankIdLabel}ScreenId:$screenId, pos:${xy[0]},${xy[1]}, vPos:${xyV[0]},${xyV[1]}" +
                ", span:${backupItemInfo.validSpanX},${backupItemInfo.validSpanY}, item:$backupItemInfo")
    }

    /**
     * Marks the item's cells as occupied in the grid of lastScreenId, creating that grid at the
     * currentModeLayout size when it is missing. useVerticalCell picks vCellX and vCellY over
     * cellX and cellY. In both cases the marked area is validSpanX by validSpanY.
     */
    @JvmStatic
    fun markItemOnLastScreenOccupancy(
        backupItemInfo: BackupItemInfo,
        lastScreenId: Int,
        screenOccupiedMap: HashMap<Int, GridOccupancy>,
        currentModeLayout: IntArray,
        useVerticalCell: Boolean,
    ) {
        val countX = currentModeLayout[0]
        val countY = currentModeLayout[1]
        val cellX = if (useVerticalCell) {
            backupItemInfo.vCellX
        } else {
            backupItemInfo.cellX
        }
        val cellY = if (useVerticalCell) {
            backupItemInfo.vCellY
        } else {
            backupItemInfo.cellY
        }
        getOrCreateScreenOccupancy(
            screenOccupiedMap, lastScreenId, countX, countY
        )
        if (LogUtils.isLoggableDebug()) {
            val beforeOccupied = screenOccupiedMap[lastScreenId]?.let { "exist-${it.countX},${it.countY}" }
                ?: "new-$countX,$countY"
            val funcMsg = if (useVerticalCell) {
                "updateLastVerticalOccupancy"
            } else {
                "updateHorizontalScreenOccupancy"
            }
            val markMsg = if (useVerticalCell) {
                "ocpVerticalSize"
            } else {
                "ocpHorizontalSize"
            }
            LogUtils.d(
                "Backup", TAG,
                "$funcMsg markCell lastScreenId:$lastScreenId, pos:$cellX,$cellY, span:${backupItemInfo.validSpanX},${backupItemInfo.validSpanY}, " +
                    "$markMsg:${beforeOccupied}"
            )
        }
        screenOccupiedMap[lastScreenId]?.markCells(
            cellX, cellY, backupItemInfo.validSpanX,
            backupItemInfo.validSpanY, true
        )
    }

    @JvmStatic
    private fun packageNameMatchList(item: BackupItemInfo, stringArrayWidget: Array<String>): Boolean {
        // intent中的包名或item的包名在黑名单中即匹配
        val packageName = parseIntent(item.intent)?.component?.packageName
        // Matches when either the intent component's package or the item's own packageName is in
        // the array; a null package never matches.
        return packageName in stringArrayWidget || item.packageName in stringArrayWidget
    }

    @JvmStatic
    fun parseComponent(intentDescription: String?): ComponentName? {
        // Returns null for an empty description, an unparsable one, or an intent without a
        // component.
        if (!TextUtils.isEmpty(intentDescription)) {
            parseIntent(intentDescription)?.run {
                return component
            }
        }
        return null
    }

    @JvmStatic
    fun parseIntent(intentDescription: String?): Intent? {
        // Parses with Intent.parseUri and flags 0. Empty input returns null without logging, and a
        // URISyntaxException is logged and turned into null. Other exceptions from parseUri
        // propagate to the caller.
        return try {
            if (!TextUtils.isEmpty(intentDescription)) {
                Intent.parseUri(intentDescription, 0)
            } else {
                null
            }
        } catch (e: URISyntaxException) {
            NullClientLogHelper.logWithValue("Error parsing Intent, des = ", intentDescription, TAG)
            null
        }
    }

    @JvmStatic
    fun releaseStackOccupancyCells(
        itemInfo: BackupItemInfo?,
        screenOccupiedMap: HashMap<Int, GridOccupancy>,
        useVerticalCell: Boolean,
    ) {
        // Frees the previous item's cells when its itemType is 105, the type adjustItemBaseInfo
        // gives mapKey 7. It uses the grid stored under that item's own screenId. Nothing happens
        // for null, for other types, or for a screen without a grid, and any Throwable is logged
        // and swallowed.
        try {
            if (itemInfo != null && itemInfo.itemType == 105) {
                // 释放上一个堆叠卡片item原有位置
                val fromScreenId = itemInfo.screenId
                val lastStackOccupied = screenOccupiedMap[fromScreenId]
                if (lastStackOccupied != null) {
                    val cellX = if (useVerticalCell) {
                        itemInfo.vCellX
                    } else {
                        itemInfo.cellX
                    }
                    val cellY = if (useVerticalCell) {
                        itemInfo.vCellY
                    } else {
                        itemInfo.cellY
                    }
                    lastStackOccupied.markCells(
                        cellX, cellY, itemInfo.validSpanX, itemInfo.validSpanY, false
                    )
                    if (LogUtils.isLoggableDebug()) {
                        val funcMsg = if (useVerticalCell) "Vpos" else "Hpos"
                        LogUtils.d(
                            "Backup", TAG,
                            "releaseStackOccupancyCells, releaseCell lastScreenId:$fromScreenId, $funcMsg:$cellX,$cellY, " +
                                "span:${itemInfo.validSpanX},${itemInfo.validSpanY}, occupancy:${lastStackOccupied}"
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            DebugLog2.logThrowable(
                "releaseStackOccupancyCells error: ", TAG, e
            )
        }
    }

    @JvmStatic
    private fun removeAllBreenoShortcutExcept(dataList: ArrayList<BackupItemInfo>,
                                              dynamicBreeno: BackupItemInfo?) {
        // Removes every BREENO item except the one equal to dynamicBreeno; a null dynamicBreeno
        // means all of them are removed.
        dataList.removeAll {
            val shortcut = it.getShortcutId()
            val shouldRemove = (shortcut == STATIC_BREENO_SHORTCUT_ID || shortcut == DYNAMIC_BREENO_SHORTCUT_ID)
                && it != dynamicBreeno
            if (shouldRemove) {
                LogUtils.dForever(
                    TAG, "shouldDeleteBreenoShortcut: true, delete shortcut id: $shortcut, " +
                        "screenId: ${it.screenId}, cell: ${it.cellX},${it.cellY}, " +
                        "vCell: ${it.vCellX},${it.vCellY}"
                )
            }
            shouldRemove
        }
    }

    @JvmStatic
    private fun shouldDeleteBreenoShortcut(
        hasBreenoShortcut: Boolean,
        hasOnlyDynamicBreenoShortcut: Boolean,
        info: BackupItemInfo
    ): Boolean {
        // True for a BREENO item only when the device already has a BREENO shortcut and it is not
        // only the dynamic one.
        if (hasBreenoShortcut && !hasOnlyDynamicBreenoShortcut) {
            val shortcutId = info.getShortcutId()
            if (shortcutId == STATIC_BREENO_SHORTCUT_ID || shortcutId == DYNAMIC_BREENO_SHORTCUT_ID) {
                LogUtils.dForever(
                    TAG, "shouldDeleteBreenoShortcut: true, delete shortcut id: $shortcutId, " +
                        "screenId: ${info.screenId}, cell: ${info.cellX},${info.cellY}, " +
                        "vCell: ${info.vCellX},${info.vCellY}"
                )
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun resetFolderItemsOldScreenIdWithFolderScreenIdForOplus60(
        folderScreenMap: LongSparseArray<Int>,
        oldScreenIdMap: Map<Int, Int>,
        allItemList: ArrayList<BackupItemInfo>
    ) {
        // Folder pass: each item with a positive container looks up its folder's screen in
        // folderScreenMap by container id, then maps that screen through oldScreenIdMap into
        // oldScreenId6. Items whose folder or screen is unknown keep their oldScreenId6. It must
        // run after folderScreenMap is filled, because
        // resetHotseatAndDesktopItemOldScreenIdForOplus60 leaves folder items to this pass.
        allItemList.forEach { itemInfo ->
            val container = itemInfo.container
            if (container > 0) {
                folderScreenMap[container.toLong()]?.let { screenId ->
                    val oldScreenId = oldScreenIdMap[screenId]
                    if (oldScreenId != null) {
                        itemInfo.oldScreenId6 = oldScreenId
                        LogUtils.d(
                            TAG,
                            "setOldScreenId:$oldScreenId in folder, screen: $screenId " +
                                "itemInfo: $itemInfo"
                        )
                    } else {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(
                                "Backup", TAG,
                                "setOldScreenId: null oldScreenId in folder, screen: $screenId " +
                                    "itemInfo: $itemInfo"
                            )
                        }
                    }
                } ?: run {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            "Backup", TAG,
                            "setOldScreenId: null screen in folder, container: $container " +
                                "itemInfo: $itemInfo"
                        )
                    }
                }
            }
        }
    }

    @JvmStatic
    fun resetHotseatAndDesktopItemOldScreenIdForOplus60(
        id: Long,
        container: Int,
        screenId: Int,
        oldScreenIdMap: Map<Int, Int>,
        itemInfo: BackupItemInfo
    ): Boolean {
        // Sets oldScreenId6 by container: -101 gets 999, -100 gets oldScreenIdMap[screenId],
        // positive containers wait for the folder pass, and anything else is only logged. Returns
        // false only for a container -100 item whose screen has no entry, and that item's
        // oldScreenId6 is left as it was.
        when {
            container == -101 -> {
                itemInfo.oldScreenId6 = HOTSEAT_SCREEN_ID
                LogUtils.d(TAG,
                    "setOldScreenId:$HOTSEAT_SCREEN_ID, container: $container " +
                        "app: $itemInfo"
                )
            }
            container == -100 -> {
                oldScreenIdMap[screenId]?.let {
                    itemInfo.oldScreenId6 = it
                    LogUtils.d(
                        TAG,
                        "setOldScreenId: $it, screenId: $screenId, " +
                            "container: $container app: $itemInfo"
                    )
                }?: run {
                    LogUtils.d("Backup", TAG,
                        "setOldScreenId: null oldScreenId, " +
                            "screenId: $screenId , container: $container app: $id")
                    // This return leaves the whole function from inside the run block, so the
                    // final true is skipped.
                    return false
                }
            }
            container > 0 -> {
                // delay to set in folder
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Backup", TAG, "setOldScreenId in folder delay, container: $container " +
                            "app: $id")
                }
            }
            else -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Backup", TAG, "setOldScreenId, wrong container: $container app: $id")
                }
            }
        }

        return true
    }

    @JvmStatic
    fun setDrawerAndStandardDeviceInfoCompatOplus32(): Pair<IntArray, Boolean> {
        // Returns a fixed 4 by 6 grid for backups of that kind, and a second value that is true
        // unless FeatureOption.isExp is set.
        val target = !FeatureOption.isExp
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "when backup from oplus32, set layout to " +
                "newDrawerAndStandardCellCountX:4 " +
                "newDrawerAndStandardCellCountY:6" +
                "newIsCompactLayout:$target")
        }
        val cellCountArray =
            intArrayOf(4, 6)
        return Pair(cellCountArray, target)
    }

    @JvmStatic
    fun updateBackupItemShortcutDetail(
        backupItemInfo: BackupItemInfo,
        icon: ByteArray?,
        itemCursor: Cursor?,
        pinnedShortcutsMap: Map<ShortcutKey, ShortcutInfo>
    ) {
        // Attaches this device's dynamic shortcut state, the ShortcutInfo and a flattened icon to
        // an item during backup. The ShortcutInfo comes from pinnedShortcutsMap by the item's
        // ShortcutKey. The icon is rendered from it when the launcher is available; otherwise it
        // is copied from the passed bytes or from column 22 of itemCursor. An unsupported state
        // stores only the state, and any exception is logged with the item left partly updated.
        runCatching {
            val shortcutKey = ShortcutRestoreHelper.getShortcutKey(backupItemInfo)
            val curSupportState = getDynamicShortcutSupportState(shortcutKey)
            backupItemInfo.dynamicShortcutSupportState = curSupportState

            if (ShortcutUtils.isDynamicShortcutSupport(curSupportState)) {
                var shortcutIcon: ByteArray? = null

                val shortcutInfo = shortcutKey?.let { pinnedShortcutsMap[it] }
                if (shortcutInfo == null) {
                    LogUtils.d("Backup", LauncherDBParser.TAG,
                        "ADD backup shortcutInfo failed, shortcutKey: $shortcutKey")
                } else {
                    val theId = shortcutInfo.id
                    val theIntent = shortcutInfo.intent
                    val theBundle = shortcutInfo.intent?.extras
                    LogUtils.d("Backup", "shortcutInfo.id:$theId shortcutInfo.intent: $theIntent" +
                        ", shortcutInfo.intent.extras: $theBundle")
                }

                // Stored even when null, so a missing pinned shortcut clears any earlier value.
                backupItemInfo.shortcutInfo = shortcutInfo

                val launcher = LauncherAppState.getInstanceNoCreate()?.context
                if (launcher != null && shortcutInfo != null) {
                    val dp = LauncherAppState.getIDP(launcher)
                    val drawable: Drawable? = ShortcutCachingLogic.getIcon(launcher, shortcutInfo, dp.fillResIconDpi)
                    if (drawable != null) {
                        shortcutIcon = GraphicsUtils.flattenBitmap(BitmapUtils.drawable2Bitmap(drawable))
                    }
                }
                if (shortcutIcon == null) {
                    // 无法从快捷方式取得图标时，使用传入的图标或游标中的图标数据
                    shortcutIcon = if (itemCursor == null) {
                        // Cloned so the stored array does not share storage with the caller's
                        // buffer.
                        icon?.clone()
                    } else {
                        itemCursor.getBlob(22)?.clone()
                    }
                }

                // An empty or null icon is still stored; only the log records the failure.
                if (shortcutIcon == null || shortcutIcon.isEmpty()) {
                    LogUtils.d("Backup", LauncherDBParser.TAG,
                        "ADD backup shortcutIcon failed, shortcutKey: $shortcutKey" +
                            ", itemCursor=$itemCursor")
                }
                backupItemInfo.shortcutIcon = shortcutIcon
            } else {
                LogUtils.d("Backup", LauncherDBParser.TAG, "ADD backup dynamicShortcutSupportState:$curSupportState" +
                    ", shortcutKey: $shortcutKey")
            }
        }.onFailure {
            LogUtils.e(LauncherDBParser.TAG, "ADD backup shortcut detail failed, e: $it")
        }
    }

    @JvmStatic
    fun updateCardConvertInfoIfNeedOnBackup(itemInfo: BackupItemInfo) {
        // Rewrites a card item to the older card type that the convert strategy maps it to, so the
        // backup carries the old card. It returns unchanged when no launcher is loaded, no old
        // type is registered, either card is a theme card, or the old card is unavailable or has
        // no config. On conversion, the new type and widget id move into newCardType and
        // newAppWidgetId, which updateCardConvertInfoIfNeedOnRestore reads back.
        val launcherAppState = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = launcherAppState.model?.launcher ?: return
        val context = launcher.applicationContext
        // 获取业务映射的旧卡片类型，如果为空说明没有注册此要迁移的卡片类型，不需要转换
        val cardConvertStrategyManager: ICardConvertStrategyManager by
            GlobalDI.injectSingle<ICardConvertStrategyManager>()
        val oldCardType = cardConvertStrategyManager
            .getOldCardType(itemInfo.cardType) ?: return
        // 判断是不是主题卡
        val cardManager = CardManager.getInstance()
        val newCardConfig = cardManager.getCardConfigInfo(itemInfo.cardType)
        if (newCardConfig?.isThemeCard == true) {
            // 新卡片是主题卡，不需要转换
            LogUtils.i(TAG, "updateCardConvertInfoIfNeedOnBackup newCard isThemeCard itemInfo:$itemInfo")
            return
        }
        // 判断旧卡片信息中的卡片是否可以使用
        if (!cardManager.isCardAvailable(oldCardType)) {
            LogUtils.d(TAG, "updateCardConvertInfoIfNeedOnBackup oldCard not Available oldCardType:$oldCardType")
            return
        }
        // 获取旧卡片信息
        val oldCardConfig = cardManager.getCardConfigInfo(oldCardType) ?: return
        // 判断是不是主题卡
        if (oldCardConfig.isThemeCard) {
            // 旧卡片是主题卡，不需要转换
            LogUtils.i(TAG, "updateCardConvertInfoIfNeedOnBackup oldCard isThemeCard oldCardType:$oldCardType, itemInfo:$itemInfo")
            return
        }
        // 放置新卡片信息
        val newCardType = itemInfo.cardType
        // 更新已备份的信息为旧卡片信息
        itemInfo.cardType = oldCardType
        itemInfo.newCardType = newCardType
        itemInfo.title = oldCardConfig.getCardNameFromConfig(context)
        itemInfo.serviceId = oldCardConfig.serviceId
        itemInfo.cardCategory = oldCardConfig.category
        itemInfo.appWidgetProvider = oldCardConfig.provider.flattenToString()
        // The current appWidgetId must be saved before the next line overwrites it with an id
        // allocated for the old card type.
        itemInfo.newAppWidgetId = itemInfo.appWidgetId
        itemInfo.appWidgetId = cardManager.allocateCardId(oldCardType)
        LogUtils.d(TAG, "updateCardConvertInfoIfNeedOnBackup itemInfo:$itemInfo")
    }

    @JvmStatic
    fun updateCardConvertInfoIfNeedOnRestore(itemInfo: BackupItemInfo) {
        // Reverses the backup conversion when the device can show the new card, which needs card
        // support, an available newCardType and a newAppWidgetId other than -1. It then restores
        // type, widget id, title, service, category and provider from the new card config. In
        // every other case the item keeps the old card data.
        if (AppFeatureUtils.isLightOSDisableCard()) {
            LogUtils.d(TAG, "updateCardConvertInfoIfNeedOnRestore isLightOSDisableCard")
            return
        }
        val launcherAppState = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = launcherAppState.model?.launcher ?: return
        val context = launcher.applicationContext
        val newCardType = itemInfo.newCardType
        val newWidgetId = itemInfo.newAppWidgetId
        val cardManager = CardManager.getInstance()
        if (!cardManager.isCardAvailable(newCardType) || newWidgetId == -1) {
            LogUtils.i(TAG, "updateCardConvertInfoIfNeedOnRestore not CardAvailable " +
                "newCardType:$newCardType, newWidgetId:$newWidgetId")
            // 新卡片无效，继续使用原样式恢复
            return
        }
        // 获取新卡片信息
        val newCardConfig = cardManager.getCardConfigInfo(newCardType) ?: return
        // 恢复新卡片信息
        itemInfo.cardType = newCardType
        itemInfo.appWidgetId = newWidgetId
        itemInfo.title = newCardConfig.getCardNameFromConfig(context)
        itemInfo.serviceId = newCardConfig.serviceId
        itemInfo.cardCategory = newCardConfig.category
        itemInfo.appWidgetProvider = newCardConfig.provider.flattenToString()
        LogUtils.d(TAG, "updateCardConvertInfoIfNeedOnRestore itemInfo:$itemInfo")
    }

    @JvmStatic
    fun updateLastBackupItemRef(
        backupItemInfo: BackupItemInfo,
        lastBackupItemInfoRef: AtomicReference<BackupItemInfo?>,
        useVerticalCell: Boolean = false
    ) {
        // Keeps in the reference the furthest item seen on a screen. An empty reference is always
        // replaced. A held item on the same screenId is replaced by one on a later row, or on the
        // same row at a later column, and items on other screens never replace it. Example with
        // (x, y): held (2, 1) is replaced by (0, 2) and by (3, 1), but not by (1, 1).
        val lastBackupItemInfo = lastBackupItemInfoRef.get()
        val theCellY = if (useVerticalCell) backupItemInfo.vCellY else backupItemInfo.cellY
        val theCellX = if (useVerticalCell) backupItemInfo.vCellX else backupItemInfo.cellX
        val lastBackupItemInfoCellY = if (useVerticalCell) lastBackupItemInfo?.vCellY else lastBackupItemInfo?.cellY
        val lastBackupItemInfoCellX = if (useVerticalCell) lastBackupItemInfo?.vCellX else lastBackupItemInfo?.cellX
        val screenIdGreaterThanLast = lastBackupItemInfo != null
            && lastBackupItemInfo.screenId == backupItemInfo.screenId
            && ( lastBackupItemInfoCellY ?: 0) < theCellY
        val posGreaterThanLast = lastBackupItemInfo != null
            && lastBackupItemInfo.screenId == backupItemInfo.screenId
            && ( lastBackupItemInfoCellY ?: 0) == theCellY
            &&  (lastBackupItemInfoCellX ?: 0) < theCellX
        if (lastBackupItemInfo == null

            || screenIdGreaterThanLast
            || posGreaterThanLast) {
            // 当screenIdGreaterThanLast时，更新lastBackupItemInfo5Screen为此有效备份item，即当屏幕增大时只认可此条备份
            // 当posGreaterThanLast时，更新lastBackupItemInfo5Screen为此有效备份item，即当屏幕相同但格子宽度增大时只认
            // 可此条备份。
            lastBackupItemInfoRef.set(backupItemInfo)
        }
    }

    @JvmStatic
    fun updateLastScreenOccupancy(
        backupItemInfo: BackupItemInfo,
        lastScreenId: Int,
        horizontalScreenOccupiedMap: HashMap<Int, GridOccupancy>,
        verticalScreenOccupiedMap: HashMap<Int, GridOccupancy>,
        horizontalModeLayout: IntArray
    ) {
        // Marks one item on both the horizontal and the vertical grid of lastScreenId. The
        // vertical layout swaps the axes, so a 4x6 horizontal layout gives a 6x4 vertical one. An
        // exception is logged and skips the rest of the marking.
        runCatching {
            val verticalModeLayout = intArrayOf(horizontalModeLayout[1], horizontalModeLayout[0]) // cx,cy反向

            // 横版占用信息
            markItemOnLastScreenOccupancy(backupItemInfo, lastScreenId,
                horizontalScreenOccupiedMap, horizontalModeLayout,
                false
            )

            // 竖版占用信息
            val vCellX = backupItemInfo.vCellX // 竖版 cellX
            if (vCellX >= 0) { // 仅在备份数据包含有 ’竖版格子‘的概念 ，才需要标记占用的 ‘竖版格子’
                markItemOnLastScreenOccupancy(backupItemInfo, lastScreenId,
                    verticalScreenOccupiedMap, verticalModeLayout,
                    true
                )
            }
        }.onFailure {
            DebugLog2.logThrowable(
                "updateLastScreenOccupancy: get error, e: ", TAG, it
            )
        }
    }

    @JvmStatic
    fun updateLastStackOccupancy(
        lastHorizontalBackupItemInfoRef: AtomicReference<BackupItemInfo?>,
        lastVerticalBackupItemInfoRef: AtomicReference<BackupItemInfo?>,
        horizontalScreenOccupiedMap: HashMap<Int, GridOccupancy>,
        verticalScreenOccupiedMap: HashMap<Int, GridOccupancy>,
    ) {
        // Frees the cells of both last-item references, each in its own orientation's grid;
        // releaseStackOccupancyCells acts only when that item's itemType is 105.
        runCatching {
            val lastHorizontalBackupItemInfo = lastHorizontalBackupItemInfoRef.get()
            val lastVerticalBackupItemInfo = lastVerticalBackupItemInfoRef.get()
            releaseStackOccupancyCells(lastHorizontalBackupItemInfo, horizontalScreenOccupiedMap, false)
            releaseStackOccupancyCells(lastVerticalBackupItemInfo, verticalScreenOccupiedMap, true)
            LogUtils.d(
                "Backup", TAG,
                "updateLastStackOccupancy lastHorizontal:$lastHorizontalBackupItemInfo, lastVertical:$lastVerticalBackupItemInfo"
            )
        }.onFailure {
            DebugLog2.logThrowable(
                "updateLastStackOccupancy: get error, e: ", TAG, it
            )
        }
    }

    /**
     * Model-side overload that applies the same skip rule to the ItemInfo's install state.
     */
    @JvmStatic
    fun filterNewInstallingAppWhenBackup(itemInfo: ItemInfo): Boolean {
        // 新安装应用图标，不需要备份
        return itemInfo.mInstallState.isNewInstallingType()
    }

    @JvmStatic
    fun makeIntentDescription(pkg: String?, cls: String?): String {
        // Builds a MAIN/LAUNCHER intent URI for the component with the NEW_TASK and
        // RESET_TASK_IF_NEEDED flags. Either name being null or empty returns an empty string,
        // which parseIntent later reads as null.
        if (pkg != null && !TextUtils.isEmpty(pkg) && cls != null && !TextUtils.isEmpty(cls)) {
            val name = ComponentName(pkg, cls)
            val uri = Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(name)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            return uri.toUri(0)
        }
        return ""
    }

    @JvmStatic
    fun setItemScreenCellAndMarkOccupancy(
        backupItemInfo: BackupItemInfo,
        screenId: Int,
        xy: IntArray,
        xyV: IntArray,
        horizontalOcc: GridOccupancy,
        verticalOcc: GridOccupancy
    ) {
        // Writes a found position into oldScreenId14, oldCellX14 and oldCellY14 and into vCellX
        // and vCellY, then marks both grids with validSpanX by validSpanY. The grids are not
        // looked up by screenId here, so the caller must pass the ones for that screen.
        backupItemInfo.oldScreenId14 = screenId
        backupItemInfo.oldCellX14 = xy[0]
        backupItemInfo.oldCellY14 = xy[1]
        backupItemInfo.vCellX = xyV[0]
        backupItemInfo.vCellY = xyV[1]

        horizontalOcc.markCells(xy[0], xy[1], backupItemInfo.validSpanX,
            backupItemInfo.validSpanY, true)
        verticalOcc.markCells(xyV[0], xyV[1], backupItemInfo.validSpanX,
            backupItemInfo.validSpanY, true)
    }

    /**
     * 屏幕序号getRestoredScreenRankCompatOplus60
     */
    @JvmStatic
    fun getRestoredScreenRankCompatOplus60(newScreenRank: Int, oldScreenNum: Int): Int {
        // Only a -1 rank is replaced, and only by an old number other than -1. Example: (-1, 2)
        // gives 2, (-1, -1) stays -1, and (3, 2) gives 3.
        var resultNum = newScreenRank
        if (resultNum == -1) {
            if (oldScreenNum != -1) {
                resultNum = oldScreenNum
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup", TAG,
                    "convert oldScreenNum:$oldScreenNum——>newScreenRank:$resultNum"
                )
            }
        }
        return resultNum
    }

    /**
     * 优先使用 [cellCountXOS8] [cellCountYOS8]，各自无效时使用 [cellCountX] [cellCountY]
     */
    @JvmStatic
    fun getCellCountForNew(
        cellCountX: Int,
        cellCountY: Int,
        cellCountXOS8: Int,
        cellCountYOS8: Int,
    ): IntArray {
        // Each axis falls back separately when its OS8 value is zero or negative. Example: (4, 6,
        // 5, 0) gives [5, 6].
        val newColumn = if (cellCountXOS8 > 0) cellCountXOS8 else cellCountX
        val newRow = if (cellCountYOS8 > 0) cellCountYOS8 else cellCountY

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Backup", TAG,
                "get target os[newCellCount]:${Arrays.toString(intArrayOf(newColumn, newRow))}, " +
                    "old os[cellCount]:${Arrays.toString(intArrayOf(cellCountX, cellCountY))}, " +
                    "new os[cellCountOS8]:${
                        Arrays.toString(
                            intArrayOf(
                                cellCountXOS8,
                                cellCountYOS8
                            )
                        )
                    }"
            )
        }
        return intArrayOf(newColumn, newRow)
    }

    @JvmStatic
    fun updateBackupItemShortcutDetail(itemInfo: BackupItemInfo): Pair<Int, Int>? {
        // Restore-time merge for an item that already holds a stored state. It ORs that state with
        // this device's state, and drops shortcutInfo and shortcutIcon when the merged state is
        // not supported. It returns (stored state, device state), or null when anything throws.
        return runCatching {
            val shortcutKey = ShortcutRestoreHelper.getShortcutKey(itemInfo)
            val curSupportState = itemInfo.dynamicShortcutSupportState
            val theNewState = getDynamicShortcutSupportState(shortcutKey)
            itemInfo.dynamicShortcutSupportState = curSupportState or theNewState
            // 如果此时仍不支持，则需要清空
            if (!ShortcutUtils.isDynamicShortcutSupport(itemInfo.dynamicShortcutSupportState)) {
                itemInfo.shortcutInfo = null
                itemInfo.shortcutIcon = null
            }
            Pair(curSupportState, theNewState)
        }.onFailure {
            LogUtils.e(LayoutXMLParser.TAG, "PARSER backup shortcut detail failed, e: $it")
        }.getOrNull()
    }

    @JvmStatic
    fun updateBackupItemShortcutDetail(
        itemInfo: BackupItemInfo,
        dynamicShortcutSupportStateStr: String,
        shortcutInfoStr: String,
        shortcutInfoStrByGson: String,
        shortcutIconStr: String,
    ): Pair<Int, Int>? {
        // Same merge when the state and the shortcut data arrive as strings. A state string that
        // does not parse as an integer makes the call return null with the item untouched. The
        // shortcut is decoded only when the merged state is supported, trying the Gson form first
        // and the plain string form when that yields null.
        return runCatching {
            val shortcutKey = ShortcutRestoreHelper.getShortcutKey(itemInfo)
            // Example: a backed-up state of 1 and a device state of 4 merge to 5, and that value
            // is what isDynamicShortcutSupport checks.
            val theBackupState = Integer.parseInt(dynamicShortcutSupportStateStr)
            val theNewState = getDynamicShortcutSupportState(shortcutKey)
            // 当前设备最终的动态支持状态 = 当前设备新状态 或 备份设备状态
            itemInfo.dynamicShortcutSupportState = theBackupState or theNewState
            // 如果此时仍不支持，则无需给此item赋值shortcut
            if (ShortcutUtils.isDynamicShortcutSupport(itemInfo.dynamicShortcutSupportState)) {
                itemInfo.shortcutInfo = ShortcutUtils.getShortcutInfoFromStrByGson(shortcutInfoStrByGson)
                    ?: ShortcutUtils.getShortcutInfoFromStr(shortcutInfoStr)
                itemInfo.shortcutIcon = ShortcutUtils.getShortcutIconFromStr(shortcutIconStr)
            }
            Pair(theBackupState, theNewState)
        }.onFailure {
            LogUtils.e(LayoutXMLParser.TAG, "PARSER backup shortcut detail failed, e: $it")
        }.getOrNull()
    }

}
