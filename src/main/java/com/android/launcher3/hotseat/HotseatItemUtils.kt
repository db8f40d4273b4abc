/*
 * Splits the dock (hotseat) items by item type into three areas and rewrites their cellX and
 * screenId so that each area fills consecutive slots. The subscribe area holds types 204–206 and
 * divider 203. The expand area holds type 202 and divider 201. Every other type is a normal item.
 * rectifyItemCellXIfNecessary drives the main path: getHotseatItems fills the area lists from
 * BgDataModel, then normal items are renumbered, duplicate expand items are dropped from memory,
 * expand items are placed after the front items, and RTL layouts remap normal cellX from screenId.
 * The count helpers read either the hotseat's child views or the in-memory workspace list. The DB
 * helpers shift a stored cellX left past the subscribe area. Most entry points find the launcher
 * at run time and return 0, false or early when none exists.
 */
package com.android.launcher3.hotseat

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.ViewGroup

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.common.util.SplitScreenUtils
import com.android.launcher.UiConfig
import com.android.launcher.settings.LauncherTabletTaskbarSettingActivity
import com.android.launcher.settings.LauncherTaskbarSettingActivity
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusHotseat
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.Utilities
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.hotseat.expand.ExpandSwitchHelper
import com.android.launcher3.hotseat.expand.ExpandUtils
import com.android.launcher3.hotseat.subscribe.SubscribeSwitchHelper
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.ContentWriter
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic

object HotseatItemUtils {
    /**
     * Read only by iconSizeLargerThanDefaultSize; a size exactly equal to this threshold does not
     * count as larger.
     */
    private const val WHITE_SWAN_EXPANDED_DOCKER_COMPACT_ARRANGEMENT_ICON_SIZE_PX = 145
    private const val TAG = "HotseatItemUtils"

    /**
     * 有序的subscribe item type
     * 0：global search 1：all apps
     * 2:file manager
     */
    val subscribeItemOrderedTypes: ArrayList<Int> = arrayListOf(
        204,
        205,
        206
    )

    /**
     * 获取hotseat中的item，并分为订阅区、普通区和扩展区
     */
    @JvmStatic
    fun getHotseatItems(
        bgDataModel: BgDataModel?,
        hotseatAllItems: ArrayList<ItemInfo>,
        subscribeAreaItems: ArrayList<ItemInfo>,
        normalItems: ArrayList<ItemInfo>,
        expandAreaItems: ArrayList<ItemInfo>
    ): List<ItemInfo>? {
        // A null model returns null before the four output lists are cleared, so callers keep
        // whatever those lists held before.
        if (bgDataModel == null) return null
        // The four lists are out-parameters; clearing them first stops repeated calls with the
        // same lists from accumulating duplicates.
        hotseatAllItems.clear()
        subscribeAreaItems.clear()
        normalItems.clear()
        expandAreaItems.clear()
        // Only entries whose container is the hotseat are taken; all other workspace items are
        // ignored.
        hotseatAllItems.addAll(bgDataModel.workspaceItems.filter {
            it.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
        })
        // Sorting by cellX first matters for associateBy below: when two entries share a type, the
        // one later in this order replaces the earlier one.
        hotseatAllItems.sortWith(ExpandUtils.CellXPositionComparator())
        // associateBy keys on itemType, so at most one entry per subscribe type and one subscribe
        // divider survive. For example, two type-205 items at cellX 1 and 4 leave only the one at
        // 4. The values keep the order in which each type first appeared.
        hotseatAllItems.filter {
            isSubscribeItem(it) ||
                    isSubscribeDividerItem(it)
        }.associateBy { it.itemType }.values.let {
            subscribeAreaItems.addAll(it)
        }

        // Runs in place on the shared ItemInfo objects, so the subscribe items' cellX and screenId
        // are already rewritten when this method returns.
        rectifySubscribeItemCellX(subscribeAreaItems)
        // The normal area is everything that is neither a subscribe item, an expand item nor
        // either divider (201 or 203).
        hotseatAllItems.filter { !isSubscribeItem(it) && !isExpandItem(it) && !isDividerItem(it) }
            .let { normalItems.addAll(it) }
        normalItems.sortWith(ExpandUtils.CellXPositionComparator())
        // The expand area is every type-202 item plus every expand divider. Duplicates are kept
        // here; filterExpandAreaItems deals with them later.
        hotseatAllItems.filter { isExpandItem(it) || isExpandDividerItem(it) }.let {
            expandAreaItems.addAll(it)
        }
        expandAreaItems.sortWith(ExpandUtils.CellXPositionComparator())
        // This is the same list object as normalItems, not a copy; it is what the method returns
        // when the dock is not expanded.
        val hotseatItems = normalItems
        // If no launcher can be reached, the expanded ordering is skipped and only the normal
        // items are returned.
        LauncherAppState.getInstanceNoCreate()?.model?.launcher?.run {
            // The dock counts as expanded when the current window bounds are not folded, or on any
            // tablet whatever the fold state.
            val isFoldScreenExpand = OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(
                this.resources.configuration.windowConfiguration.bounds,
            ).not() || AppFeatureUtils.isTablet()
            if (isFoldScreenExpand) {
                // In the expanded case the result is a new list ordered expand area, then normal
                // area, then subscribe area. The output lists themselves are left as they are.
                return expandAreaItems + (normalItems + subscribeAreaItems)
            }
        }
        return hotseatItems
    }

    /**
     * 修正总搜、Breeno、全部应用、文件管理的order id(fold)
     */
    @JvmStatic
    fun rectifySubscribeItemCellX(subscribeAreaItems: ArrayList<ItemInfo>) {
        // An empty list has nothing to renumber, and it would also make the divider slot below
        // negative.
        if (subscribeAreaItems.isEmpty()) return
        // order collects only the subscribe types that are present, keeping the fixed sequence
        // 204, 205, 206 from subscribeItemOrderedTypes.
        val order = ArrayList<Int>()
        // Example: if only types 206 and 204 are present, order becomes [204, 206]; under RTL it
        // is reversed to [206, 204].
        subscribeItemOrderedTypes.forEach { type ->
            subscribeAreaItems.find { type == it.itemType }?.apply {
                order.add(type)
            }
        }
        val isRtl = Utilities.isRtl(LauncherApplication.getAppContext().resources)
        if (isRtl) {
            order.reverse()
        }
        subscribeAreaItems.forEach {
            if (isSubscribeDividerItem(it)) {
                // The subscribe divider always takes the last slot, size − 1, in both LTR and RTL.
                // With two subscribe items plus a divider it gets cellX 2.
                it.cellX = subscribeAreaItems.size - 1
                it.screenId = it.cellX
                return@forEach
            }
            // The slot is the item's index in order. In LTR with order [204, 206], item 204 gets
            // cellX 0 and item 206 gets cellX 1; under RTL these swap.
            val itemOrderType = order.indexOf(it.itemType)
            it.cellX = itemOrderType
            // screenId is kept equal to cellX for subscribe entries.
            it.screenId = it.cellX
        }
    }

    /**
     * 从内存数据和扩展区列表中移除指定的item
     */
    @JvmStatic
    private fun removeItems(
        bgDataModel: BgDataModel,
        expandAreaItems: ArrayList<ItemInfo>,
        itemsToRemove: List<ItemInfo>
    ) {
        // Each removed item is logged to file with its id, type, screenId, cellX and package. It
        // is then dropped from both the in-memory workspace list and the expand list; this method
        // itself makes no database write.
        itemsToRemove.forEach {
            val id = it.id
            val type = it.itemType
            val screenId = it.screenId
            val cellX = it.cellX
            val packageName =
                it.targetPackage ?: it.compactTargetPackage ?: ""
            val itemDetails = "HotseatItemUtils#filterExpandAreaItems,remove expand item:" +
                    "id=$id," +
                    "type=$type," +
                    "screenId=$screenId," +
                    "cellX=$cellX," +
                    "packageName=" +
                    packageName

            LogUtils.toFile("Taskbar", itemDetails)
            bgDataModel.workspaceItems?.remove(it)
            expandAreaItems.remove(it)
        }
    }

    /**
     * Counts hotseat child views that are not GONE and whose tag is a normal item; views that are
     * INVISIBLE still count.
     */
    @JvmStatic
    fun getNormalItemCount(hotseat: OplusHotseat?): Int {
        var normalItemCount = 0
        try {
            // With a null hotseat the method returns 0 straight away.
            val container = hotseat?.mShortcutsAndWidgets ?: return normalItemCount
            val childCount = container.childCount
            for (index in 0 until childCount) {
                val view = container.getChildAt(index)
                if (view != null && view.visibility != ViewGroup.GONE) {
                    val item = view.tag
                    if (item is ItemInfo && isNormalItem(item)) {
                        normalItemCount++
                    }
                }
            }
            LogUtils.d(TAG, "getNormalItemCount:$normalItemCount")
        } catch (e: Throwable) {
            LogUtils.e(TAG, "something wrong when getting container size. $e")
            return 0
        }
        return normalItemCount
    }

    /**
     * Counts visible child views tagged with type 204, 205 or 206; the subscribe divider is not
     * counted.
     */
    @JvmStatic
    fun getSubscribeItemCount(hotseat: OplusHotseat?): Int {
        var subscribeItemCount = 0
        val container: ViewGroup? = hotseat?.mShortcutsAndWidgets ?: return subscribeItemCount
        for (index in 0 until container!!.childCount) {
            val child = container.getChildAt(index)
            if (child.visibility != ViewGroup.GONE) {
                val item = child.tag
                if (item is ItemInfo) {
                    if (isSubscribeItem(item)) {
                        subscribeItemCount++
                    }
                }
            }
        }
        LogUtils.d(
            TAG,
            "getSubscribeItemCount:$subscribeItemCount"
        )
        return subscribeItemCount
    }

    /**
     * Counts every visible ItemInfo child except expand items and the expand divider. Normal
     * items, subscribe items and the subscribe divider all count.
     */
    @JvmStatic
    fun getExceptExpandItemCount(hotseat: OplusHotseat?): Int {
        var itemCount = 0
        val container: ViewGroup? = hotseat?.mShortcutsAndWidgets ?: return itemCount
        for (index in 0 until container!!.childCount) {
            val child = container.getChildAt(index)
            if (child.visibility != ViewGroup.GONE) {
                val item = child.tag
                if (item is ItemInfo) {
                    if (!isExpandDividerItem(item)
                        && !isExpandItem(item)
                    ) {
                        itemCount++
                    }
                }
            }
        }
        LogUtils.d(
            TAG,
            "getExceptExpandItemCount:$itemCount"
        )
        return itemCount
    }

    /**
     * 是否为横屏：平板按宽屏尺寸判断，其他设备按屏幕方向判断
     */
    @JvmStatic
    fun isLandscapeFromDeviceprofile(launcher: Launcher): Boolean {
        // Tablets decide by whether the device profile is in wide size, whatever the orientation.
        // Other devices use the configuration orientation.
        return if (AppFeatureUtils.isTablet()) {
            ScreenUtils.isTabletInWideSize(launcher.deviceProfile)
        } else {
            launcher.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
    }

    @JvmStatic
    fun isSubscribeItem(itemType: Int): Boolean {
        // According to the list comment above and the named predicates below, 204 is global
        // search, 205 is all apps and 206 is file manager.
        return itemType == 204 ||
                itemType == 205 ||
                itemType == 206
    }

    @JvmStatic
    fun isSubscribeItem(itemInfo: ItemInfo?): Boolean {
        return itemInfo != null && isSubscribeItem(itemInfo.itemType)
    }

    @JvmStatic
    fun isDividerItem(itemType: Int): Boolean {
        // 201 is the expand divider and 203 is the subscribe divider, matching isExpandDividerItem
        // and isSubscribeDividerItem below.
        return itemType == 201 ||
                itemType == 203
    }

    @JvmStatic
    fun isDividerItem(itemInfo: ItemInfo?): Boolean {
        return itemInfo != null && isDividerItem(itemInfo.itemType)
    }

    @JvmStatic
    fun isExpandItem(itemType: Int): Boolean {
        return itemType == 202
    }

    @JvmStatic
    fun isExpandItem(itemInfo: ItemInfo?): Boolean {
        return itemInfo != null && isExpandItem(itemInfo.itemType)
    }

    @JvmStatic
    fun isNormalItem(itemType: Int): Boolean {
        // Any type outside 201–206 counts as normal, so ordinary apps and any other ordinary item
        // types all fall here.
        return !isSubscribeItem(itemType) && !isExpandItem(itemType) &&
                !isDividerItem(itemType)
    }

    @JvmStatic
    fun isNormalItem(itemInfo: ItemInfo?): Boolean {
        return itemInfo != null && isNormalItem((itemInfo.itemType))
    }

    @JvmStatic
    fun isSubscribeDividerItem(itemInfo: ItemInfo?): Boolean {
        // A null item gives false, because a null itemType is never equal to 203.
        return itemInfo?.itemType == 203
    }

    @JvmStatic
    fun isExpandDividerItem(itemInfo: ItemInfo?): Boolean {
        return itemInfo?.itemType == 201
    }

    @JvmStatic
    fun isSubscribeGlobalSearchItem(itemInfo: ItemInfo?): Boolean {
        return itemInfo?.itemType == 204
    }

    @JvmStatic
    fun isSubscribeAllAppsItem(itemInfo: ItemInfo?): Boolean {
        return itemInfo?.itemType == 205
    }

    @JvmStatic
    fun isSubscribeFileManagerItem(itemInfo: ItemInfo?): Boolean {
        return itemInfo?.itemType == 206
    }

    /**
     * tab下是否存在Breeno、全局搜索、所有应用和文件管理之外的item
     */
    @JvmStatic
    fun hasExceptSubscribeItemInRightArea(): Boolean {
        // Without a running launcher the answer is false.
        val launcher =
            LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return false
        // Reads the hotseat's child views rather than the model, and does not check visibility, so
        // GONE children are counted too.
        val hotseatContainer = launcher.hotseat.mShortcutsAndWidgets
        (0 until hotseatContainer.childCount).forEach { index ->
            val child = hotseatContainer.getChildAt(index)
            val itemInfo = child.tag
            if (itemInfo is ItemInfo) {
                LogUtils.d(TAG, "hasExceptSubscribeItemInRightArea:$itemInfo")
                // Returns true at the first child tagged with an ItemInfo that is neither a
                // subscribe item nor the subscribe divider. Normal items, expand items and the
                // expand divider all count.
                if (!isSubscribeItem(itemInfo) && !isSubscribeDividerItem(itemInfo)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 需要忽略掉的Item：折叠且不换行dock下的 分割线、扩展区和订阅项；展开和换行dock下的 扩展区项和分割线
     */
    @JvmStatic
    fun ignoreBindInHotseat(itemInfo: ItemInfo?, launcher: Launcher): Boolean {
        // The result can only become true on fold-screen devices, and only for items whose
        // container is the hotseat.
        var ignore = false
        if (AppFeatureUtils.isFoldScreen() && itemInfo != null &&
            itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
        ) {
            // Normal items are bound the same way folded or unfolded, so they are never ignored.
            if (isNormalItem(itemInfo)) {
                //普通item绑定折叠或展开下都一样，因此不需要在此处被屏蔽
                return false
            }
            // The folded state is read from the current window bounds, not from a stored device
            // state.
            val isFoldScreenFoldedFromDisplay = OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(
                launcher.resources.configuration.windowConfiguration.bounds
            )
            LogUtils.toFile(
                "Hotseat_expand",
                "ignoreBindItem,isFoldScreenFoldedByDisplay:" +
                        "$isFoldScreenFoldedFromDisplay, bounds = " +
                        "${launcher.resources.configuration.windowConfiguration.bounds}"
            )
            when {
                isExpandDividerItem(itemInfo) || isExpandItem(itemInfo) -> {//两者属于同类型
                    // The switch helper is called for every expand item or divider that reaches
                    // this point. Its result is ORed with the folded state, so on a folded display
                    // the item is ignored whatever the helper returns.
                    val isExpandSwitchOffAndRemoveDirtyData =
                        ExpandSwitchHelper.expandSwitchOffAndRemoveDirtyData(itemInfo)
                    LogUtils.toFile(
                        "Hotseat_expand",
                        "ignoreBindItem," +
                                " isExpandSwitchOffAndRemoveDirtyData = " +
                                isExpandSwitchOffAndRemoveDirtyData
                    )
                    // 折叠不换行下(或整个tab页面不换行)，不绑定扩展区应用、分隔符和订阅项
                    ignore = isFoldScreenFoldedFromDisplay || isExpandSwitchOffAndRemoveDirtyData
                }

                isSubscribeItem(itemInfo) || isSubscribeDividerItem(itemInfo) -> {
                    // Same pattern as the expand branch, with true passed as the helper's second
                    // argument: on a folded display subscribe entries are always ignored.
                    val subscribeItemSwitchOffAndRemoveDirtyData =
                        SubscribeSwitchHelper.subscribeItemSwitchOffAndRemoveDirtyData(
                            itemInfo, true
                        )
                    LogUtils.toFile(
                        "Hotseat_expand",
                        "ignoreBindItem," +
                                " isSubscribeItemSwitchOffAndRemoveDirtyData = " +
                                subscribeItemSwitchOffAndRemoveDirtyData
                    )

                    // 折叠下或整个tab页面不换行下，不绑定订阅项等
                    ignore = isFoldScreenFoldedFromDisplay ||
                            subscribeItemSwitchOffAndRemoveDirtyData
                }
                // 其他itemtype，不执行忽略操作
                else -> {
                }
            }
        }
        // Normal items, other item types on fold devices, and every item on non-fold devices all
        // return false.
        return ignore
    }

    /**
     * 折叠dock下是否需要修正cellx：无正常应用item和扩展区item的tab不修正cellx
     */
    @JvmStatic
    fun isNecessaryRectify(
        normalItems: ArrayList<ItemInfo>,
        expandAreaItems: ArrayList<ItemInfo>
    ): Boolean {
        // Returns false only when both lists are empty, for example a hotseat that holds nothing
        // but subscribe items and dividers.
        return !(normalItems.isEmpty() && expandAreaItems.isEmpty())
    }

    /**
     * 修正hotseat中各item的cellx和screenId
     */
    @JvmStatic
    fun rectifyItemCellXIfNecessary(bgDataModel: BgDataModel?) {
        bgDataModel ?: return
        val hotseatItems = ArrayList<ItemInfo>()
        val subscribeAreaItems = ArrayList<ItemInfo>()
        val normalItems = ArrayList<ItemInfo>()
        val expandAreaItems = ArrayList<ItemInfo>()
        // The return value is ignored; only the filled out-lists are used. Subscribe items already
        // have their cellX rewritten at this point.
        getHotseatItems(bgDataModel, hotseatItems, subscribeAreaItems, normalItems, expandAreaItems)
        // With no launcher the method stops here, after the subscribe renumbering inside
        // getHotseatItems but before any other correction.
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return
        val bounds = launcher.resources.configuration.windowConfiguration.bounds
        // This test is stricter than the one in getHotseatItems because it also needs the
        // dock-expand feature flag. For example, an unfolded phone without that flag is treated as
        // folded here, yet getHotseatItems would still return the expanded ordering.
        val isFoldScreenExpand =
            !(OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(bounds) && !AppFeatureUtils.isTablet()) &&
                    FeatureOption.sIsSupportDockerExpandDevice
        LogUtils.toFile(
            "Taskbar",
            "HotseatItemUtils#rectifyItemCellXIfNecessary,hotseatItems.size:${hotseatItems.size}," +
                    "subscribeAreaItems.size:${subscribeAreaItems.size}," +
                    "normalItems.size:${normalItems.size}," +
                    "isFoldScreenExpand:$isFoldScreenExpand, bounds = $bounds"
        )
        // Nothing is rewritten when there are no normal or expand items.
        if (!isNecessaryRectify(normalItems, expandAreaItems)) {
            LogUtils.d("Taskbar", TAG, "rectifyItemCellXIfNecessary,no necessary return")
            return
        }
        // The order of these steps matters. Normal items need their final cellX before
        // rectifyExpandItems reads the last front item. Duplicates are filtered out first so that
        // removed items do not take expand slots.
        rectifyNormalItems(subscribeAreaItems.size, normalItems, isFoldScreenExpand)
        filterExpandAreaItems(bgDataModel, expandAreaItems)
        // frontItems ends with the normal items when there are any, so the expand area starts
        // after the last normal item's cellX.
        rectifyExpandItems(expandAreaItems, subscribeAreaItems + normalItems, isFoldScreenExpand)
        // Runs last, because the RTL remap of normal items uses the screenIds that
        // rectifyNormalItems just assigned.
        updateCellXFromScreenId(subscribeAreaItems, normalItems, isFoldScreenExpand)
    }

    /**
     * 修正普通item的cellx和screenId，展开时排在订阅区之后
     */
    @JvmStatic
    fun rectifyNormalItems(
        subscribeAreaItemSize: Int,
        normalItems: ArrayList<ItemInfo>,
        isFoldScreenExpand: Boolean
    ) {
        // 首尾item的screenId递减时按RTL处理
        val isRtl = normalItems.isNotEmpty() && normalItems.last().screenId - normalItems[0].screenId < 0
        // RTL is inferred from the data itself, not from the locale: if the last item in cellX
        // order has a smaller screenId than the first, the slots are mirrored. For example,
        // screenIds [3, 2, 1] count as RTL.
        normalItems.forEachIndexed { index, itemInfo ->
            LogUtils.toFile(
                "Taskbar",
                "${TAG}#rectifyItemCellXIfNecessary,before info:$itemInfo"
            )
            // Example with 3 normal items under RTL: index 0 gets screenId 2 and index 2 gets
            // screenId 0. In LTR, screenId equals the index.
            val screenId = if (isRtl) {
                normalItems.size - index - 1
            } else {
                index
            }
            // When expanded, both values are shifted by the subscribe area size, which includes
            // its divider. With two subscribe items plus a divider (size 3), normal index 1 in LTR
            // gets cellX 4 and screenId 4.
            if (isFoldScreenExpand) {
                // 展开时cellx的修正值
                itemInfo.cellX = index + subscribeAreaItemSize
                itemInfo.screenId = screenId + subscribeAreaItemSize
            } else {
                // 折叠时cellx的修正值
                itemInfo.cellX = index
                itemInfo.screenId = screenId
            }
            LogUtils.toFile(
                "Taskbar",
                "${TAG}#rectifyItemCellXIfNecessary,after info:$itemInfo"
            )
        }
    }

    @JvmStatic
    fun rectifyExpandItems(
        expandAreaItems: ArrayList<ItemInfo>,
        frontItems: List<ItemInfo>,
        isFoldScreenExpand: Boolean
    ) {
        // An empty expand area needs no slots.
        if (expandAreaItems.isEmpty()) return

        // 分割线换到序中第一
        expandAreaItems.indexOfFirst { isExpandDividerItem(it) }
            .let { index ->
                if (index > 0) {
                    // Moves the expand divider to the front, so [A, divider, B] becomes [divider,
                    // A, B]. An index of 0 or −1 leaves the list unchanged.
                    expandAreaItems.removeAt(index).apply {
                        expandAreaItems.add(0, this)
                    }
                }
            }

        // Expand slots start right after the last front item's cellX. Example: expanded with 3
        // subscribe entries and 2 normal items at cellX 3 and 4, the divider goes to 5 and the
        // expand apps to 6, 7 and so on.
        val startIndex = if (frontItems.isNotEmpty()) frontItems.last().cellX + 1 else 0
        // 折叠展开态cellx的修正值规则保持一致
        expandAreaItems.indices.forEach { index ->
            expandAreaItems[index].screenId = startIndex + index
            // Expand items get the same cellX and screenId in both fold states, and no RTL
            // mirroring is applied to them.
            expandAreaItems[index].cellX = expandAreaItems[index].screenId
        }
    }

    /**
     * 折叠dock下由cellx计算screenid，RTL时反向
     */
    @JvmStatic
    fun rectifyScreenIdFormCellXForScreenFolded(cellX: Int): Int {
        // Returns 0 when no launcher exists, even in LTR.
        val launcher = TaskbarUtils.getOplusLauncher() ?: return 0
        val isRtl = Utilities.isRtl(LauncherApplication.getAppContext().resources)
        // In LTR, screenId and cellX are the same value.
        if (!isRtl) {
            return cellX
        }
        // Mirrors the slot within the normal item count. With 4 normal items, cellX 0 maps to
        // screenId 3 and cellX 3 maps to 0.
        val normalItemCount = SubscribeUtils.getBgDataNormalItemCount(launcher)
        //cellX从0开始，总数从1开始
        val screenId = normalItemCount - (cellX + 1)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Taskbar",
                TAG,
                "rectifyScreenIdFormCellXForScreenFolded,cellX:$cellX," +
                        "normalItemCount:$normalItemCount,screenId:$screenId"
            )
        }
        return screenId
    }

    @JvmStatic
    fun rectifyScreenIdFormCellXForExpandScreen(cellX: Int): Int {
        // RTL is checked before the launcher lookup here, so in LTR this returns cellX even
        // without a launcher, unlike the folded variant.
        val isRtl = Utilities.isRtl(LauncherApplication.getAppContext().resources)
        if (!isRtl) {
            return cellX
        }
        val launcher = TaskbarUtils.getOplusLauncher() ?: return 0
        // Worked example with 4 normal items and 3 subscribe entries (divider included): cellX 3
        // gives 4 + 3 − 4 + 3 = 6, and cellX 6 gives 3. The normal slots 3..6 are mirrored among
        // themselves, the same formula getCellXFromOrder uses.
        val normalItemCount = SubscribeUtils.getBgDataNormalItemCount(launcher)
        val subscribeAndDividerCount =
            SubscribeUtils.getBgDataSubscribeAndDividerItemCount(launcher)
        //cellX从0开始，总数从1开始
        val screenId = normalItemCount + subscribeAndDividerCount - (cellX + 1) + subscribeAndDividerCount
        LogUtils.d(
            "Taskbar",
            TAG,
            "rectifyScreenIdFormCellXForExpandScreen,cellX:$cellX," +
                    "normalItemCount:$normalItemCount," +
                    "subscribeAndDividerCount :$subscribeAndDividerCount,screenId:$screenId"
        )
        return screenId
    }

    /**
     * 折叠展开不换行<->不换行<->换行切换时，修正item的cellx和screenid
     */
    @JvmStatic
    private fun updateCellXFromScreenId(
        subscribeAreaItems: ArrayList<ItemInfo>,
        normalItems: ArrayList<ItemInfo>,
        isFoldScreenExpand: Boolean
    ) {
        // The subscribe offset applies only when the dock is expanded; folded normal items start
        // at 0.
        val subscribeItemCount = if (isFoldScreenExpand) subscribeAreaItems.size else 0
        normalItems.forEach { itemInfo ->
            val x = getCellXFromOrder(
                itemInfo.screenId,
                normalItems.size,
                subscribeItemCount,
                isFoldScreenExpand
            )
            // setCellXY also resets cellY to 0.
            itemInfo.setCellXY(x, 0)
        }
    }

    /**
     * 获取X轴坐标
     *
     * @param rank  排序
     * @param normalItemCount 普通item个数
     */
    @JvmStatic
    private fun getCellXFromOrder(
        rank: Int,
        normalItemCount: Int,
        subscribeAndDividerCount: Int,
        isFoldScreenExpand: Boolean
    ): Int {
        // Defaults to the rank unchanged, which is also the result in LTR.
        var CellX = rank
        // With no created launcher activity, the rank is returned as is.
        val container = getHotseat() ?: return rank
        if (Utilities.isRtl(container.resources)) {
            if (FeatureOption.sIsSupportDockerExpandDevice) {
                // When expanded, only ranks inside the normal range [s, s + n) are mirrored. With
                // n = 3 and s = 2, rank 2 becomes 4 and rank 4 becomes 2; ranks outside the range
                // stay unchanged.
                if (isFoldScreenExpand && (subscribeAndDividerCount <= rank) && (rank < normalItemCount + subscribeAndDividerCount)) {
                    CellX = normalItemCount + subscribeAndDividerCount - (rank + 1) + subscribeAndDividerCount
                } else if (!isFoldScreenExpand && (rank < normalItemCount)) {
                    CellX = normalItemCount - (rank + 1)
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Hotseat", TAG, "getCellXFromOrder, screenId:$rank, CellX:$CellX, " +
                                "normalItemCount:$normalItemCount," +
                                "subscribeAndDividerCount: $subscribeAndDividerCount"
                    )
                }
            } else {
                // Without the dock-expand feature, every rank is mirrored by the normal item
                // count, with no range check.
                CellX = normalItemCount - (rank + 1)
            }
        }
        return CellX
    }

    @JvmStatic
    fun getAllCombineItems(container: ShortcutAndWidgetContainer): ArrayList<ItemInfo> {
        val children = ArrayList<ItemInfo>()
        val count = container.childCount
        for (i in 0 until count) {
            val view = container.getChildAt(i)
            val tag = view?.tag
            // Only tags with item type 1 are cast to WorkspaceItemInfo and checked with
            // SplitScreenUtils.isCombination.
            if (tag is ItemInfo && tag.itemType == 1) {
                val isCombine = SplitScreenUtils.isCombination(tag as WorkspaceItemInfo?)
                if (isCombine) {
                    children.add(tag)
                }
            }
        }
        return children
    }

    @JvmStatic
    fun getNormalApplicationItemPackages(container: ShortcutAndWidgetContainer): ArrayList<String> {
        val packages = ArrayList<String>()
        val count = container.childCount
        for (i in 0 until count) {
            val view = container.getChildAt(i)
            val tag = view?.tag
            // Collects the compact package of each application item in child order. Items with a
            // null compact package are skipped, and duplicate packages are kept.
            if (tag is ItemInfo && tag.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                tag.compactTargetPackage?.run { packages.add(this) }
            }
        }
        return packages
    }

    @JvmStatic
    fun getNormalApplicationItemPackages(info: ItemInfo): String {
        // Gives an empty string when no compact package can be derived.
        return info.compactTargetPackage ?: ""
    }

    /**
     * 目标包名的紧凑形式；多任务或PocketStudio版本的扩展区item保持原包名
     */
    @JvmStatic
    fun getCompactTargetPackage(info: ItemInfo): String? = info.compactTargetPackage

    /**
     * Null when there is no target package. Otherwise the package is run through
     * ExpandUtils.getCompactPackageName with the item's user id. The exception is type-202
     * WorkspaceItemInfo entries with either of the two flags checked below, which keep the raw
     * package.
     */
    @JvmStatic
    @get:JvmName("compactTargetPackageOf")
    val ItemInfo.compactTargetPackage: String?
        get() = targetPackage?.let { pkg ->
            if (itemType == 202 && this is WorkspaceItemInfo) {
                if (!mIsMultipleTasks && !mIsPocketStudioVersion) {
                    ExpandUtils.getCompactPackageName(pkg, user.identifier)
                } else {
                    pkg
                }
            } else {
                ExpandUtils.getCompactPackageName(pkg, user.identifier)
            }
        }

    /**
     * 格式为 (id|包名|类型)
     */
    @JvmStatic
    fun getPackageAndType(info: ItemInfo): String = info.packageAndType

    @JvmStatic
    @get:JvmName("packageAndTypeOf")
    val ItemInfo.packageAndType: String
        get() {
            // Uses the trimmed package when it is non-empty, otherwise the compact one. A null
            // package is printed as "null" by the string template, so id 12 with no package gives
            // "(12|null|<type name>)".
            val compactPackage = compactTargetPackage
            val trimmedPackage = compactPackage?.let { ExpandDataManager.trimIDOut(it) }
            val pkg = if (!trimmedPackage.isNullOrEmpty()) trimmedPackage else compactPackage
            return "($id|$pkg|${LauncherSettings.Favorites.itemTypeToString(itemType)})"
        }

    /**
     * 换行的dock
     */
    @JvmStatic
    fun dockerCompactArrangement(): Boolean {
        // Both device conditions also require the taskbar feature flag.
        return (UiConfig.isWhiteSwan() || UiConfig.isPeacock())
                && FeatureOption.sIsSupportTaskBar
    }

    /**
     * dock图标是否大于 145px
     */
    @JvmStatic
    fun iconSizeLargerThanDefaultSize(iconVisiableSizePx: Int): Boolean {
        // Example: 145 gives false, 146 gives true.
        return iconVisiableSizePx > WHITE_SWAN_EXPANDED_DOCKER_COMPACT_ARRANGEMENT_ICON_SIZE_PX
    }

    @JvmStatic
    fun hideSubscribeItem(itemInfo: ItemInfo?) {
        LogUtils.d(
            "Taskbar",
            TAG,
            "hideSubscribeItem,item:$itemInfo"
        )
        // Each subscribe type turns off its matching taskbar setting. Dividers, other types and
        // null do nothing.
        when (itemInfo?.itemType) {
            205 -> {//全部应用
                TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
                    .setTaskbarAllAppsSettingEnable(false)
            }

            204 -> {//全局搜索
                TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
                    .setTaskbarBreenoSettingEnable(false)
            }

            206 -> {
                TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
                    .setTaskbarFileManagerSettingEnable(false)
            }
        }
    }

    @JvmStatic
    fun getHotseat(): OplusHotseat? {
        // Null when no launcher activity has been created; the cast needs that activity to be the
        // app's own Launcher subclass.
        return (Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?)?.hotseat
    }

    @JvmStatic
    fun getHotseatItemAndDiverMaxCount(): Int {
        // Returns 0 when no launcher is available.
        return TaskbarUtils.getOplusLauncher()?.run {
            InvariantDeviceProfile.INSTANCE.get(this).getHotSeatMaxIconNum()
        } ?: 0
    }

    @JvmStatic
    fun getExpandItemMaxCount(): Int {
        // Returns the same value as getBgDataExpandItemMaxCount below.
        return ExpandDataManager.getMaxExpandItemsSize()
    }

    @JvmStatic
    fun getBgDataExpandItemMaxCount(): Int {
        return ExpandDataManager.getMaxExpandItemsSize()
    }

    @JvmStatic
    fun startTaskbarSetting() {
        LogUtils.d("Taskbar", TAG, "startTaskbarSetting")
        // Nothing is started when no launcher context exists.
        val launcher: Context = TaskbarUtils.getOplusLauncher() ?: return
        try {
            val intent =
                Intent(
                    launcher,
                    if (AppFeatureUtils.isTablet())
                        LauncherTabletTaskbarSettingActivity::class.java
                    else
                        LauncherTaskbarSettingActivity::class.java
                )
            // NEW_TASK together with CLEAR_TASK starts the settings screen in a fresh task,
            // clearing any existing task for it. Only ActivityNotFoundException is caught.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            launcher.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            LogUtils.e(
                "Taskbar",
                "startTaskbarSetting,Exception:$exception"
            )
        }
    }

    @JvmStatic
    fun rectifyNormalItemDbData(item: ItemInfo, writer: ContentWriter) {
        // The lambda writes the corrected "cellX" and "screen" columns; it is called only when the
        // inner check decides a shift is needed. The debug log appears only when a value was
        // written.
        if (rectifyNormalItemDbDataInner(item) { cellX, screen ->
                writer.put(
                    "cellX",
                    cellX
                )
                writer.put(
                    "screen",
                    screen
                )
            } && LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Taskbar",
                TAG,
                "rectifyNormalItemDbDataInner,item:$item,writer:$writer"
            )
        }
    }

    @JvmStatic
    fun rectifyNormalItemDbData(item: ItemInfo, values: ContentValues) {
        // Same rule as the ContentWriter overload, applied to ContentValues.
        if (rectifyNormalItemDbDataInner(item) { cellX, screen ->
                values.put(
                    "cellX",
                    cellX
                )
                values.put(
                    "screen",
                    screen
                )
            } && LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Taskbar",
                TAG,
                "rectifyNormalItemDbData,item:$item,values:$values"
            )
        }
    }

    @JvmStatic
    fun rectifyNormalItemDbDataInner(item: ItemInfo, write: (cellX: Int, screenId: Int) -> Unit): Boolean {
        // Only hotseat items on devices with the taskbar feature are ever rewritten.
        if (!FeatureOption.sIsSupportTaskBar ||
            item.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return false
        }
        // The shift is done only on dock-expand screens, where stored cellX values include the
        // subscribe slots.
        if (ScreenUtils.isSupportDockerExpandScreen()) {
            // With no launcher the block is skipped and the method returns false.
            TaskbarUtils.getOplusLauncher()?.run {
                val subscribeAndDividerItems = SubscribeUtils
                    .getBgDataSubscribeAndDividerItems(this)
                val subscribeAndDividerCount = subscribeAndDividerItems.size
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Taskbar",
                        TAG,
                        "rectifyNormalItemDbDataInner,item:$item," +
                                "subscribeAndDividerItemCount:$subscribeAndDividerCount"
                    )
                }
                // With no subscribe entries there is nothing to subtract.
                if (subscribeAndDividerCount == 0) {
                    return false
                }
                // Example: with 3 subscribe entries and item.cellX 5, the stored cellX becomes 2.
                // The screen comes from the folded mapping, which gives 1 under RTL with 4 normal
                // items. Items below the count are left unchanged.
                if (item.cellX >= subscribeAndDividerCount) {
                    val cellX = item.cellX - subscribeAndDividerCount
                    val screenId = rectifyScreenIdFormCellXForScreenFolded(cellX)
                    write(cellX, screenId)
                    return true
                }
            }
        }
        return false
    }

    // 除扩展区外的item总数
    @JvmStatic
    fun getBgDataExceptExpandItemCount(launcher: Launcher): Int {
        // Counts hotseat items other than expand items and the expand divider, so subscribe items
        // and their divider are included.
        val launcherBindItems =
            launcher.model?.mBgDataModel?.workspaceItems ?: emptyList<ItemInfo>()
        return launcherBindItems.count {
            it.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT &&
                    !isExpandItem(it) && !isExpandDividerItem(it)
        }
    }

    @JvmStatic
    fun getBgDataNormalItems(launcher: Launcher?): ArrayList<ItemInfo> {
        val launcherBindItems =
            launcher?.model?.mBgDataModel?.workspaceItems ?: emptyList<ItemInfo>()
        // Returns a new list of hotseat normal items, in the model's order.
        return launcherBindItems.filterTo(ArrayList<ItemInfo>()) {
            it.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT &&
                    isNormalItem(it)
        }
    }

    @JvmStatic
    fun getBgDataSubscribeItems(
        launcher: Launcher?
    ): ArrayList<ItemInfo> {
        val launcherBindItems =
            launcher?.model?.mBgDataModel?.workspaceItems ?: emptyList<ItemInfo>()
        return launcherBindItems.filterTo(ArrayList<ItemInfo>()) {
            // Null entries in the model list are skipped explicitly.
            it != null && it.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT &&
                    isSubscribeItem(it)
        }
    }

    // hotseat中除分割符外的item总数
    @JvmStatic
    fun getBgDataAllItemCount(launcher: Launcher?): Int {
        val launcherBindItems =
            launcher?.model?.mBgDataModel?.workspaceItems ?: emptyList<ItemInfo>()
        // Counts every hotseat item except the two kinds of divider.
        return launcherBindItems.filter {
            it.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
        }.count {
            !isSubscribeDividerItem(it) && !isExpandDividerItem(it)
        }
    }

    // 正常app + 扩展区 总个数
    @JvmStatic
    fun getBgDataNormalAndExpandItemCount(): Int {
        // Reads the model without creating the app state; if it is absent the count is 0.
        val launcher =
            LauncherAppState.getInstanceNoCreate()?.model
        val launcherBindItems =
            launcher?.mBgDataModel?.workspaceItems ?: emptyList<ItemInfo>()
        val count = launcherBindItems.count {
            it.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT &&
                    (isExpandItem(it) || isNormalItem(it))
        }
        LogUtils.d(TAG, "getBgDataNormalAndExpandItemCount $count")
        return count
    }

    // 正常app + 订阅item及分割符个数
    @JvmStatic
    fun getBgDataSubscribeAndNormalAndDiverCount(): Int {
        val launcher =
            TaskbarUtils.getOplusLauncher()
        launcher ?: return 0
        // The sum of the two SubscribeUtils counts; it is 0 when no launcher exists.
        val normalItemCount = SubscribeUtils.getBgDataNormalItemCount(launcher)
        val subscribeItemCount =
            SubscribeUtils.getBgDataSubscribeAndDividerItemCount(launcher)
        return normalItemCount + subscribeItemCount
    }

    @JvmStatic
    fun filterExpandAreaItems(
        bgDataModel: BgDataModel?,
        expandAreaItems: ArrayList<ItemInfo>
    ) {
        // A null model leaves both the model and the list untouched.
        bgDataModel?.run {
            if (expandAreaItems.isEmpty()) {
                return
            }
            // 扩展区分隔符只能有一个
            expandAreaItems.filter {
                it.itemType == 201
            }.sortedBy { it.id }.let { dividerItems ->
                if (dividerItems.size > 1) {
                    // Keeps the expand divider with the smallest id and removes the others. For
                    // example, ids 7, 3 and 9 keep 3 and remove 7 and 9.
                    val saved = dividerItems.first()
                    removeItems(this, expandAreaItems,
                        dividerItems.filter { it.id != saved.id }
                    )
                }
            }

            // 包名去重
            expandAreaItems.filter {
                it.itemType == 202
            }.let { eachItems ->
                val maxCount = getExpandItemMaxCount()
                // 1. 先按ID升序排序，ID相同时按screenId降序
                val sorted = eachItems.sortedWith(compareBy<ItemInfo>({ it.id }, { -it.screenId }))

                // 2. 按包名去重，保留每个包名ID最大的item
                val dedupedItems = when {
                    //2.1 小壳数量超过最大值，则删除掉重复的item，保留每个包名最大的id
                    sorted.size > maxCount -> {
                        // Above the limit, items are walked from highest id down, keeping the
                        // first item seen per package until maxCount items are kept. With max 2
                        // and ids 1(a), 2(b), 3(a), 4(c), the kept items are 4c and 3a; 2b and 1a
                        // are removed.
                        val seenPackages = mutableSetOf<String>()
                        val result = mutableListOf<ItemInfo>()
                        for (item in sorted.reversed()) {
                            // Items whose compact package is null all share the empty-string key,
                            // so only one of them can survive.
                            val pkg = item.compactTargetPackage ?: ""
                            if (seenPackages.add(pkg)) {
                                result.add(item)
                                if (result.size == maxCount) { // 达到容量后不再保留
                                    break
                                }
                            }
                        }
                        result
                    }
                    // 2.2 小壳数量小于最大值，则每个包名保留id最大的item
                    sorted.size < maxCount -> {
                        // Below the limit, each package keeps its highest-id item. Ids 1(a), 2(a)
                        // and 3(b) keep 2 and 3 and remove 1.
                        val packageMap = mutableMapOf<String, ItemInfo>()
                        sorted.forEach {
                            val pkg =
                                it.compactTargetPackage ?: ""
                            packageMap[pkg] = packageMap[pkg]?.let { existing ->
                                if (it.id > existing.id) it else existing
                            } ?: it
                        }
                        packageMap.values.toList()
                    }
                    else -> sorted
                }
                // 3. 移除被排除的项
                (sorted - dedupedItems.toSet()).let {
                    // Every sorted item that was not kept is removed from memory and from
                    // expandAreaItems. When the count equals the maximum exactly, nothing is
                    // removed, even if packages repeat.
                    removeItems(this, expandAreaItems, it)
                }
            }
        }
    }
}
