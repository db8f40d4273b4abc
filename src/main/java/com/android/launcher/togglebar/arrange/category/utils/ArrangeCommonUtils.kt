/*
 * Helpers for arranging the launcher layout. They decide whether arranging is offered and which
 * grid shape to use, score items by launch count and click count, and detect or build clock,
 * search and card items. They also strip duplicate entries from an item list. Widget creation
 * pulls providers from the launcher's widget model, binds a newly allocated host id, then stamps
 * the caller's id and container -100 on the result; the card builder does the same after its
 * feature checks. The object keeps no state of its own and only reads prefs, the asset manager and
 * the launcher model.
 */
package com.android.launcher.togglebar.arrange.category.utils

import android.content.ComponentName
import android.content.Context
import android.os.Debug
import android.os.UserHandle
import com.android.common.LauncherAssetManager
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DrawAppSortManagerUtil
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.LauncherUtil
import com.android.common.util.ThemeUtils
import com.android.launcher.UiConfig
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.model.WidgetItem
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.ota.AddCardUtils
import com.android.launcher3.shortcuts.ShortcutKey
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

object ArrangeCommonUtils {
    private const val TAG = "ArrangeCommonUtils"
    const val MAX_CELL_10 = 10
    const val MAX_CELL_6 = 6
    const val OCCUPIED_COUNT_1 = 1
    const val OCCUPIED_COUNT_2 = 2
    const val OCCUPIED_COUNT_3 = 3
    private const val FOLDER_TYPE_THRESHOLD = 8

    private const val GOOGLE_SEARCH_PACKAGENAME = "com.google.android.googlequicksearchbox"
    private const val GOOGLE_SEARCH_CLASS_NAME =
        "com.google.android.googlequicksearchbox.SearchWidgetProvider"
    private const val GOOGLE_SEARCH_CLASS_NAME_OTHER =
        "com.google.android.apps.gsa.staticplugins.searchwidget.GoogleSearchWidgetProvider"
    private const val CLOCK_PACKAGE = "com.coloros.alarmclock"
    private const val ONE_PLUS_EXPORT_CLOCK_PACKAGE = "com.oneplus.deskclock"
    private const val CLOCK_WIDGET_CLASSNAME = "com.coloros.widget.smallweather.OppoWeather"

    @JvmStatic
    fun isExpTablet() = FeatureOption.isExp && AppFeatureUtils.isTablet()

    @JvmStatic
    fun checkSupportArrangeColor(context: Context?): Boolean {
        if (context == null) return false
        val config = LauncherIconConfig.getInstance().iconConfig
        val isDefaultTheme = OplusUIEngine.isDefaultTheme()
        // Color arranging needs the default theme and an icon theme other than 7 or 3. In dark
        // mode it also needs dark-mode icons to be off.
        return isDefaultTheme && config.theme != 7 && config.theme != 3 &&
                (!ThemeUtils.isDarkMode(context) || !LauncherIconConfig.isDarkModeIcon())
    }

    @JvmStatic
    fun covertBigFolderType(folderInfo: FolderInfo) {
        // Only a 2x2 folder with at most 8 items gets option flag 16. For example, 8 apps sets the
        // flag, while 9 apps or a 1x1 folder leaves the folder unchanged.
        if (folderInfo.spanX == 2 && folderInfo.spanY == 2
            && folderInfo.contents.size <= FOLDER_TYPE_THRESHOLD
        ) {
            folderInfo.setOption(16, true, null)
        }
    }

    @JvmStatic
    fun getInfoActive(context: Context, item: ItemInfo): Double {
        // The launch count is divided by 100,000,000 in floating point, so a count of 50,000,000
        // scores 0.5 and a null package scores 0.0.
        return getDailyActiveUsers(context, item.targetPackage) / 100000000
    }

    @JvmStatic
    fun getItemInfoClicks(context: Context, item: ItemInfo): Double {
        val count = LauncherSharedPrefs.getLauncherPrefs(context)
        // Counts below 5 are treated as noise: 4 clicks scores 0.0 and 5 clicks scores 5.0. The
        // count is read twice from the same prefs.
        return if (DrawAppSortManagerUtil.getClickTimes(count, item) >= 5) {
            DrawAppSortManagerUtil.getClickTimes(count, item).toDouble()
        } else {
            0.0
        }
    }

    @JvmStatic
    private fun getDailyActiveUsers(context: Context, packageName: String?): Double {
        if (packageName == null) {
            return 0.0
        }
        val count = LauncherAssetManager.getInstance(context).getPackageLaunchCount(packageName)
        LogUtils.d("Arrange_Layout", "getDailyActiveUsers packageName: $packageName count: $count")
        return count!!
    }

    @JvmStatic
    fun createClockWidget(launcher: Launcher, id: Int): LauncherAppWidgetInfo? {
        // Passing no class names means any provider from either clock package can be chosen, and
        // the shortest one wins.
        return createWidget(launcher, arrayListOf(CLOCK_PACKAGE, ONE_PLUS_EXPORT_CLOCK_PACKAGE), null, id)
    }

    @JvmStatic
    fun createGoogleSearchWidget(launcher: Launcher, id: Int): LauncherAppWidgetInfo? {
        return createWidget(
            launcher,
            arrayListOf(GOOGLE_SEARCH_PACKAGENAME),
            arrayListOf(GOOGLE_SEARCH_CLASS_NAME, GOOGLE_SEARCH_CLASS_NAME_OTHER),
            id
        )
    }

    @JvmStatic
    private fun createWidget(
        launcher: Launcher,
        packageNames: ArrayList<String>,
        classNames: ArrayList<String>?,
        maxId: Int
    ): LauncherAppWidgetInfo? {
        val targetWidgetList = mutableListOf<WidgetItem>()
        // Providers from every listed package go into one pool before sorting, so packages compete
        // only by height.
        packageNames.forEach {
            val list = launcher.model.mBgDataModel.widgetsModel
                .getWidgetProviderInfoByPackageName(it)
            targetWidgetList.addAll(list)
        }
        // 按 spanY 从小到大排序
        targetWidgetList.sortWith(Comparator { first, second -> first.spanY.compareTo(second.spanY) })
        if (targetWidgetList.isNotEmpty()) {
            // The shortest provider is the default. When class names are given, the shortest
            // provider whose class matches replaces it; if none matches, the default stays.
            var targetWidget = targetWidgetList.first()
            if (!classNames.isNullOrEmpty()) {
                targetWidget = targetWidgetList.find {
                    classNames.contains(it.componentName?.className)
                } ?: targetWidget
            }
            // A host id is allocated before binding. If the bind is refused, the method returns
            // null instead of a half-built item.
            val id = launcher.appWidgetHost.allocateAppWidgetId()
            if (!launcher.widgetManagerHelper
                    .bindAppWidgetIdIfAllowed(id, targetWidget.widgetInfo, null)){
                return null
            }
            // The host id goes into the constructor, while the item id is overwritten with maxId.
            // The two ids therefore differ: one identifies the bound widget, the other the layout
            // item.
            return LauncherAppWidgetInfo(id, targetWidget.widgetInfo.provider).apply {
                setSpanXY(targetWidget.spanX, targetWidget.spanY)
                container = -100
                this.id = maxId
            }
        }
        return null
    }

    @JvmStatic
    fun isGoogleSearch(itemInfo: ItemInfo): Boolean {
        // Only item types 5 and 99 can match, and only by provider class name; the package is not
        // checked.
        if (itemInfo.itemType == 5 ||
            itemInfo.itemType == 99) {
            if (itemInfo.targetComponent?.className == GOOGLE_SEARCH_CLASS_NAME ||
                itemInfo.targetComponent?.className == GOOGLE_SEARCH_CLASS_NAME_OTHER) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isClockWidget(info: ItemInfo): Boolean {
        if (info.itemType == 5
            || info.itemType == 99) {
            // A clock matches by either clock package name, or by the weather class name alone
            // regardless of package.
            if (info.targetComponent?.packageName == CLOCK_PACKAGE
                || info.targetComponent?.packageName == ONE_PLUS_EXPORT_CLOCK_PACKAGE
                || info.targetComponent?.className == CLOCK_WIDGET_CLASSNAME) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isWorkFolder(itemInfo: FolderInfo): Boolean {
        // Bit 0 of the options marks a work folder.
        return (itemInfo.options and 1) != 0
    }

    /**
     * 移除重复的应用图标
     */
    @JvmStatic
    fun removeSameAppItemInfo(appList: MutableList<ItemInfo>) {
        /**
         * 用 shortcutId 区分 componentName 相同的不同 shortcut
         */
        data class ItemKey(
            val componentName: ComponentName?,
            val user: UserHandle,
            val shortcutId: String?,
            val itemType: Int
        )

        // Only types 1 and 6 carry a shortcut id. It is read from the intent extra first, then
        // derived through ShortcutKey.
        fun getShortcutId(info: ItemInfo): String? {
            return if (
                info.itemType == 1 ||
                info.itemType == 6
            ) {
                info.intent?.getStringExtra(ShortcutKey.EXTRA_SHORTCUT_ID)
                    ?: ShortcutKey.fromItemInfo(info)?.id
            } else null
        }

        // Returns true when an equal key was already seen, so the first occurrence is kept and
        // later ones are dropped. Items lacking a component or user are never recorded and never
        // removed.
        fun checkRepeatItem(
            seenKeys: MutableSet<ItemKey>,
            info: ItemInfo
        ): Boolean {
            val componentName = info.targetComponent
            val user = info.user
            if (componentName != null && user != null) {
                val shortcutId: String? = when (info.itemType) {
                    1, 6 ->
                        getShortcutId(info)
                    else -> null
                }
                // The user and item type are part of the key. The same component for two users, or
                // as both an app and a shortcut, therefore survives.
                val key = ItemKey(componentName, user, shortcutId, info.itemType)
                return if (seenKeys.contains(key)) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "removeSameItemInfo remove $info, shortcutId: $shortcutId," +
                                    " itemType: ${info.itemType}${Debug.getCallers(7)}"
                        )
                    }
                    true
                } else {
                    seenKeys.add(key)
                    false
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "removeSameItemInfo return false $info")
            }
            return false
        }

        val seenKeys = mutableSetOf<ItemKey>()
        // Top-level types 225, 0, 6 and 1 are checked directly. A folder (type 3) is always kept,
        // but its contents are filtered against the same seen set. As a result, an app seen
        // earlier in the list is removed from a later folder, and list order decides which copy
        // survives. Other types are never removed.
        appList.removeIf { info ->
            when (info.itemType) {
                225, 0, 6, 1 ->
                    checkRepeatItem(seenKeys, info)
                3 -> {
                    if (info is FolderInfo) {
                        info.contents?.removeIf {
                            checkRepeatItem(seenKeys, it)
                        }
                    }
                    false
                }
                else -> false
            }
        }
    }

    /**
     * 判断是否是 Tablet 10X6 的布局
     */
    @JvmStatic
    fun isTablet10X6(targetCellXY: IntArray): Boolean {
        // The grid matches in either orientation: [10, 6] or [6, 10].
        return targetCellXY[0] == MAX_CELL_10 && targetCellXY[1] == MAX_CELL_6 ||
                targetCellXY[0] == MAX_CELL_6 && targetCellXY[1] == MAX_CELL_10
    }

    @JvmStatic
    fun isUsCard(info: ItemInfo): Boolean {
        // Any non-card item returns false because the safe cast yields null.
        return (info as? LauncherCardInfo)?.mCardType == 222220070
    }

    @JvmStatic
    fun createBreenoUsCard(launcher: Launcher, maxId: Int): LauncherCardInfo? {
        // All four gates must pass: card support, the seedling container being enabled, the card
        // being addable, and the card being available. The built item then gets container -100 and
        // the caller's id; if the built item is not a LauncherCardInfo, the result is null.
        if (FeatureOption.sIsSupportCard &&
                !AppFeatureUtils.isSeedlingContainerCardDisabled() &&
                LauncherUtil.checkCardAddEnable(
                        launcher,
                        222220070
                ) &&
                CardManager.getInstance().isCardAvailable(222220070)
        ) {
            return AddCardUtils.buildBreenoUsCardInfoForOta(launcher, LauncherModeManager.getInstance().curLauncherMode).apply {
                container = -100
                this.id = maxId
            } as? LauncherCardInfo
        } else {
            LogUtils.e("Arrange_Layout", "do not support BreenoUsCard!")
            return null
        }
    }

    @JvmStatic
    fun shouldNotShowArrange(launcher: Launcher? = null): Boolean {
        // Arranging is hidden on tablets with a 5x6 or 6x5 grid, or whenever the given launcher
        // has a folder open. Without a launcher, only the grid rule applies.
        return (AppFeatureUtils.isTablet() &&
                (UiConfig.getCols() == 5 && UiConfig.getRows() == 6 ||
                        UiConfig.getCols() == 6 && UiConfig.getRows() == 5)) ||
                launcher != null && AbstractFloatingView.getOpenFolder(launcher) != null
    }

    @JvmStatic
    fun getArrangeCellXY(originalCell: IntArray? = null): IntArray {
        // An explicit cell array overrides the configured grid. On tablets the larger dimension
        // comes first, so 6 cols and 10 rows yields [10, 6]; phones keep [cols, rows].
        val cols = originalCell?.get(0) ?: UiConfig.getCols()
        val rows = originalCell?.get(1) ?: UiConfig.getRows()
        return if (AppFeatureUtils.isTablet()) {
            intArrayOf(max(cols, rows), min(cols, rows))
        } else {
            intArrayOf(cols, rows)
        }
    }
}
