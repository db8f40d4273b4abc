/*
 * Regroups the desktop's apps into category folders and lays those folders out again across new
 * screens, together with widgets, cards, stacks and the most-clicked apps.
 * classifyCurrentWorkspaceItems picks the top-used apps, fills a category-to-items map, merges
 * categories holding 1 to 3 apps, and turns each category into a weighted FolderInfo.
 * sortAndResizeWidgetsAndCards sets the target grid size and fills the widget and card list. It
 * must run before arrangeAllItemsOnScreen, which drains both lists one GridOccupancy per screen.
 * New items draw ids from mMaxId, which convertVirtualIdToReally writes back afterwards.
 */
package com.android.launcher.togglebar.arrange.category.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.android.common.LauncherAssetManager
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DrawAppSortManagerUtil
import com.android.common.util.IconUtils
import com.android.common.util.LauncherLayoutUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.UiConfig
import com.android.launcher.bean.WorkSpaceScreenData
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.togglebar.arrange.category.AppCategoryManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.util.GridOccupancy
import com.android.launcher3.util.IntSparseArrayMap
import com.oplus.basecommon.log.LogUtils

/**
 * 应用分类整理帮助类：
 * - 对桌面应用按分类归类
 * - 合并应用数较少的分类
 * - 生成分类文件夹，并与卡片、widget、常用应用一起排布到各屏
 */
class AppCategoryHelper(
    val mContext: Launcher,
    val mAppCategoryManager: AppCategoryManager?
) {
    /**
     * Supplies the recommend-folder name id for a package, which getAppCategoryType turns into a
     * category index.
     */
    private val mAssetManager = LauncherAssetManager.getInstance(mContext)
    /**
     * Launcher preferences from which DrawAppSortManagerUtil reads click counts for the tie-break
     * key used in every sort here.
     */
    private val mPrefs: SharedPreferences = LauncherSharedPrefs.getLauncherPrefs(mContext)
    /**
     * Highest item id handed out so far; every folder, clock widget, search widget or card created
     * here takes ++mMaxId so it does not clash with stored items.
     */
    private var mMaxId: Int = -1

    /**
     * Top-used apps chosen in resetData. addItemInfoInCategoryMap keeps them out of category
     * folders and arrangeTopUseItem places them on the first screen; those that do not fit are
     * folded into folders.
     */
    private val mMoreUseList = mutableListOf<ItemInfo>()
    /**
     * Hotseat items are carried through unchanged and emitted as the screen with id -1.
     */
    private val mHostSeatList = mutableListOf<ItemInfo>()
    /**
     * Folders waiting to be placed, kept sorted by mWeight descending; placed folders are removed,
     * and screens keep being created while any remain.
     */
    private val mFolderCategoryList = mutableListOf<FolderInfo>()
    /**
     * Widgets, cards and stacks waiting to be placed, sorted largest area first and drained as
     * they are placed.
     */
    private val mWidgetsAndCardList = mutableListOf<ItemInfo>()
    /**
     * Target grid as columns, rows. It stays 0,0 until sortAndResizeWidgetsAndCards copies the
     * arrange layout into it.
     */
    private val mTargetCellXY = intArrayOf(0, 0)

    /**
     * Category index to items. Keys 0..12 are pre-created, and merging can add keys for merged
     * types returned by AppCategoryType.
     */
    private val mAppCategoryItemSortMap = HashMap<Int, MutableList<ItemInfo>>()
    private val mAppExtraCategoryItemSortMap = HashMap<Int, MutableList<ItemInfo>>()
    /**
     * Maps a pair of merged source categories to the merged category, so later leftover apps of
     * either source can be routed into the merged folder by checkAndAddToMergedCategory.
     */
    private val mAppCategoryMergeSortMap = HashMap<Pair<Int, Int>, Int>()
    /**
     * Folders already placed on the first screen. arrangeFoldersAreaInFirstScreen skips them and
     * arrangeTopUseItem removes them from mFolderCategoryList afterwards.
     */
    private val mRemoveFolderListAfterFirstScreen = mutableListOf<FolderInfo>()
    /**
     * Work folder found during classification; it is never split into categories and is returned
     * by getWorkFold.
     */
    private var mWorkFolder: FolderInfo? = null

    //合并过程中遗留的单独要处理的项
    private var mRemainingSingleCategoryItem: ItemInfo? = null
    /**
     * Items placed on the current screen. It is cleared per screen and passed to the rotation
     * bounds check in arrangeItem.
     */
    val placedArrangeItems = ArrayList<ItemInfo>()

    init {
        // Asks the launcher settings provider for the highest stored item id; a bundle without
        // "value" leaves mMaxId at -1, so the first new id is 0.
        val extras =
            LauncherSettings.Settings.call(mContext.contentResolver, "get_max_item_id")
        mMaxId = extras.getInt("value", -1)
    }
    /***
     * 对当前桌面 ItemInfo 进行分类
     * @param workspaceItems
     */
    fun classifyCurrentWorkspaceItems(workspaceItems: List<ItemInfo>) {
        // Works on a copy so the caller's list is not changed by the removal below.
        val workSpaceItems: MutableList<ItemInfo> = workspaceItems.toMutableList()
        ArrangeCommonUtils.removeSameAppItemInfo(workSpaceItems)
        // Order matters: resetData must fill mMoreUseList before classifyItems, because
        // addItemInfoInCategoryMap skips top-used apps, and merging must finish before
        // sortFolderCategoryMap builds one folder per remaining key.
        resetData(workSpaceItems)
        initCategoryMap()
        classifyItems(workSpaceItems)
        mergeSmallCategories()
        sortFolderCategoryMap()
    }

    /***
     * 获取分类文件夹名称: 每个下标对应相应的分类文件夹名称
     * @param category 分类
     */
    fun getCategoryFolderTitle(category: Int): String {
        // Titles come from a string array indexed by category.
        val categoryTitleArray =
            mContext.resources.getStringArray(com.android.launcher3.R.array.app_category_types_res_id)
        // An index outside the array, such as a merged type beyond its length, falls back to entry
        // 12, the "other" slot named in getAppCategoryType.
        return if (category in categoryTitleArray.indices) {
            categoryTitleArray[category]
        } else categoryTitleArray[12]
    }

    /**
     * Maps 0..11 to fixed title strings; 12, negative and any larger value get the "others" title.
     */
    fun getCategoryTitle(context: Context, categoryType: Int): String {
        return when (categoryType) {
            0 -> context.getString(com.android.launcher3.R.string.category_type_games)
            1 -> context.getString(com.android.launcher3.R.string.category_type_tools)
            2 -> context.getString(com.android.launcher3.R.string.category_type_photos)
            3 -> context.getString(com.android.launcher3.R.string.category_type_entertainment)
            4 -> context.getString(com.android.launcher3.R.string.category_type_shopping)
            5 -> context.getString(com.android.launcher3.R.string.category_type_social)
            6 -> context.getString(com.android.launcher3.R.string.category_type_travel)
            7 -> context.getString(com.android.launcher3.R.string.category_type_health)
            8 -> context.getString(com.android.launcher3.R.string.app_category_work_office)
            9 -> context.getString(com.android.launcher3.R.string.app_category_work_finance)
            10 -> context.getString(com.android.launcher3.R.string.category_type_education)
            11 -> context.getString(com.android.launcher3.R.string.app_category_news_reader)
            else -> context.getString(com.android.launcher3.R.string.category_type_others)
        }
    }

    //获取应用分类，12 为其他分类，游戏中心归入分类 0
    fun getAppCategoryType(packageName: String?): Int {
        // -1 means the asset manager knows no folder for this package, which maps to category 12.
        val type: Int = mAssetManager.getRecommendFolderNameId(packageName)
        val category: Int = if (-1 == type) {
            12
        } else {
            AppCategoryType.folderTypeToCategoryType(type)
        }
        // The game-center rule applies only to packages that would otherwise land in 12. A package
        // containing "gamecenter" with no known folder becomes 0, but one with a known folder
        // keeps its category.
        return if (category == 12 && packageName?.contains(PACKAGE_NAME_GAME) == true) {
            0
        } else category
    }

    /**
     * 遍历桌面 item，并以分类为键，将所有分类信息存储在 [mAppCategoryItemSortMap] 中。
     */
    private fun classifyItems(items: List<ItemInfo>) {
        LogUtils.d(TAG, "classifyItems start items size ${items.size}")
        val workSpaceItems = items
        // 类别过滤
        for (itemInfo in workSpaceItems) {
            when (itemInfo.container) {
                LauncherSettings.Favorites.CONTAINER_DESKTOP -> categorizeDesktopItem(itemInfo)
                LauncherSettings.Favorites.CONTAINER_HOTSEAT -> mHostSeatList.add(itemInfo)
            }
        }

        // 初始化完毕，打印结果便于调试
        LogUtils.d(
            TAG,
            "classifyItems end mMoreUseList ${mMoreUseList.size}" +
                "  mAppCategoryItemSortMap ${mAppCategoryItemSortMap.values.size}" +
                "  "
        )
    }
    /**
     * 桌面项归类
     * @param item
     */
    private fun categorizeDesktopItem(item: ItemInfo?) {
        item?.let {
            when (it.itemType) {
                // 文件夹
                3 -> {
                    val folderInfo = it as FolderInfo
                    if (ArrangeCommonUtils.isWorkFolder(folderInfo)) {
                        // if it is workFolder.
                        mWorkFolder = folderInfo
                        // The work folder is forced to 2x2 before it is set aside.
                        folderInfo.setSpanXY(2, 2)
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "categorizeDesktopItem folderInfo is isWorkFolder: $folderInfo")
                        }
                    } else {
                        // 文件夹内的非推荐应用加入分类表
                        val infoList = folderInfo.contents
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "categorizeDesktopItem folderInfo: $folderInfo  list size : ${infoList.size}")
                        }
                        for (info in infoList) {
                            // Recommended items inside folders are dropped rather than
                            // categorized.
                            if (!FolderRecommendUtils.isRecommendItemInfo(info)) {
                                addItemInfoInCategoryMap(info)
                            } else {
                                LogUtils.d("Arrange_Layout", TAG, "itemInfo is recommend info!")
                            }
                        }
                    }
                }
                // 堆叠
                105 -> LogUtils.i(TAG, "categorizeDesktopItem stack: $it")
                else -> {
                    // Any other desktop item is categorized by target package. Only
                    // WorkspaceItemInfo entries later become folder contents, but every entry
                    // counts toward the 1..3 size test used for merging.
                    addItemInfoInCategoryMap(it)
                }
            }
        }
    }

    /**
     * 判断是否为推荐应用或快捷方式
     *
     * @param appInfo 应用信息
     * @return 是否为推荐应用或快捷方式
     */
    fun isRecommendAppOrShortCut(appInfo: ItemInfo): Boolean {

        // True for recommended items that carry an icon, or for items whose itemType is 1 or 6;
        // these are never counted as top-used apps.
        return (appInfo is ItemInfoWithIcon && FolderRecommendUtils.isRecommendItemInfo(appInfo)) || appInfo.itemType == 6 || appInfo.itemType == 1

    }

    /**
     * 重置分类数据，并重新计算常用应用
     *
     * @param workSpaceItems 桌面项列表
     */
    private fun resetData(workSpaceItems: MutableList<ItemInfo>) {
        // Every per-run collection is cleared so the same helper can classify again;
        // mWidgetsAndCardList is cleared separately in sortAndResizeWidgetsAndCards.
        mFolderCategoryList.clear()

        mAppCategoryItemSortMap.clear()
        mAppExtraCategoryItemSortMap.clear()

        // 清空合并分类映射表
        mAppCategoryMergeSortMap.clear()

        // 清空更多使用列表
        mMoreUseList.clear()

        // 清空 Hotseat 列表
        mHostSeatList.clear()

        // 初始化后续移除的文件夹列表
        mRemoveFolderListAfterFirstScreen.clear()
        // 清空待处理单分类项
        mRemainingSingleCategoryItem = null

        placedArrangeItems.clear()
        val workSpaceItemList =
            ArrayList<ItemInfo>(workSpaceItems)

        // Top-used apps are computed from the full input list, hotseat and folder contents
        // included.
        mMoreUseList.addAll(
            getTopUseApp(
                getTopUseAppCount(),
                workSpaceItemList
            )
        )
    }

    /**
     * Number of top-used apps to keep. Tablets use the column count, or 8 on export builds with 10
     * columns. Phones take two rows' worth when the row count is even: 4x6 gives 8, while 5x9 and
     * 4x7 give one row, 5 and 4.
     */
    private fun getTopUseAppCount(): Int {
        val arrangeCellXY: IntArray = ArrangeCommonUtils.getArrangeCellXY()
        return when {
            AppFeatureUtils.isTablet() -> {
                if (FeatureOption.isExp && arrangeCellXY[0] == 10) {
                    TOP_USE_APP_COUNT_EXPORT_TABLE
                } else arrangeCellXY[0]

            }
            else -> {
                if (arrangeCellXY[1] % 2 == 0) arrangeCellXY[0] * 2 else arrangeCellXY[0]
            }
        }
    }

    /**
     * Returns the stored click count only when it is at least 5, otherwise 0, so low counts never
     * reorder items tied on weight.
     */
    private fun getItemInfoClicks(item: ItemInfo): Double {
        if (DrawAppSortManagerUtil.getClickTimes(mPrefs, item) >= 5) {
            return DrawAppSortManagerUtil.getClickTimes(mPrefs, item).toDouble()
        }
        return 0.0
    }

    /**
     * 获取近期高频点击Top 的应用信息
     * [topNumLimit]：取 TopN
     * [workspaceItems]：获取应用 itemInfo 列表
     */
    fun getTopUseApp(
        topNumLimit: Int,
        workspaceItems: ArrayList<ItemInfo>
    ): List<ItemInfo> {
        // Click times are loaded for all items before any weight is read below.
        DrawAppSortManagerUtil.loadAllAppsClickTimes(mContext, workspaceItems)
        val list: MutableList<ItemInfo> = ArrayList()
        val hostSeatItemList = ArrayList<String>()
        for (itemInfo in workspaceItems) {
            // Hotseat items are never candidates for the top-used list.
            if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                itemInfo.targetPackage?.let { hostSeatItemList.add(it) }
                continue
            }
            if (isRecommendAppOrShortCut(itemInfo)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Arrange_Layout", TAG, "getTopUseApp itemInfo skip:$itemInfo")
                }
                continue
            }
            // A folder is not a candidate itself; each non-recommended app inside it competes on
            // its own.
            when (itemInfo.itemType) {
                // 文件夹
                3 -> {
                    (itemInfo as? FolderInfo)?.contents?.forEach { workSpaceItemInfo ->
                        if (isRecommendAppOrShortCut(workSpaceItemInfo)){
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d("Arrange_Layout", TAG, "getTopUseApp FolderInfo itemInfo skip:$workSpaceItemInfo")
                            }
                        } else {
                            // The weight stored on the item here is the primary key for the later
                            // sorts of top-used apps, category lists and folder contents.
                            workSpaceItemInfo.weight = ArrangeCommonUtils.getItemInfoClicks(mContext, workSpaceItemInfo)
                            list.add(workSpaceItemInfo)
                        }
                    }
                }
                else -> {
                    itemInfo.weight = ArrangeCommonUtils.getItemInfoClicks(mContext, itemInfo)
                    list.add(itemInfo)
                }
            }
        }

        // Highest weight first, then higher click count (only counts of 5 or more matter) for
        // ties.
        list.sortWith(compareByDescending<ItemInfo> { it.weight }.thenByDescending { getItemInfoClicks(it) })
        // Looks for the contacts package's People alias among the candidates.
        var havePeopleAlias = false
        if (!list.isEmpty()) {
            havePeopleAlias =
                list.any { itemInfo -> itemInfo.targetComponent?.flattenToString() == PEOPLE_ACTIVITY_ALIAS }
        }
        var haveDialtctsAlias = false
        if (!list.isEmpty()) {
            haveDialtctsAlias =
                list.any { itemInfo -> itemInfo.targetComponent?.flattenToString() == DIALTACTS_ACTIVITY_ALIAS }
        }
        // When both contacts aliases are candidates, every Dialtacts alias entry is dropped and
        // the People alias stays. If only one alias is present, it is kept.
        if (havePeopleAlias && haveDialtctsAlias) {
            list.removeAll { itemInfo -> itemInfo.targetComponent?.flattenToString() == DIALTACTS_ACTIVITY_ALIAS }
        }
        // Fewer candidates than the limit returns them all; a limit of 0 or less returns an empty
        // list.
        return list.take(topNumLimit).toMutableList()
    }

    /***
     * 初始化分类表
     */
    private fun initCategoryMap() {
        // Pre-creating lists for 0..12 lets addItemInfoInCategoryMap add to any category that
        // getAppCategoryType can return in that range.
        for (i in 0..12) {
            mAppCategoryItemSortMap[i] = ArrayList()
            mAppExtraCategoryItemSortMap[i] = ArrayList()
        }

        mAppCategoryItemSortMap[12] = ArrayList()
        mAppExtraCategoryItemSortMap[12] = ArrayList()
    }


    /***
     * 将应用按分类加入分类表
     * @param itemInfo: 应用信息体
     */
    private fun addItemInfoInCategoryMap(itemInfo: ItemInfo?) {
        itemInfo?.let {
            // Stacks never enter a category.
            if (it.itemType == 105) {
                LogUtils.d(TAG, "addItemInfoInCategoryMap itemInfo $it }")
                return
            }

            // Type 100 is only logged; it still falls through and is categorized.
            if (it.itemType == 100) {
                LogUtils.d(TAG, "addItemInfoInCategoryMap itemInfo $it }")
            }

            // 定义应用类型，并添加到分类列表中
            val category = getAppCategoryType(it.targetPackage)
            // Skips top-used apps and duplicates within the category. A category with no list
            // makes the comparison null rather than false, so the item is not added.
            if (!mMoreUseList.contains(it) && mAppCategoryItemSortMap[category]?.contains(it) == false) {
                LogUtils.d(
                    TAG,
                    "addItemInfoInCategoryMap category $category  itemInfo $it  it.weight  ${it.weight}"
                )
                mAppCategoryItemSortMap[category]?.add(it)
            }
        }
    }

    /***
     * 对每类应用根据权重排序，并生成分类文件夹
     */
    private fun sortFolderCategoryMap() {
        // HashMap iteration order is unspecified; the mWeight sort at the end fixes the final
        // folder order.
        for ((type, appList) in mAppCategoryItemSortMap) {
            val categoryTitle = getCategoryFolderTitle(type)
            LogUtils.d(
                TAG,
                "sortFolderCategoryMap category = $type, appList = ${appList.size}, title: $categoryTitle"
            )
            if (appList.isEmpty()) {
                continue
            }

            // 根据权重排序应用列表
            appList.sortWith(compareByDescending<ItemInfo> { it.weight }.thenByDescending { getItemInfoClicks(it) })

            // 创建文件夹信息
            val folderInfo = FolderInfo().apply {
                container = LauncherSettings.Favorites.CONTAINER_DESKTOP
                // Each non-empty category consumes one new id from mMaxId.
                id = ++mMaxId
                mCategoryType = type

                // 将应用添加到文件夹中
                for (item in appList) {
                    // Only WorkspaceItemInfo entries go in, as 1x1 copies produced by
                    // resizeWorkspaceItemInfo; rank is the 0-based position at insertion.
                    if (item is WorkspaceItemInfo && !contents.contains(item)) {
                        val resizeWorkspaceItemInfo = resizeWorkspaceItemInfo(item)
                        resizeWorkspaceItemInfo.rank = contents.size
                        resizeWorkspaceItemInfo.container = id
                        add(resizeWorkspaceItemInfo, false)
                        // Folder weight is the sum of its members' click-based weights, and it
                        // orders folders for placement.
                        mWeight += ArrangeCommonUtils.getItemInfoClicks(mContext, resizeWorkspaceItemInfo)
                    }
                }

                // 设置文件夹标题
                title = getCategoryFolderTitle(type)
            }

            // 将文件夹添加到文件夹列表中
            addFolderIfNotExists(folderInfo)
        }

        // 按权重排序文件夹
        if (mFolderCategoryList.size > 1) {
            // Heaviest folders first, so they get the first screen's free cells.
            mFolderCategoryList.sortByDescending { it.mWeight }
        }
    }


    /**
     * 合并少于等于3个应用的类别。
     */
    private fun mergeSmallCategories() {
        // Categories with 1 to 3 apps, largest first.
        val smallCategories = getSmallCategoriesSorted()
        logSmallCategoriesStart(smallCategories)

        if (smallCategories.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "mergeSmallCategories end: mAppCategoryItemSortMap size=${mAppCategoryItemSortMap.values.size}"
                )
            }
            return
        }

        // With an odd count the largest small category is kept aside, and the rest are paired
        // largest with smallest. For sizes [3,3,2,1,1], the first 3 is kept, then (3,1) and (2,1)
        // are merged.
        val (keptSingleCategory, categoriesToMerge) = prepareCategoriesForMerging(smallCategories)

        val mergeCount = performHeadTailMerging(categoriesToMerge)

        processMergeResultAndLog(mergeCount, keptSingleCategory)
    }

    private fun logSmallCategoriesStart(smallCategories: List<Int>) {
        if (LogUtils.isLoggableInfo()) {
            val detail = smallCategories.map { category ->
                "分类$category(${mAppCategoryItemSortMap[category]?.size}个图标)"
            }.joinToString(", ")
            LogUtils.i(
                TAG,
                "mergeSmallCategories start -> 待合并文件夹总数=${smallCategories.size}, 详情=$detail"
            )
        }
    }

    /**
     * 分类数为奇数时，保留图标数最多的分类不参与合并。
     * 返回保留的分类（可能为空）和参与合并的分类列表。
     */
    private fun prepareCategoriesForMerging(smallCategories: MutableList<Int>): Pair<Int?, MutableList<Int>> {
        // removeAt(0) mutates the list passed in; index 0 is the largest because
        // getSmallCategoriesSorted sorts by size descending.
        return if (smallCategories.size % 2 == 1) {
            val keptCategory = smallCategories.removeAt(0)
            val keptSize = mAppCategoryItemSortMap[keptCategory]?.size ?: 0
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "mergeSmallCategories: 单数情况，保留图标数量最多的文件夹不合并: 分类=$keptCategory(图标数=$keptSize), 参与合并的文件夹数=${smallCategories.size}"
                )
            }
            Pair(keptCategory, smallCategories)
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "mergeSmallCategories: 双数情况，全部文件夹参与合并，数量=${smallCategories.size}"
                )
            }
            Pair(null, smallCategories)
        }
    }

    /**
     * 首尾两两合并分类，返回合并次数。
     */
    private fun performHeadTailMerging(categoriesToMerge: MutableList<Int>): Int {
        var mergeCount = 0
        // Both ends are removed whether or not the merge succeeded, so each pair is tried once, a
        // failed pair stays as two categories, and the loop always ends.
        while (categoriesToMerge.size >= 2) {
            val maxCategory = categoriesToMerge.first()
            val minCategory = categoriesToMerge.last()
            // Counts attempted merges, not successful ones.
            mergeCount++
            logMergeStart(mergeCount, maxCategory, minCategory)
            if (mergeTwoCategories(maxCategory, minCategory)) {
                categoriesToMerge.removeAt(0)
                categoriesToMerge.removeAt(categoriesToMerge.size - 1)
            } else {
                categoriesToMerge.removeAt(0)
                categoriesToMerge.removeAt(categoriesToMerge.size - 1)
            }
        }
        return mergeCount
    }

    private fun logMergeStart(mergeCount: Int, maxCategory: Int, minCategory: Int) {
        if (LogUtils.isLoggableDebug()) {
            val maxSize = mAppCategoryItemSortMap[maxCategory]?.size ?: 0
            val minSize = mAppCategoryItemSortMap[minCategory]?.size ?: 0
            LogUtils.d(
                TAG,
                "mergeSmallCategories: 第${mergeCount}次合并 - 最大分类=$maxCategory(图标数=$maxSize) + 最小分类=$minCategory(图标数=$minSize)"
            )
        }
    }

    /**
     * 处理合并结果：保留分类只有 1 个图标时记录到 [mRemainingSingleCategoryItem]，并打印合并后的分类。
     */
    private fun processMergeResultAndLog(mergeCount: Int, keptCategory: Int?) {
        // A kept category with a single app gets no folder: the app is stored in
        // mRemainingSingleCategoryItem and paired or placed alone later.
        if (keptCategory != null) {
            val keptList = mAppCategoryItemSortMap[keptCategory]
            if (keptList != null && keptList.size == 1) {
                mRemainingSingleCategoryItem = keptList.first()
                mAppCategoryItemSortMap.remove(keptCategory)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "mergeSmallCategories: 保留的单独分类 $keptCategory（1个图标）记录到 mRemainingSingleCategoryItem"
                    )
                }
            }
        }
        // Collects merged and kept categories for the log only; nothing else reads this set.
        val resultCategories = LinkedHashSet<Int>()
        resultCategories.addAll(mAppCategoryMergeSortMap.values.toSet())
        keptCategory?.let {
            if (mAppCategoryItemSortMap.containsKey(it)) {
                resultCategories.add(it)
            }
        }
        val existCategories = resultCategories.filter { mAppCategoryItemSortMap.containsKey(it) }
        if (LogUtils.isLoggableInfo()) {
            val detail = existCategories.map { category ->
                "分类$category(${mAppCategoryItemSortMap[category]?.size}个图标)"
            }.joinToString(", ")
            LogUtils.i(
                TAG,
                "mergeSmallCategories end: 合并次数=$mergeCount, 合并后的文件夹=[$detail]"
            )
        }
    }


    /**
     * 获取或创建指定分类的文件夹，spanX:2 spanY:2
     * @param category -分类: 文件夹类型
     */

    private fun createFoldIcon(category: Int): FolderInfo {
        // Returns the existing folder for this category if there is one, otherwise builds one with
        // a fresh id and title.
        for (folder in mFolderCategoryList) {
            if (folder.mCategoryType == category) {
                return folder
            }
        }
        val folderInfo = FolderInfo().apply {
            container = LauncherSettings.Favorites.CONTAINER_DESKTOP
            id = ++mMaxId
            this.mCategoryType = category
            title = getCategoryFolderTitle(category)
        }
        // The new folder is registered unless one with the same targetPackage is already listed;
        // it is returned either way.
        if (!mFolderCategoryList.contains(folderInfo)
            && mFolderCategoryList.filter { it.targetPackage == folderInfo.targetPackage }
                .isEmpty()
        ) {
            addFolderIfNotExists(folderInfo)
        }
        return folderInfo
    }

    /**
     * 处理未能放置的常用应用：已有对应分类文件夹则加入，否则按分类汇总后再处理。
     * [notArrangeMoreUseList] - 没空间摆放的高频点击应用列表。
     */
    private fun handleRemainingApps(notArrangeMoreUseList: List<ItemInfo>) {
        // Leftover top-used apps grouped by category when neither a category folder nor a merged
        // folder can take them.
        val unUseList = mutableMapOf<Int, MutableList<ItemInfo>>()
        notArrangeMoreUseList.forEach { itemInfo ->
            itemInfo.targetPackage?.takeIf { it.isNotEmpty() }?.let { packageName ->
                val category = getAppCategoryType(packageName)
                // First folder of the app's category.
                val categoryItem = mFolderCategoryList.firstOrNull { it.mCategoryType == category }
                LogUtils.d(
                    TAG,
                    "arrangeTopUseItem  itemInfo.weight $itemInfo.weight itemInfo:  $itemInfo  category $category categoryItem $categoryItem "
                )
                // An app already in that folder is left alone; otherwise a 1x1 copy is appended at
                // the next rank.
                if (categoryItem != null && !categoryItem.contents.contains(itemInfo)) {
                    if (itemInfo is WorkspaceItemInfo) {
                        val mappingWorkspaceItemInfo: WorkspaceItemInfo =
                            resizeWorkspaceItemInfo(itemInfo)
                        addItemToFolderWithRank(categoryItem, mappingWorkspaceItemInfo)
                    }
                } else if (categoryItem == null) {
                    // With no category folder, the app is tried against merged categories before
                    // being grouped for processUninsertedApps.
                    if (!checkAndAddToMergedCategory(category, itemInfo)) {
                        unUseList.getOrPut(category) { mutableListOf() }.add(itemInfo)
                    }
                }
            } ?: run {
                LogUtils.w(TAG, "arrangeTopUseItem packageName is null. ItemInfo = $itemInfo")
            }
        }

        // 处理合并过程中遗留的单独应用
        mRemainingSingleCategoryItem?.let { item ->
            val category = getAppCategoryType(item.targetPackage)
            unUseList.getOrPut(category) { mutableListOf() }.add(item)
            mRemainingSingleCategoryItem = null
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "processUninsertedApps: 将 mergeSmallCategories 中记录的单独图标（分类=$category）加入到列表")
            }
        }

        if (unUseList.isNotEmpty()) {
            processUninsertedApps(unUseList)
        }
    }

    /**
     * 处理未放入文件夹的应用：同分类 2 个及以上直接建文件夹，单个的两两合并分类，剩余一个留待后续放置。
     */
    private fun processUninsertedApps(uninsertedApps: Map<Int, List<ItemInfo>>) {
        if (LogUtils.isLoggableDebug()) {
            var appCount = 0
            for (apps in uninsertedApps.values) {
                appCount += apps.size
            }
            LogUtils.d(
                TAG,
                "processUninsertedApps: 开始处理，共 ${uninsertedApps.size} 个分类，$appCount 个应用"
            )
        }
        val singleAppList = mutableListOf<Pair<Int, ItemInfo>>()
        for ((category, apps) in uninsertedApps) {
            // Two or more leftovers in one category get a folder of that category, whether
            // existing or new.
            if (apps.size >= 2) {
                val folderInfo = createFoldIcon(category)
                for (app in apps) {
                    (app as? WorkspaceItemInfo)?.let {
                        addItemToFolderWithRank(folderInfo, resizeWorkspaceItemInfo(it))
                    }
                }
                // Registers the folder when createFoldIcon did not already add it.
                addFolderIfNotExists(folderInfo)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "processUninsertedApps: 分类 $category 有 ${apps.size} 个应用，直接创建文件夹"
                    )
                }
                continue
            }
            // Single leftovers are collected for pairing below.
            singleAppList.add(Pair(category, apps.first()))
        }
        // Singles are paired in map iteration order.
        while (singleAppList.size >= 2) {
            val (firstCategory, firstItem) = singleAppList.removeAt(0)
            val (secondCategory, secondItem) = singleAppList.removeAt(0)
            // If the two categories have no merged type, each app goes into a folder of its own
            // category instead.
            AppCategoryType.getMergedCategoryType(firstCategory, secondCategory)?.let { mergedCategory ->
                val folderInfo = createFoldIcon(mergedCategory)
                for (item in listOf(firstItem, secondItem)) {
                    (item as? WorkspaceItemInfo)?.let {
                        addItemToFolderWithRank(folderInfo, resizeWorkspaceItemInfo(it))
                    }
                }
                addFolderIfNotExists(folderInfo)
                // The pair is keyed as (larger index, smaller index) so later apps of either
                // category can find this merged folder.
                mAppCategoryMergeSortMap[Pair(
                    Math.max(firstCategory, secondCategory),
                    Math.min(firstCategory, secondCategory)
                )] = mergedCategory
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "processUninsertedApps: 合并分类 $firstCategory 和 $secondCategory 为 $mergedCategory"
                    )
                }
            } ?: run {
                LogUtils.e(TAG, "processUninsertedApps: 无法合并分类 $firstCategory 和 $secondCategory")
                // Without a merged type, each app goes to a folder of its own category.
                for ((singleCategory, singleItem) in listOf(Pair(firstCategory, firstItem), Pair(secondCategory, secondItem))) {
                    (singleItem as? WorkspaceItemInfo)?.let {
                        val singleFolder = createFoldIcon(singleCategory)
                        addItemToFolderWithRank(singleFolder, resizeWorkspaceItemInfo(it))
                        addFolderIfNotExists(singleFolder)
                    }
                }
            }
        }
        // An odd single left over is placed alone on a later screen by
        // tryAddRemainingSingleCategoryItem; arrangeAllItemsOnScreen keeps creating screens while
        // it is set.
        if (singleAppList.size == 1) {
            val (category, item) = singleAppList[0]
            mRemainingSingleCategoryItem = item
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "processUninsertedApps: 剩余单个分类 [$category] 待处理，itemInfo: $mRemainingSingleCategoryItem"
                )
            }
        }
    }


    /**
     * 检查指定分类是否已合并到其它分类中，若已存在则将应用添加到该合并分类中。
     */
    private fun checkAndAddToMergedCategory(category: Int, itemInfo: ItemInfo): Boolean {
        // Finds a merge pair that contains the category and uses the folder of its merged type.
        for (pair in mAppCategoryMergeSortMap.keys) {
            if (category == pair.first || category == pair.second) {
                val mergedCategoryType = mAppCategoryMergeSortMap[pair]
                val mergedCategoryItem = mFolderCategoryList.find {
                    mergedCategoryType != null && it.mCategoryType == mergedCategoryType
                }
                // Returns true once a merged folder exists and does not already hold the item. If
                // it already does, the search continues and may end false, so the item goes to the
                // leftover grouping.
                if (mergedCategoryItem != null && !mergedCategoryItem.contents.contains(itemInfo)) {
                    LogUtils.d(
                        TAG,
                        "arrangeTopUseItem itemInfo  $itemInfo  pair.first ${pair.first} category == pair.second ${category == pair.second}"
                    )
                    if (itemInfo is WorkspaceItemInfo) {
                        val mappingWorkspaceItemInfo: WorkspaceItemInfo = resizeWorkspaceItemInfo(itemInfo)
                        addItemToFolderWithRank(mergedCategoryItem, mappingWorkspaceItemInfo)
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * 放置顶部卡片或 widget，再在剩余空间放置文件夹。
     * 顶部区域已被占满时返回 true。
     */
    private fun arrangeTopCardOrWidgetArea(
        target: GridOccupancy,
        result: WorkSpaceScreenData,
        firstIndexScreen: Boolean
    ): Boolean {
        // Top cards or widgets are placed first, each searching from (0,0); those placed are
        // removed from the pending list.
        val cardOrWidgets = fetchTopShowCardsOrWidgets()
        if (cardOrWidgets.isNotEmpty()) {

            cardOrWidgets.forEach { item ->
                if (arrangeItem(item, intArrayOf(0, 0), target, result)) {
                    mWidgetsAndCardList.remove(item)
                }
            }
        }
        // The top area counts as full, and true is returned, when the last column of the second
        // row is occupied; otherwise folders are placed until that cell fills.
        if (target.isAvailable(mTargetCellXY[0] - 1, 1, 1, 1)) {
            val firstScreenRemoveFolderList = mutableListOf<FolderInfo>()
            for (folder in mFolderCategoryList) {
                // As soon as the cell fills, the folders placed so far are removed and the method
                // reports a full top area.
                if (!target.isAvailable(mTargetCellXY[0] - 1, 1, 1, 1)) {
                    mFolderCategoryList.removeAll(firstScreenRemoveFolderList)
                    return true
                }

                //记录位置
                val loc = intArrayOf(0, 0)
                // The first 1x1 vacancy is the starting point for adjustFolderSpan.
                target.findVacantCell(loc, 1, 1)

                ArrangeCommonUtils.covertBigFolderType(folder)

                val orgSpanX = folder.spanX
                val orgSpanY = folder.spanY
                // adjustFolderSpan may shrink the folder, so the original span is restored when
                // placement fails and the folder stays for a later screen.
                if (!adjustFolderSpan(loc, folder, target, result)) {
                    folder.setSpanXY(orgSpanX, orgSpanY)
                } else {
                    // When firstIndexScreen is true, placed folders are deferred to
                    // mRemoveFolderListAfterFirstScreen; otherwise they leave mFolderCategoryList
                    // at the end of the loop.
                    if (firstIndexScreen) {
                        mRemoveFolderListAfterFirstScreen.add(folder)
                    } else {
                        firstScreenRemoveFolderList.add(folder)
                    }
                }

            }
            mFolderCategoryList.removeAll(firstScreenRemoveFolderList)
        } else {
            return true
        }
        return false
    }

    // 取应用数为 1~3 的分类，按应用数降序排列
    private fun getSmallCategoriesSorted(): MutableList<Int> {
        // Keeps categories with 1..3 items. The stable sort leaves ties in HashMap key order.
        return mAppCategoryItemSortMap.keys
            .filter { mAppCategoryItemSortMap[it]?.size in 1..3 }
            .sortedByDescending { category -> mAppCategoryItemSortMap[category]?.size }
            .toMutableList()
    }

    /**
     * 合并指定两个分类的应用列表，并将新分类替换原有分类。
     * 返回是否成功合并。
     */
    private fun mergeTwoCategories(maxCategory: Int, minCategory: Int): Boolean {
        // Copies both lists so they can be restored if no merged type exists.
        val maxList = mAppCategoryItemSortMap[maxCategory].orEmpty().toMutableList()
        val minList = mAppCategoryItemSortMap[minCategory].orEmpty().toMutableList()
        val mergedList = maxList.toMutableList().apply { addAll(minList) }

        // Both sources are removed before the merged list is stored, so a merged type equal to one
        // source replaces it.
        mAppCategoryItemSortMap.remove(maxCategory)
        mAppCategoryItemSortMap.remove(minCategory)

        val mergedCategory = AppCategoryType.getMergedCategoryType(maxCategory, minCategory)
        return if (mergedCategory != null) {
            // Records the merge under (maxCategory, minCategory), which are ordered by icon count,
            // not index.
            mAppCategoryItemSortMap[mergedCategory] = mergedList
            mAppCategoryMergeSortMap[Pair(maxCategory, minCategory)] = mergedCategory
            LogUtils.d(
                TAG,
                "mergeSmallCategories: 合并成功 - 新分类=$mergedCategory(图标数=${mergedList.size}), 由分类$maxCategory 和分类 $minCategory 合并而成"
            )
            true
        } else {
            LogUtils.e(
                TAG,
                "mergeSmallCategories: 合并失败 - 无法获取合并后的分类类型，maxCategory=$maxCategory, minCategory=$minCategory"
            )
            // On failure both categories are put back unchanged.
            mAppCategoryItemSortMap[maxCategory] = maxList
            mAppCategoryItemSortMap[minCategory] = minList
            false
        }
    }

    /***
     * 排布首屏：时钟、Google 搜索、建议卡，再放文件夹和常用应用
     */
    private fun arrangeFirstScreen(
        target: GridOccupancy,
        result: WorkSpaceScreenData
    ) {
        // 首屏第一个位置放时钟 Widget
        val clockFirstFoldSpanY = when {
            (AppFeatureUtils.isTablet() && FeatureOption.isExp) -> {
                fetchClockWidget(true)
            }
            else -> {
                fetchClockWidget(false)
            }
        }
        // With no clock present, one is created on non-export builds and on export tablets, using
        // the next id; export phones get none, and nothing is created without a created activity.
        var clockWidgets: LauncherAppWidgetInfo? = clockFirstFoldSpanY ?: if (!FeatureOption.isExp || (AppFeatureUtils.isTablet() && FeatureOption.isExp) ) {
            Launcher.ACTIVITY_TRACKER.createdActivity?.let { activity ->
                mMaxId += 1
                ArrangeCommonUtils.createClockWidget(activity, mMaxId)
            }
        } else null
        // A found search widget stays in the pending list until handleGoogleWidget places it; a
        // new one is created only on export tablets.
        var googleSearchWidget = fetchGoogleSearchWidget()
        if (googleSearchWidget == null && AppFeatureUtils.isTablet() && FeatureOption.isExp) {
            mMaxId += 1
            googleSearchWidget = ArrangeCommonUtils.createGoogleSearchWidget(mContext, mMaxId)
        }
        // The suggestion card is always fetched, or created if absent.
        var suggestCard = fetchSuggestCard()
        LogUtils.d(
            TAG,
            "arrangeFirstScreen  suggestCard: $suggestCard clockWidgets $clockWidgets googleWidget $googleSearchWidget"
        )
        clockWidgets?.let { clock ->
            handleClockWidget(clock, target, result)
        }

        // The search widget is placed on export builds only.
        if (FeatureOption.isExp && googleSearchWidget != null) {
            handleGoogleWidget(googleSearchWidget, target, result)
        }
        suggestCard?.let { card ->
            handleSuggestCard(card, target, result)
        }
        // 剩余空间放置文件夹和常用应用
        arrangeLeftEmptyArea(target, result, suggestCard)
    }

    /**
     * 处理时钟 widget
     */
    private fun handleClockWidget(
        clockWidgets: LauncherAppWidgetInfo,
        target: GridOccupancy,
        result: WorkSpaceScreenData
    ) {
        // Clock height is capped at 3 rows.
        if (clockWidgets.spanY > CLOCK_WIDGET_MAX_SPAN_Y) {
            clockWidgets.setSpanY(CLOCK_WIDGET_MAX_SPAN_Y)
        }
        val loc = IntArray(2)
        val arrangeCellXY = ArrangeCommonUtils.getArrangeCellXY()
        // On export tablets the leftmost startCellX columns are marked occupied for the full
        // height, so the clock and the rest of this screen land to their right; 10x6 gives 3
        // columns.
        if (AppFeatureUtils.isTablet()) {
            if (FeatureOption.isExp) {
                val startCellX = countExportTableClockStartCellX()
                target.markCells(0, 0, startCellX, mTargetCellXY[1], true)
            } else {
                // 平板时钟水平居中
                clockWidgets.screenId = 0
                // Centres the clock: 8 columns and a 4-wide clock give x = 2. arrangeItem then
                // keeps this x without a vacancy search.
                loc[0] = (arrangeCellXY[0] - clockWidgets.spanX) / 2
            }
        }
        // After the clock is placed, a band across the full width of the top rows is reserved so
        // nothing sits beside or just below it. For example, a 4x6 phone with a one-row clock
        // reserves rows 0 and 1.
        if (arrangeItem(clockWidgets, loc, target, result)) {
            if (!LayoutUtilsManager.isCompactArrangement()) {
                if (!FeatureOption.isExp) {
                    val occupyCount = when {
                        AppFeatureUtils.isTablet() && ArrangeCommonUtils.isTablet10X6(arrangeCellXY) ->
                            Math.max(3, clockWidgets.spanY)
                        // Wordless 4x7 and 5x9 layouts reserve at least 3 rows, as do 10x6
                        // tablets.
                        WordlessDesktopHelper.isOpened && isWordLessNewLayout(arrangeCellXY[0], arrangeCellXY[1]) ->
                            Math.max(3, clockWidgets.spanY)
                        else -> Math.max(2, clockWidgets.spanY)
                    }
                    target.markCells(0, 0, arrangeCellXY[0], occupyCount, true)
                } else if (!AppFeatureUtils.isTablet()) {
                    target.markCells(0, 0, arrangeCellXY[0], 2, true)
                }
            } else if (AppFeatureUtils.isTablet()) {
                LogUtils.i(TAG, "handleClockWidget markCells OCCUPIED_COUNT_2 when isCompactArrangement")
                target.markCells(0, 0, arrangeCellXY[0], 2, true)
            }
        }
    }

    /**
     * Clock start column on export tablets: 3 for 10x6, 1 for 8x4, otherwise 0.
     */
    private fun countExportTableClockStartCellX(): Int {
        val arrangeCellXY = ArrangeCommonUtils.getArrangeCellXY()
        return if (arrangeCellXY[0] == 10 && arrangeCellXY[1] == 6) {
            CLOCK_WIDGET_WHEN_EXPORT_TABLE_START_CELL_X_NOT_VERTICAL
        } else if (arrangeCellXY[0] == 8 && arrangeCellXY[1] == 4) {
            CLOCK_WIDGET_OCCUPANCY_ROW_WHEN_TABLE_NOT_VERTICAL_4_ROW
        } else {
            0
        }
    }

    /**
     * First-screen folder quota on export tablets: 10x6 or 6x10 allows 5 folders without the
     * suggestion card and 3 with it; other grids allow 2 without the card and 0 with it.
     */
    private fun countExportTableFirstScreenIdFolderCount(suggestCard: LauncherCardInfo?): Int {
        val arrangeCellXY = ArrangeCommonUtils.getArrangeCellXY()
        return if (arrangeCellXY[0] == 10 && arrangeCellXY[1] == 6 || arrangeCellXY[0] == 6 && arrangeCellXY[1] == 10) {
            if (suggestCard == null) 5 else 3
        } else if (suggestCard == null) {
            2
        } else {
            0
        }
    }

    /**
     * 处理 Google 搜索 widget
     */
    private fun handleGoogleWidget(
        googleSearchWidget: LauncherAppWidgetInfo,
        target: GridOccupancy,
        result: WorkSpaceScreenData
    ) {
        // On export phones a one-row search widget is widened to the full grid width before
        // placement.
        if (!AppFeatureUtils.isTablet() && FeatureOption.isExp && googleSearchWidget.spanY == 1) {
            googleSearchWidget.setSpanX(mTargetCellXY[0])
        }

        if (arrangeItem(
                googleSearchWidget,
                intArrayOf(0, 0),
                target,
                result
            )
        ) {
            // On phones the full width of the widget's rows is reserved from row 0, and the span
            // is set to that width.
            if (!AppFeatureUtils.isTablet()) {
                target.markCells(0, 0, mTargetCellXY[0], googleSearchWidget.spanY, true)
                googleSearchWidget.setSpanX(mTargetCellXY[0])
            }
            // A one-row widget on phones reserves 2 rows, or 3 when the wordless desktop is on,
            // leaving a gap below it.
            if (!AppFeatureUtils.isTablet() && googleSearchWidget.spanY == 1) {
                val occupyCount = when {
                    WordlessDesktopHelper.isOpened -> Math.max(3, googleSearchWidget.spanY)
                    else -> Math.max(
                        2,
                        googleSearchWidget.spanY
                    )
                }
                target.markCells(
                    0,
                    0,
                    mTargetCellXY[0],
                    occupyCount,
                    true
                )
            }
            // The widget leaves the pending list only after placement; otherwise it is tried on
            // later screens.
            mWidgetsAndCardList.remove(googleSearchWidget)
        }
    }

    /**
     * 处理建议卡
     */
    private fun handleSuggestCard(
        suggestCard: LauncherCardInfo,
        target: GridOccupancy,
        result: WorkSpaceScreenData
    ) {
        // The result is ignored; fetchSuggestCard has already removed the card from the pending
        // list.
        arrangeItem(
            suggestCard,
            intArrayOf(0, 0),
            target,
            result
        )
    }

    /**
     * 在网格中为 item 寻找空位并放置；成功时设置位置、标记网格并加入屏幕数据。
     * [item] 待放置的项
     * [cardCellXY] 起始查找位置，放置成功后为实际位置
     * [target] 网格占用信息
     * [result] 当前屏数据
     */
    private fun arrangeItem(
        item: ItemInfo?,
        cardCellXY: IntArray,
        target: GridOccupancy,
        result: WorkSpaceScreenData
    ): Boolean {
        if (item != null) {
            //First Clock Widgets need fixed pos
            val isFind = when {
                AppFeatureUtils.isTablet() &&
                        !FeatureOption.isExp &&
                        ArrangeCommonUtils.isClockWidget(item)
                        && item.screenId == 0 && cardCellXY[0] != 0 -> true
                else -> {
                    target.findVacantCell(cardCellXY, item.spanX, item.spanY)
                }
            }

            // 检查是否超出屏幕旋转后的布局范围
            val visitedItems = ArrayList<ItemInfo>(placedArrangeItems.size + 1)
                .apply {
                    addAll(placedArrangeItems)
                    add(item)
                }
            if (isFind && !ScreenRotationHelper.getInstance().isOutOfBoundsAfterScreenRotation(
                    target, result.screenId,
                    visitedItems
                )
            ) {
                // On success the item takes the cell, marks the grid, moves to this screen (folder
                // contents too), becomes a desktop item, and is added to the screen data and the
                // placed list.
                item.setCellXY(cardCellXY[0], cardCellXY[1])
                target.markCells(item.cellX, item.cellY, item.spanX, item.spanY, true)
                item.screenId = result.screenId
                if (item is FolderInfo) {
                    item.contents?.forEach { itemInfo ->
                        itemInfo.screenId = result.screenId
                    }
                }
                item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP
                LogUtils.d(TAG, "arrangeItem itemInfo  $item")
                result.addItem(item, true)
                placedArrangeItems.add(item)
                return true
            }
        }
        return false
    }

    /**
     * 首屏剩余空间：先放文件夹，再放常用应用
     * [target] 网格占用信息
     * [result] 当前屏数据
     * [suggestCard] 建议卡片
     */
    private fun arrangeLeftEmptyArea(
        target: GridOccupancy,
        result: WorkSpaceScreenData,
        suggestCard: LauncherCardInfo?
    ) {
        // Folders go first so frequent apps fill the cells left around them.
        arrangeFoldersAreaInFirstScreen(target, result, suggestCard)
        //top use app
        arrangeTopUseItem(target, result)
    }

    /**
     * 排布非首屏：顶部卡片或 widget、分类文件夹，剩余空间放卡片或 widget
     * [target] 网格占用信息
     * [result] 当前屏数据
     */
    private fun arrangeOtherScreen(
        target: GridOccupancy,
        result: WorkSpaceScreenData,
        currentScreenIndex: Int
    ) {
        // When arrangeTopCardOrWidgetArea returns false, the rest of this screen is filled with
        // widgets and cards only; when it returns true, folders get a second pass before that.
        if (!arrangeTopCardOrWidgetArea(target, result, false)) {
            arrangeCardOrWidgetLeftScreen(target, result)
            return
        }
        if (mFolderCategoryList.isNotEmpty()) {
            var index = 0
            val removeItemList = mutableListOf<FolderInfo>()
            // A folder that does not fit is skipped rather than ending the loop, so smaller
            // folders later in the list can still be placed.
            for (folder in mFolderCategoryList) {
                // 设置不同的布局方式
                setFolderSpan(folder, index, currentScreenIndex)
                index += 1
                ArrangeCommonUtils.covertBigFolderType(folder)
                val loc = intArrayOf(0, 0)
                val orgSpanX = folder.spanX
                val orgSpanY = folder.spanY
                target.findVacantCell(loc, 1, 1)
                if (!adjustFolderSpan(loc, folder, target, result)) {
                    folder.setSpanXY(orgSpanX, orgSpanY)
                    continue
                } else {
                    removeItemList.add(folder)
                }
            }
            mFolderCategoryList.removeAll(removeItemList)
        }
        arrangeCardOrWidgetLeftScreen(target, result)
    }

    // 根据剩余空间调整文件夹尺寸后放置
    private fun adjustFolderSpan(
        loc: IntArray,
        folder: FolderInfo,
        target: GridOccupancy,
        result: WorkSpaceScreenData
    ): Boolean {
        // Custom 4x6 and 4x7 layouts keep the span set by setFolderSpan. Other grids take the
        // largest span that fits from loc: 2x2, then 1x2, 2x1, 1x1. On a 5-column grid with loc
        // (4,0), 2x2 does not fit and 1x2 is used.
        var arrangeSucess = false
        when {
            needCustomizeLayout() -> {
                arrangeSucess = arrangeItem(
                    folder,
                    loc,
                    target,
                    result
                )
            }
            loc[0] + 2 <= mTargetCellXY[0] && loc[1] + 2 <= mTargetCellXY[1] -> {
                arrangeSucess = arrangeItem(
                    folder,
                    loc,
                    target,
                    result
                )
            }
            loc[0] + 1 <= mTargetCellXY[0] && loc[1] + 2 <= mTargetCellXY[1] -> {
                folder.setSpanXY(1, 2)
                arrangeSucess = arrangeItem(
                    folder,
                    loc,
                    target,
                    result
                )
            }
            loc[0] + 2 <= mTargetCellXY[0] && loc[1] + 1 <= mTargetCellXY[1] -> {
                folder.setSpanXY(2, 1)
                arrangeSucess = arrangeItem(
                    folder,
                    loc,
                    target,
                    result
                )
            }
            else -> {
                folder.setSpanXY(1, 1)
                arrangeSucess = arrangeItem(
                    folder,
                    loc,
                    target,
                    result
                )
            }
        }
        return arrangeSucess
    }

    // 设置文件夹大小
    private fun setFolderSpan(folder: FolderInfo, index: Int, currentScreenIndex: Int) {
        // Preset folder spans apply to 4x6 and 4x7 grids only.
        if (needCustomizeLayout()) {
            arrangeFoldSpanWhenForeSpanX(folder, index,currentScreenIndex)
        }
    }

    /**
     * 4x6/4x7 布局下按文件夹序号设置文件夹尺寸
     */
    private fun arrangeFoldSpanWhenForeSpanX(folder: FolderInfo, index: Int,currentScreenIndex: Int) {
        // Wordless 4x7: on screen index 1 the first four folders are 2x2 and the fifth and sixth
        // 2x1; on other screens three are 2x2, two 1x2 and two 2x1. Later folders keep their
        // current span.
        if (WordlessDesktopHelper.isOpened && mTargetCellXY.contentEquals(LAYOUT_4x7)) {
            if (currentScreenIndex == 1) {
                when (index) {
                    in 0..3 -> folder.setSpanXY(2, 2)
                    4, 5 -> folder.setSpanXY(2, 1)
                }
            } else {
                when (index) {
                    in 0..2 -> folder.setSpanXY(2, 2)
                    3, 4 -> folder.setSpanXY(1, 2)
                    5, 6 -> folder.setSpanXY(2, 1)
                }
            }
        } else if (mTargetCellXY.contentEquals(LAYOUT_4x6)) {
            // On 4x6, screen index 1 gets three 2x2 folders and then two 2x1; other screens use
            // 2x2 throughout.
            if (currentScreenIndex == 1) {
                when (index) {
                    in 0..2 -> folder.setSpanXY(2, 2)
                    3, 4 -> folder.setSpanXY(2, 1)
                }
            } else {
                folder.setSpanXY(2, 2)
            }
        }
    }

    // 剩余空间依次放置卡片或 widget，放不下即停止
    private fun arrangeCardOrWidgetLeftScreen(
        target: GridOccupancy,
        result: WorkSpaceScreenData
    ) {
        // Items are tried largest first and the loop stops at the first that does not fit, so
        // smaller items never jump ahead of it; the rest wait for the next screen.
        if (mWidgetsAndCardList.isNotEmpty()) {
            val removeItem = mutableListOf<ItemInfo>()
            for (widget in mWidgetsAndCardList) {
                val cardPos = intArrayOf(0, 0)
                val lightCard =
                    arrangeItem(
                        widget,
                        cardPos,
                        target,
                        result
                    )
                if (!lightCard) break
                removeItem.add(widget)
            }
            mWidgetsAndCardList.removeAll(removeItem)
        }
    }

    // 按文件夹当前数量设置 rank 后加入文件夹
    private fun addItemToFolderWithRank(
        folderInfo: FolderInfo,
        workspaceItemInfo: WorkspaceItemInfo
    ) {
        // Skips an item already present; otherwise it is appended at rank contents.size and
        // re-parented to the folder's id.
        if (folderInfo.contents.contains(workspaceItemInfo)) return
        workspaceItemInfo.rank = folderInfo.contents.size
        workspaceItemInfo.container = folderInfo.id
        folderInfo.contents.add(workspaceItemInfo)
    }

    /***
     * 第一屏空间里放置最常使用
     * [target] 网格占用信息
     * [result] 当前屏数据
     */
    private fun arrangeTopUseItem(
        target: GridOccupancy,
        result: WorkSpaceScreenData
    ) {
        val firstLoc: IntArray = intArrayOf(0, 0)

        // 计算最后占用行以下的空行数
        val bottomLeftCell = intArrayOf(0, 0)
        // The last occupied cell gives the number of free rows below it: with 6 rows and the last
        // occupied row 4, one row is empty.
        target.findLastOccupiedCell(bottomLeftCell)
        val emptyRows = mTargetCellXY[1] - 1 - bottomLeftCell[1]
        LogUtils.d(TAG, "arrangeTopUseItem mMoreUseList size: ${mMoreUseList.size} emptyRows: $emptyRows")
        val notArrangeMoreUseList = mutableListOf<ItemInfo>()
        val hasBeenArrangeItemList = mutableListOf<ItemInfo>()
        val shouldAddAppList = mutableListOf<ItemInfo>()
        // With exactly one empty row, two-row-tall apps of type 0 or 225 are swapped for a 2x1
        // copy when a morph icon exists, otherwise for a 1x1 copy.
        if (emptyRows == 1) {
            mMoreUseList.removeIf { appInfo: ItemInfo ->
                isNeedChangeSpan(shouldAddAppList, appInfo)
            }
            LogUtils.d(TAG, "shouldAddAppList:${shouldAddAppList.size}")
        }
        if (shouldAddAppList.isNotEmpty()) {
            mMoreUseList.addAll(shouldAddAppList)
        }
        // 按权重排序
        mMoreUseList.sortWith(compareByDescending<ItemInfo> { it.weight }.thenByDescending { getItemInfoClicks(it) })
        for (itemInfo in mMoreUseList) {
            LogUtils.d(TAG, "arrangeTopUseItem itemInfo wight : ${itemInfo.weight} itemInfo: $itemInfo")
            // Each app is tried at its span, then as a 1x1 copy; one that fits neither way is
            // handed to handleRemainingApps.
            if (arrangeItem(itemInfo, firstLoc, target, result)) {
                hasBeenArrangeItemList.add(itemInfo)
            } else {
                if (itemInfo is WorkspaceItemInfo) {
                    val resizeWorkspaceItemInfo = resizeWorkspaceItemInfo(itemInfo)
                    if (arrangeItem(resizeWorkspaceItemInfo, firstLoc, target, result)) {
                        hasBeenArrangeItemList.add(itemInfo)
                        continue
                    }
                }
                notArrangeMoreUseList.add(itemInfo)
            }
        }
        // 移除已放置的应用
        mMoreUseList.removeAll(hasBeenArrangeItemList)

        LogUtils.i(TAG, "arrangeTopUseItem mNotArrangeMoreUseList size ${notArrangeMoreUseList.size} ")
        // Leftovers can add or fill folders after this screen's folder pass, so new folders are
        // placed on later screens.
        handleRemainingApps(notArrangeMoreUseList)


        // Folders placed on the first screen leave the pending list, and their ranks are refreshed
        // because handleRemainingApps may have added members.
        for (item in mRemoveFolderListAfterFirstScreen) {
            mFolderCategoryList.remove(item)
            for (itemInfo in result.workspaceItems) {
                if (itemInfo == item && itemInfo is FolderInfo) {
                    updateFolderItemsRank(itemInfo)
                }
            }
        }

        // The rest are re-ranked and re-sorted; mWeight is not increased when leftovers are added.
        for (folder in mFolderCategoryList) {
            updateFolderItemsRank(folder)
        }
        if (mFolderCategoryList.size > 1) {
            mFolderCategoryList.sortByDescending { it.mWeight }
        }
    }

    /**
     * 文件夹内应用排序并更新 rank
     * @param folderInfo
     */
    private fun updateFolderItemsRank(folderInfo: FolderInfo) {
        // Contents are ordered by weight, then by click count; rank becomes the new index.
        folderInfo.contents.sortWith(
            compareByDescending<WorkspaceItemInfo> { it.weight }.thenByDescending { getItemInfoClicks(it) }
        )
        folderInfo.contents.forEachIndexed { index, itemInfo ->
            itemInfo?.rank = index
        }
    }

    /**
     * True for 4x6 and 4x7 target grids, which use preset folder spans.
     */
    private fun needCustomizeLayout(): Boolean {
        return (mTargetCellXY[0] == 4 && mTargetCellXY[1] == 6) ||
                (mTargetCellXY[0] == 4 && mTargetCellXY[1] == 7)
    }

    /**
     * Wordless layouts with the taller reserved clock band: 4x7 and 5x9.
     */
    private fun isWordLessNewLayout(cellX: Int, cellY: Int): Boolean {
        return (cellX == 4 && cellY == 7) || (cellX == 5 && cellY == 9)
    }

    /**
     * 更新 item 的 lastCellAndSpan
     * @param item
     * @param spanX
     * @param spanY
     */
    fun updateItem(item: ItemInfo?, spanX: Int, spanY: Int) {
        // Records the item's current cell with the given span as its last cell and span.
        item?.let { it.lastCellAndSpan.setCellAndSpan(it.cellX, it.cellY, spanX, spanY) }
    }

    /**
     * Nothing is placed at the top when no folders remain to follow it.
     */
    private fun fetchTopShowCardsOrWidgets(): List<ItemInfo> {
        //No folder return when folder is Empty
        if (mFolderCategoryList.isEmpty()) return emptyList()
        // A single 4- or 5-wide, 2-tall item fills the top band alone.
        val cardOne = mWidgetsAndCardList.find { (it.spanX == 4 || it.spanX == 5) && it.spanY == 2 }
        if (cardOne != null) {
            return listOf(cardOne)
        }
        // Otherwise up to N 2x2 items are taken: half the columns on tablets, 1 below 4 columns,
        // else 2. A 4-column phone fits two side by side.
        val needSelectCount = when {
            AppFeatureUtils.isTablet() -> mTargetCellXY[0] / 2
            mTargetCellXY[0] < 4 -> 1
            else -> {
                2
            }
        }

        val cardAreaLeft = mWidgetsAndCardList.filter { it.spanX == 2 && it.spanY == 2 }
            .take(needSelectCount)
        if (cardAreaLeft.isEmpty()) return emptyList()
        return cardAreaLeft
    }

    private fun isNeedChangeSpan(
        shouldAddAppList: MutableList<ItemInfo>,
        appInfo: ItemInfo
    ): Boolean {
        // For two-row-tall apps a 2x1 cluster icon is loaded into the icon cache and read back.
        // With a bitmap, an obtain() copy sized 2x1 with the same weight is queued; without one, a
        // 1x1 copy is queued. Both paths return true, so removeIf drops the original.
        return if ((appInfo.itemType == 0 || appInfo.itemType == 225) && appInfo.spanY == 2 && appInfo is WorkspaceItemInfo) {
            LogUtils.d(TAG, "updateItemDatabase2 ${appInfo.targetPackage}appInfo.spanY${appInfo.spanY}")
            CommonUtils.getLauncher()?.deviceProfile?.let { deviceProfile ->
                IconUtils.loadClusterIcon(
                    IconUtils.MorphIconLoadRequest(appInfo, false, 2, 1),
                    LauncherAppState.getInstance(CommonUtils.getLauncher()).iconCache,
                    deviceProfile,
                    CommonUtils.getLauncher(), null
                )
            }
            appInfo.bitmap = appInfo.loadFromMorphIconCache(2, 1)
            if (appInfo.bitmap != null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "updateItemDatabase3 spanX: 2, SpanY: 1" + appInfo.targetPackage
                    )
                }
                val workSpaceItemInfo = appInfo.obtain()
                workSpaceItemInfo.setSpanXY(2, 1)
                workSpaceItemInfo.weight = appInfo.weight
                shouldAddAppList.add(workSpaceItemInfo)
                true
            } else {
                shouldAddAppList.add(resizeWorkspaceItemInfo(appInfo))
                true
            }
        } else {
            false
        }
    }

    /**
     * 找到时钟的widget并从列表中移除。
     */
    private fun fetchClockWidget(onlySpanYOne: Boolean): LauncherAppWidgetInfo? {
        // Only LauncherAppWidgetInfo entries that ArrangeCommonUtils accepts as clocks are
        // considered.
        val clockWidgetLists = mWidgetsAndCardList.filterIsInstance<LauncherAppWidgetInfo>()
            .filter { ArrangeCommonUtils.isClockWidget(it) }
        val clockWidgets =
            if (onlySpanYOne) clockWidgetLists.find { clockWidget -> clockWidget.spanY == 1 }
            else clockWidgetLists.find { clockWidget -> clockWidget.spanY == 1 } ?: clockWidgetLists.minByOrNull { clockWidget -> clockWidget.spanY }
        if (clockWidgets != null) {
            mWidgetsAndCardList.remove(clockWidgets)
            return clockWidgets
        }
        return null
    }

    /**
     * 找到谷歌搜索widget。
     */
    private fun fetchGoogleSearchWidget(): LauncherAppWidgetInfo? {
        // The first matching search widget is returned and left in the pending list.
        val googleSearchWidgetLists = mWidgetsAndCardList.filterIsInstance<LauncherAppWidgetInfo>()
            .filter { ArrangeCommonUtils.isGoogleSearch(it) }
        val googleSearchWidget =
            googleSearchWidgetLists.firstOrNull()
        return googleSearchWidget
    }

    /**
     * 找到建议卡并从列表中移除，没有就创建一张
     */
    private fun fetchSuggestCard(): LauncherCardInfo? {
        // Looks for an existing card of this card type and removes it from the pending list.
        var suggestCard = mWidgetsAndCardList.filterIsInstance<LauncherCardInfo>().find { it.mCardType == 222220070 }
        if (suggestCard != null) {
            mWidgetsAndCardList.remove(suggestCard)
        }

        if (suggestCard == null) {
            // With none found, a new card is created with the next id and sized to the grid, and
            // the manager is flagged. Without a created activity the result stays null.
            Launcher.ACTIVITY_TRACKER.createdActivity?.let { activity ->
                mAppCategoryManager?.setCreateBreenoCard(true)
                suggestCard = ArrangeCommonUtils.createBreenoUsCard(activity, ++mMaxId)
                suggestCard?.resizeSpanXY(mContext, mTargetCellXY[0], mTargetCellXY[1])
            }
        }
        return suggestCard
    }

    /**
     * Type 225 items are cast to ShortcutContainerInfo and replaced by an obtain() copy of their
     * application item with options reset to 0. Other items are resized in place and the same
     * instance is returned.
     */
    private fun resizeWorkspaceItemInfo(itemInfo: WorkspaceItemInfo): WorkspaceItemInfo {
        var workSpaceItemInfo = itemInfo
        if (itemInfo.itemType == 225) {
            val itemInfoShortcut = itemInfo as? ShortcutContainerInfo
            workSpaceItemInfo =
                itemInfoShortcut?.applicationItem?.obtain() ?: workSpaceItemInfo
            workSpaceItemInfo.options = 0
        }
        // Forced to 1x1; the cached 1x1 morph bitmap replaces the icon only when one exists.
        workSpaceItemInfo.setSpanXY(1, 1)
        val bitmapInfo = workSpaceItemInfo.loadFromMorphIconCache(1, 1)
        if (bitmapInfo != null) {
            workSpaceItemInfo.bitmap = bitmapInfo
        }
        return workSpaceItemInfo
    }

    private fun addFolderIfNotExists(folderInfo: FolderInfo) {
        // Only a folder not yet listed is reset to 2x2 and added, so a folder already listed keeps
        // its span.
        if (!mFolderCategoryList.contains(folderInfo)) {
            folderInfo.setSpanXY(2, 2)
            mFolderCategoryList.add(folderInfo)
        }
    }

    /**
     * 首屏剩余空间放置分类文件夹
     * 区域已放满时返回 true，否则返回是否放置过文件夹
     */
    private fun arrangeFoldersAreaInFirstScreen(
        target: GridOccupancy,
        result: WorkSpaceScreenData,
        suggestCard: LauncherCardInfo?
    ): Boolean {
        val firstLoc = intArrayOf(0, 0)
        val emptyCell = intArrayOf(0, 0)
        // The first 1x1 vacancy marks where the folder area starts; its row drives the
        // remaining-row check.
        target.findVacantCell(emptyCell, 1, 1)
        val firstScreenRemoveFolderList = mutableListOf<FolderInfo>()
        // Rows from the first empty row to the bottom: with 6 rows and the first empty row 3, 3
        // rows remain and folders may be placed; from row 4 only 2 remain and folders are skipped.
        var remainingSpaceY = mTargetCellXY[1] - emptyCell[1]
        var arrangeClearFolderSuccess = false
        for (folder in mFolderCategoryList) {
            if (mRemoveFolderListAfterFirstScreen.contains(folder)) continue
            val needCardColumn = mTargetCellXY[0] == 10 && mTargetCellXY[1] == 6 ||
                    mTargetCellXY[0] == 6 && mTargetCellXY[1] == 10
            // A grid with no free cell skips every remaining folder.
            val freeSpace = target.findVacantCell(firstLoc, 1, 1)
            if (!freeSpace) continue
            folder.setSpanXY(2, 2)
            // Unless on an export tablet, folders need more than two free rows; otherwise the
            // remaining rows are left for top-used apps.
            if (!(AppFeatureUtils.isTablet() && FeatureOption.isExp || remainingSpaceY > 2)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "is only remainingSpace 2 rows should not arrange folder"
                    )
                }
                continue
            }
            if (!AppFeatureUtils.isTablet()) {
                // On phones a vacancy in column 4 gets a folder one column wide.
                if (firstLoc[0] == 4) {
                    folder.setSpanXY(1, 2)
                } else {
                    folder.setSpanXY(2, 2)
                }
            } else {
                // On 10x6 or 6x10 export tablets the first two folders shrink to 1x1.
                if (AppFeatureUtils.isTablet() && needCardColumn && FeatureOption.isExp && firstScreenRemoveFolderList.size < 2) {
                    folder.setSpanXY(1, 1)
                    firstScreenRemoveFolderList.add(folder)
                }
            }
            ArrangeCommonUtils.covertBigFolderType(folder)
            val isSuccess = arrangeItem(
                folder,
                intArrayOf(0, 0),
                target,
                result
            )
            // Placed folders are remembered so arrangeTopUseItem can drop them from the pending
            // list.
            if (isSuccess) {
                mRemoveFolderListAfterFirstScreen.add(folder)
                // Area-full test: phones need a two-row band occupied across the full width from
                // the start cell, non-export tablets one row, and export tablets stop when the
                // folder quota is reached.
                val isAreaFull = if (!AppFeatureUtils.isTablet()) {
                    target.isAllCellsRegionOccupied(
                        emptyCell[0],
                        emptyCell[1],
                        mTargetCellXY[0],
                        2
                    )

                } else if (!FeatureOption.isExp) {
                    target.isAllCellsRegionOccupied(
                        emptyCell[0],
                        emptyCell[1],
                        mTargetCellXY[0],
                        1
                    )
                } else {
                    countExportTableFirstScreenIdFolderCount(suggestCard) == mRemoveFolderListAfterFirstScreen.size
                }
                if (isAreaFull) return true
                arrangeClearFolderSuccess = true
            }
            // The start cell and remaining rows are recomputed after each folder.
            target.findVacantCell(emptyCell, 1, 1)
            remainingSpaceY = mTargetCellXY[1] - emptyCell[1]
        }
        return arrangeClearFolderSuccess
    }

    /**
     * 按目标布局调整 widget 和卡片尺寸，并与堆叠一起排序
     * [appWidgets] 所有 widget
     * [cards] 所有卡片
     * [stacks] 所有堆叠
     */
    fun sortAndResizeWidgetsAndCards(
        appWidgets: ArrayList<LauncherAppWidgetInfo>,
        cards: ArrayList<LauncherCardInfo>,
        stacks: IntSparseArrayMap<StackInfo>
    ) {
        // Must run before arrangeAllItemsOnScreen, because it both fills the pending list and sets
        // mTargetCellXY.
        mWidgetsAndCardList.clear()
        val currentLayoutSettings = UiConfig.getCurrentLayoutSettings(mContext)
        val cellXY = ArrangeCommonUtils.getArrangeCellXY()
        mTargetCellXY[0] = cellXY[0]
        mTargetCellXY[1] = cellXY[1]

        val workSpaceScreenData = WorkSpaceScreenData()

        workSpaceScreenData.appWidgets.addAll(appWidgets)

        workSpaceScreenData.appWidgets.forEach { widget ->
            if (widget != null) {
                // 当前布局与目标布局不同时调整 widget 尺寸
                if (currentLayoutSettings[0] != mTargetCellXY[0] || currentLayoutSettings[1] != mTargetCellXY[1]) {
                    LauncherLayoutUtils.resizeWidgetSpanXY(
                        mContext,
                        widget,
                        currentLayoutSettings[0],
                        currentLayoutSettings[1],
                        mTargetCellXY[0],
                        mTargetCellXY[1],
                        false,
                        false,
                        null
                    )
                }
            }
        }

        val cardsLeft = mutableListOf<LauncherCardInfo>()
        cardsLeft.addAll(cards)
        if (cardsLeft.isNotEmpty()) {
            // Cards are resized to the target grid unconditionally.
            cardsLeft.forEach { card: LauncherCardInfo ->
                card.resizeSpanXY(mContext, mTargetCellXY[0], mTargetCellXY[1])
            }
        }

        val stackLeft = mutableListOf<StackInfo>()
        val mStacks = stacks
        // Stack values are copied in the map's index order.
        run {
            var index = 0
            val size: Int = mStacks.size()
            while (index < size) {
                stackLeft.add(mStacks.valueAt(index))
                index++
            }
        }

        mWidgetsAndCardList.addAll(workSpaceScreenData.appWidgets)
        mWidgetsAndCardList.addAll(cardsLeft)
        mWidgetsAndCardList.addAll(stackLeft)
        // 按尺寸降序排序
        mWidgetsAndCardList.sortWith(
            compareByDescending<ItemInfo> { it.spanX * it.spanY }
                .thenByDescending { it.spanX }
                .thenByDescending { it.spanY }
        )
    }

    fun arrangeAllItemsOnScreen(): ArrayList<WorkSpaceScreenData> {
        val allWorkSpaceScreenData = ArrayList<WorkSpaceScreenData>()
        var index = 0
        // Each pass builds one screen and runs until no widget, folder or leftover single app
        // remains; screen 0 gets the first-screen layout.
        while (mWidgetsAndCardList.isNotEmpty() || mFolderCategoryList.isNotEmpty() || mRemainingSingleCategoryItem != null) {
            placedArrangeItems.clear()
            val workSpaceScreenData = WorkSpaceScreenData()
            workSpaceScreenData.setScreenId(index)
            workSpaceScreenData.setScreenRank(index)

            // A fresh occupancy grid per screen, sized from mTargetCellXY.
            val target = GridOccupancy(mTargetCellXY[0], mTargetCellXY[1])

            if (index == 0) {
                arrangeFirstScreen(
                    target,
                    workSpaceScreenData
                )
            } else {
                arrangeOtherScreen(
                    target,
                    workSpaceScreenData,
                    index
                )
                // Later screens each try the leftover single app after their own items.
                tryAddRemainingSingleCategoryItem(target, workSpaceScreenData)
            }
            index++
            allWorkSpaceScreenData.add(workSpaceScreenData)
        }
        // Hotseat 数据
        placedArrangeItems.clear()
        val hotSeatScreenData = WorkSpaceScreenData()
        // Hotseat data goes last as screen -1, holding the items collected during classification.
        hotSeatScreenData.setScreenId(-1)
        for (item in mHostSeatList) {
            hotSeatScreenData.addItem(item, true)
        }
        allWorkSpaceScreenData.add(hotSeatScreenData)
        return allWorkSpaceScreenData
    }

    /**
     * 尝试将之前记录的单分类应用添加到当前页面
     */
    private fun tryAddRemainingSingleCategoryItem(
        target: GridOccupancy,
        result: WorkSpaceScreenData
    ) {
        mRemainingSingleCategoryItem?.let { item ->
            val loc = intArrayOf(0, 0)
            // The item is retried on each later screen until it fits.
            val added = arrangeItem(item, loc, target, result)
            if (added) {
                mRemainingSingleCategoryItem = null
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "tryAddRemainingSingleCategoryItem: 成功添加剩余的单个分类应用到页面 ${result.screenId}")
                }
            }
        }
    }

    /**
     * 将当前最大 item id 写回
     */
    fun convertVirtualIdToReally() {
        val extras = Bundle()
        // Stores mMaxId back in the provider so later id allocation starts past the ids handed out
        // here; call it after arrangement.
        extras.putInt("setItemId", mMaxId)
        LauncherSettings.Settings.call(
            mContext.contentResolver,
            "set_max_item_id",
            extras
        )
    }

    fun getWorkFold(): FolderInfo? {
        // Work folder found by the last classification, or null.
        return mWorkFolder
    }

    companion object {
        private const val TAG = "AppCategoryHelper"

        private const val NUMBER_FORE = 4
        private const val NUMBER_THREE = 3
        private const val NUMBER_SIX = 6
        private const val NUMBER_FIVE = 5

        /**
         * Top-used app count on export tablets with 10 columns.
         */
        private const val TOP_USE_APP_COUNT_EXPORT_TABLE = 8

        // 时钟 widget 最大 spanY
        private const val CLOCK_WIDGET_MAX_SPAN_Y = 3
        private const val CLOCK_WIDGET_OCCUPANCY_ROW_WHEN_TABLE_NOT_VERTICAL_4_ROW = 1
        private const val CLOCK_WIDGET_WHEN_EXPORT_TABLE_START_CELL_X_NOT_VERTICAL = 3
        private const val SUGGEST_CARD_SIZE = 4
        private const val NONE_OPPO_APPLICATION_WEIGHT = 0.6f

        private const val OPPO_APPLICATION_PRE = "com.oplus"
        private const val PACKAGE_NAME_GAME = "gamecenter"

        private const val CATEGORY_COUNT_LIMIT = 3

        private val LAYOUT_4x6 = intArrayOf(NUMBER_FORE, NUMBER_SIX)

        /**
         * 4 columns by 7 rows.
         */
        private val LAYOUT_4x7 = intArrayOf(NUMBER_FORE, NUMBER_SIX + 1)

        /**
         * Contacts aliases compared by flattened component name in getTopUseApp.
         */
        private const val PEOPLE_ACTIVITY_ALIAS =
            "com.android.contacts/com.android.contacts.PeopleActivityAlias"
        private const val DIALTACTS_ACTIVITY_ALIAS =
            "com.android.contacts/com.android.contacts.DialtactsActivityAlias"
    }


}
