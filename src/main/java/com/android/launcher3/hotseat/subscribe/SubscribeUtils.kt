/*
 * Looks up subscribe, divider, normal and expand icons in the launcher's hotseat and taskbar,
 * either from the background data model or from the live icon views. The data-model queries copy
 * mBgDataModel.workspaceItems, keep hotseat entries that pass the HotseatItemUtils type
 * predicates, and some of them sort the result with CellXPositionComparator. The view queries walk
 * the children of the hotseat's mShortcutsAndWidgets or the TaskbarView's iconViews and read each
 * view's ItemInfo from its tag. The hit tests pass the views they find to the drag layer's
 * isEventOverView. The object keeps no mutable state, so every call reads the current launcher
 * state and builds new lists.
 */
package com.android.launcher3.hotseat.subscribe

import android.content.Context
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings.Favorites.CONTAINER_HOTSEAT
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.hotseat.HotseatItemUtils.isExpandItem
import com.android.launcher3.hotseat.HotseatItemUtils.isNormalItem
import com.android.launcher3.hotseat.HotseatItemUtils.isSubscribeAllAppsItem
import com.android.launcher3.hotseat.HotseatItemUtils.isSubscribeDividerItem
import com.android.launcher3.hotseat.HotseatItemUtils.isSubscribeItem
import com.android.launcher3.hotseat.expand.ExpandUtils.CellXPositionComparator
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.OplusTaskbarDragLayer
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.TaskbarUtils.isExpandContainer
import com.android.launcher3.taskbar.TaskbarUtils.isNormalContainer
import com.android.launcher3.taskbar.TaskbarView
import java.util.concurrent.CopyOnWriteArrayList

object SubscribeUtils {

    private const val TAG = "SubscribeUtils"

    /*
     * description: 判断数据中是否包含指定订阅的图标
     */
    @JvmStatic
    fun bgDataHasThisSubscribeItem(itemType: Int): Boolean {
        // Delegates to getBgDataSubscribeItem, so there is no hotseat container check: a matching
        // itemType anywhere in workspaceItems makes this return true.
        return getBgDataSubscribeItem(itemType) != null
    }

    /**
     * description：获取Hotseat中普通区域图标的数量（除去订阅图标）
     */
    @JvmStatic
    fun getBgDataNormalItemCount(launcher: Launcher): Int {
        // The count is 0 when the launcher, model, mBgDataModel or workspaceItems is missing,
        // because getBgDataNormalItems returns an empty list in those cases.
        return getBgDataNormalItems(launcher).size
    }

    /**
     * description：获取Hotseat中所有普通区域的图标（除去订阅图标）
     */
    @JvmStatic
    fun getBgDataNormalItems(launcher: Launcher?): ArrayList<ItemInfo> {
        // The null-safe chain covers a null launcher as well as a missing model or item list, so
        // the method returns an empty list instead of throwing.
        val mDbWorkspaceItems = if (null != launcher?.model?.mBgDataModel?.workspaceItems) {
            launcher.model.mBgDataModel.workspaceItems
        } else {
            emptyList()
        }

        //创建一个工作空间的副本容器
        val mWorkspaceItems = CopyOnWriteArrayList<ItemInfo?>()
        //先添加通过数据库查询的数据（mBgDataModel.workspaceItems 可能为空）
        val mTemporaryDbWorkspaceItems: MutableList<ItemInfo> = ArrayList<ItemInfo>()
        // The loop below iterates this local copy, not the model's own list.
        mTemporaryDbWorkspaceItems.addAll(mDbWorkspaceItems)
        //先过滤普通图标
        val mNormalItems: MutableList<ItemInfo> = ArrayList<ItemInfo>()
        for (itemInfo in mTemporaryDbWorkspaceItems) {
            //普通图标
            if (itemInfo != null && CONTAINER_HOTSEAT == itemInfo.container && isNormalItem(itemInfo)) {
                mNormalItems.add(itemInfo)
            }
        }
        //添加过滤后的数据
        mWorkspaceItems.addAll(mNormalItems)

        //数据按照X位置排序
        val mTemporary = ArrayList<ItemInfo>()
        // The returned ArrayList is built here, so a caller can change it without changing the
        // model's list.
        mTemporary.addAll(mWorkspaceItems.filterNotNull())
        if (mTemporary.isNotEmpty()) {
            mTemporary.let {
                // Orders the result by CellXPositionComparator, so callers get normal icons in
                // that comparator's cellX order and not in model order.
                it.sortWith(CellXPositionComparator())
            }
        }
        return mTemporary
    }

    /*
     * description: 获取Hotseat中订阅图标以及分隔图标的数量
     */
    @JvmStatic
    fun getBgDataSubscribeAndDividerItemCount(launcher: Launcher): Int {
        // Counts subscribe and divider entries together. For example, two subscribe icons and one
        // divider in the hotseat give 3.
        return getBgDataSubscribeAndDividerItems(launcher).size
    }

    /*
     * description: 获取Hotseat中订阅图标以及分隔图标
     */
    @JvmStatic
    fun getBgDataSubscribeAndDividerItems(launcher: Launcher): ArrayList<ItemInfo> {
        // Same fallback as getBgDataNormalItems, but launcher is non-null here, so only the model
        // chain is null-checked.
        val mDbWorkspaceItems = if (null != launcher.model?.mBgDataModel?.workspaceItems) {
            launcher.model.mBgDataModel.workspaceItems
        } else {
            emptyList()
        }
        //创建一个工作空间的副本容器
        val mWorkspaceItems = CopyOnWriteArrayList<ItemInfo?>()
        //先添加通过数据库查询的数据（mBgDataModel.workspaceItems 可能为空）
        val mTemporaryDbWorkspaceItems: MutableList<ItemInfo> = ArrayList<ItemInfo>()
        mTemporaryDbWorkspaceItems.addAll(mDbWorkspaceItems)
        //先过滤订阅图标和分隔图标
        val mNormalItems: MutableList<ItemInfo> = ArrayList<ItemInfo>()
        for (itemInfo in mTemporaryDbWorkspaceItems) {
            //订阅图标或分隔图标
            if (itemInfo != null && CONTAINER_HOTSEAT == itemInfo.container && (isSubscribeItem(itemInfo) || isSubscribeDividerItem(itemInfo))) {
                mNormalItems.add(itemInfo)
            }
        }
        //添加过滤后的数据
        mWorkspaceItems.addAll(mNormalItems)
        //数据按照X位置排序
        val mTemporary = ArrayList<ItemInfo>()
        mTemporary.addAll(mWorkspaceItems.filterNotNull())
        if (mTemporary.isNotEmpty()) {
            mTemporary.let {
                // Sorted with the same comparator as the normal items, so subscribe icons and
                // dividers come back interleaved in cellX order.
                it.sortWith(CellXPositionComparator())
            }
        }
        return mTemporary
    }

    /*
     * description: 获取数据库中的订阅项图标信息
     */
    @JvmStatic
    fun getBgDataSubscribeItem(itemType: Int?): ItemInfo? {
        // Unlike the other data queries, this one gets the launcher from
        // TaskbarUtils.getOplusLauncher instead of taking a parameter. It returns null when that
        // launcher or its mBgDataModel is missing.
        val oplusLauncher = TaskbarUtils.getOplusLauncher()
        val mBgDataModel = oplusLauncher?.model?.mBgDataModel
        if (oplusLauncher == null || mBgDataModel == null) {
            return null
        }

        val mTemporary = CopyOnWriteArrayList<ItemInfo?>()

        //先添加通过数据库查询的数据（mBgDataModel.workspaceItems 可能为空）
        val mTemporaryDbWorkspaceItems: MutableList<ItemInfo?> = ArrayList<ItemInfo?>()
        // A null workspaceItems leaves the list empty, so the method returns null.
        mBgDataModel.workspaceItems?.let {
            mTemporaryDbWorkspaceItems.addAll(it)
        }
        //先过滤订阅图标
        val mSubscribeItems: MutableList<ItemInfo?> = ArrayList<ItemInfo?>()
        for (itemInfo in mTemporaryDbWorkspaceItems) {
            //订阅图标
            if (itemInfo?.itemType == itemType) {
                mSubscribeItems.add(itemInfo)
            }
        }
        mTemporary.addAll(mSubscribeItems)

        if (mTemporary.isNotEmpty()) {
            // The first match in workspaceItems order wins, and any later item of the same type is
            // ignored.
            return mTemporary[0]
        }
        return null
    }

    /*
     * description: 获取数据库Hotseat的订阅图标数量
     */
    @JvmStatic
    fun getBgDataSubscribeItemCount(launcher: Launcher): Int {
        // Counts only subscribe icons in the hotseat container; dividers are not included.
        return getBgDataSubscribeItems(launcher).size
    }

    /*
     * description: 获取数据库Hotseat的订阅图标
     */
    @JvmStatic
    fun getBgDataSubscribeItems(launcher: Launcher): ArrayList<ItemInfo> {
        val mDbWorkspaceItems = if (null != launcher.model?.mBgDataModel?.workspaceItems) {
            launcher.model.mBgDataModel.workspaceItems
        } else {
            emptyList()
        }
        //创建一个工作空间的副本容器
        val mWorkspaceItems = CopyOnWriteArrayList<ItemInfo?>()
        //先添加通过数据库查询的数据（mBgDataModel.workspaceItems 可能为空）
        val mTemporaryDbWorkspaceItems: MutableList<ItemInfo> = ArrayList<ItemInfo>()
        mTemporaryDbWorkspaceItems.addAll(mDbWorkspaceItems)
        //先过滤订阅图标
        val mSubscribeItems: MutableList<ItemInfo> = ArrayList<ItemInfo>()
        for (itemInfo in mTemporaryDbWorkspaceItems) {
            //订阅图标
            if (itemInfo != null && CONTAINER_HOTSEAT == itemInfo.container && isSubscribeItem(itemInfo)) {
                mSubscribeItems.add(itemInfo)
            }
        }
        //添加过滤后的数据
        mWorkspaceItems.addAll(mSubscribeItems)

        val mTemporary = ArrayList<ItemInfo>()
        // This list is not sorted, so its order follows workspaceItems, unlike the normal and
        // subscribe-plus-divider queries.
        mTemporary.addAll(mWorkspaceItems.filterNotNull())
        return mTemporary
    }

    /*
     * description: 获取Hotseat所有订阅图标的View
     */
    @JvmStatic
    fun getHotseatSubscribeItemViews(): ArrayList<View> {
        // Only the subscribe flag is set, so normal and expand views are excluded.
        return getHotseatTypeItemViews(subscribe = true, normal = false, expand = false)
    }

    /*
     * description: 获取Hotseat所有普通图标的View
     */
    @JvmStatic
    fun getHotseatNormalItemViews(): ArrayList<View> {
        return getHotseatTypeItemViews(subscribe = false, normal = true, expand = false)
    }

    /*
     * description: 获取hotseat所有扩展区的View
     */
    @JvmStatic
    fun getHotseatExpandItemViews(): ArrayList<View> {
        return getHotseatTypeItemViews(subscribe = false, normal = false, expand = true)
    }

    /*
     * description: 获取图标容器中被放入Hotseat的订阅图标View
     */
    @JvmStatic
    fun getHotseatSubscribeItemView(itemType: Int): View? {
        // The search covers only the hotseat's shortcut container, so the hotseat container needs
        // no check. It returns null when the launcher or its hotseat container is unavailable.
        val oplusLauncher = TaskbarUtils.getOplusLauncher()
        val shortcutsAndWidgets = oplusLauncher?.hotseat?.mShortcutsAndWidgets
        if (oplusLauncher == null || shortcutsAndWidgets == null) {
            return null
        }

        val childCount = shortcutsAndWidgets.childCount
        for (index in 0 until childCount) {
            val next = shortcutsAndWidgets.getChildAt(index)
            if (next?.tag != null && next.tag is ItemInfo) {
                val itemInfo = next.tag as ItemInfo
                // Returns the first child in child order whose ItemInfo has this itemType; views
                // without an ItemInfo tag are skipped.
                if (itemInfo.itemType == itemType) {
                    return next
                }
            }
        }
        return null
    }

    /*
     * description: 获取Hotseat所有订阅、普通、扩展图标的View
     */
    @JvmStatic
    private fun getHotseatTypeItemViews(subscribe: Boolean, normal: Boolean, expand: Boolean): ArrayList<View> {
        // The result stays empty if the launcher or hotseat container is missing, or if every flag
        // is false.
        val itemViews = ArrayList<View>()

        val oplusLauncher = TaskbarUtils.getOplusLauncher()
        val shortcutsAndWidgets = oplusLauncher?.hotseat?.mShortcutsAndWidgets
        if (oplusLauncher == null || shortcutsAndWidgets == null) {
            return itemViews
        }

        val childCount = shortcutsAndWidgets.childCount
        for (index in 0 until childCount) {
            val next = shortcutsAndWidgets.getChildAt(index)
            if (next?.tag != null && next.tag is ItemInfo) {
                val itemInfo = next.tag as ItemInfo
                // The three checks are independent rather than else-if. If two enabled predicates
                // accepted the same item, its view would be added twice.
                if (subscribe && isSubscribeItem(itemInfo)) {
                    itemViews.add(next)
                }
                if (normal && isNormalItem(itemInfo)) {
                    itemViews.add(next)
                }
                if (expand && isExpandItem(itemInfo)) {
                    itemViews.add(next)
                }
            }
        }
        return itemViews
    }

    /*
     * description: 判断Hotseat是否有订阅图标
     */
    @JvmStatic
    fun hasSubscribeItemInContainer(): Boolean {
        // getInstanceNoCreate returns false without creating app state when none exists yet, and
        // also when the model has no launcher.
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher ?: return false
        val shortcutsAndWidgets = launcher.hotseat.mShortcutsAndWidgets
        val childCount = shortcutsAndWidgets.childCount
        for (index in 0 until childCount) {
            shortcutsAndWidgets.getChildAt(index)?.let {
                if (it.tag != null && it.tag is ItemInfo) {
                    val itemInfo = it.tag as ItemInfo
                    // Stops at the first subscribe view, so the cost depends on its child index.
                    if (isSubscribeItem(itemInfo)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /*
     * description: 判断订阅图标View是否被触控
     */
    @JvmStatic
    fun isEventOverHotseatSubscribeItem(itemType: Int, ev: MotionEvent, dragLayer: OplusDragLayer?): Boolean {
        // Returns false when no hotseat view has this itemType or when dragLayer is null.
        val hotseatSubscribeItemView = getHotseatSubscribeItemView(itemType)
        if (hotseatSubscribeItemView != null && dragLayer != null) {
            return dragLayer.isEventOverView(hotseatSubscribeItemView, ev)
        }
        return false
    }

    /*
     * description: 判断各种类型图标View是否被触控
     */
    @JvmStatic
    fun isEventOverHotseatTypeItems(
        subscribe: Boolean,
        normal: Boolean,
        expand: Boolean,
        ev: MotionEvent,
        dragLayer: OplusDragLayer?
    ): Boolean {
        // The first view the drag layer reports as under the event ends the search; with no
        // matching views the result is false.
        val hotseatSubscribeItemViews = getHotseatTypeItemViews(subscribe, normal, expand)
        if (dragLayer != null) {
            for (view in hotseatSubscribeItemViews) {
                if (dragLayer.isEventOverView(view, ev)) {
                    return true
                }
            }
        }
        return false
    }

    /*
     * description: 获取Hotseat中最后一个放入的订阅图标
     */
    @JvmStatic
    fun getSubscribeEndItem(): View? {
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
            ?: return null
        //通过图标容器获取放入的订阅图标
        val shortcutsAndWidgets: ViewGroup = launcher.hotseat.mShortcutsAndWidgets
        //默认位置为-1
        var subscribeFinalPosition = -1
        val childCount = shortcutsAndWidgets.childCount
        for (index in 0 until childCount) {
            val shortcutAndWidget = shortcutsAndWidgets.getChildAt(index)
            if (shortcutAndWidget?.tag != null && shortcutAndWidget.tag is ItemInfo) {
                val info = shortcutAndWidget.tag as ItemInfo
                if (isSubscribeItem(info)) {
                    // Only subscribe items with cellX of 0 or more count, so entries with a
                    // negative cellX are ignored.
                    if (-1 < info.cellX) {
                        // Remembers the highest child index, not the highest cellX. For example,
                        // children at index 0 with cellX 2 and index 3 with cellX 1 give the child
                        // at index 3.
                        subscribeFinalPosition = index
                    }
                }
            }
        }
        return if (subscribeFinalPosition > -1) {
            shortcutsAndWidgets.getChildAt(subscribeFinalPosition)
        } else null
    }

    /*
     * description: 获取Task所有订阅、普通、扩展图标的View
     */
    @JvmStatic
    private fun getTaskbarTypeItemViews(subscribe: Boolean, normal: Boolean, expand: Boolean, context: Context?): ArrayList<View> {
        val itemViews = ArrayList<View>()

        // A null context gives an empty list.
        if (context == null) {
            return itemViews
        }

        //通过图标容器获取放入的图标
        val taskbarActivityContext = context as TaskbarActivityContext
        val taskbarView = taskbarActivityContext.taskbarView
        val iconViews = taskbarView.iconViews
        for (next in iconViews) {
            if (next.tag != null && next.tag is ItemInfo) {
                val itemInfo = next.tag as ItemInfo
                if (subscribe && isSubscribeItem(itemInfo)) {
                    itemViews.add(next)
                }
                // For normal and expand icons the taskbar uses the container checks from
                // TaskbarUtils, while the hotseat uses the item checks isNormalItem and
                // isExpandItem. Subscribe icons use isSubscribeItem in both places.
                if (normal && isNormalContainer(itemInfo)) {
                    itemViews.add(next)
                }
                if (expand && isExpandContainer(itemInfo)) {
                    itemViews.add(next)
                }
            }
        }
        return itemViews
    }

    /*
     * description: 获取Task所有订阅图标的View
     */
    @JvmStatic
    fun getTaskbarSubscribeItemViews(context: Context?): ArrayList<View> {
        // Subscribe-only variant; the context is passed through unchanged and must be a
        // TaskbarActivityContext when it is not null.
        return getTaskbarTypeItemViews(subscribe = true, normal = false, expand = false, context)
    }

    /*
     * description: 获取Task所有普通图标的View
     */
    @JvmStatic
    fun getTaskbarNormalItemViews(context: Context?): ArrayList<View> {
        // Normal-only variant; which views it selects is decided by isNormalContainer, not by the
        // item type.
        return getTaskbarTypeItemViews(subscribe = false, normal = true, expand = false, context)
    }

    /*
     * description: 获取Task所有扩展图标的View
     */
    @JvmStatic
    fun getTaskbarExpandItemViews(context: Context?): ArrayList<View> {
        // Expand-only variant, selected through isExpandContainer.
        return getTaskbarTypeItemViews(subscribe = false, normal = false, expand = true, context)
    }

    /*
     * description: 判断订阅图标View是否被触控
     */
    @JvmStatic
    fun isEventOverTaskbarSubscribeItem(itemType: Int, ev: MotionEvent, dragLayer: OplusTaskbarDragLayer?): Boolean {
        // The drag layer's activity is used as the taskbar context. A null dragLayer gives a null
        // context, so no view is found and the result is false.
        val taskbarContext = dragLayer?.activity
        val taskbarSubscribeItemView = getTaskbarSubscribeItemView(itemType, taskbarContext)
        if (taskbarSubscribeItemView != null && dragLayer != null) {
            return dragLayer.isEventOverView(taskbarSubscribeItemView, ev)
        }
        return false
    }

    /*
     * description: 判断各种类型图标View是否被触控
     */
    @JvmStatic
    fun isEventOverTaskbarTypeItems(
        subscribe: Boolean,
        normal: Boolean,
        expand: Boolean,
        ev: MotionEvent,
        dragLayer: OplusTaskbarDragLayer?
    ): Boolean {
        val taskbarContext = dragLayer?.activity
        // The views come from the taskbar's iconViews, not from the hotseat, even when the same
        // item types are asked for.
        val taskbarTypeItemViews = getTaskbarTypeItemViews(subscribe, normal, expand, taskbarContext)
        if (dragLayer != null) {
            for (view in taskbarTypeItemViews) {
                if (dragLayer.isEventOverView(view, ev)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * description: 获取Task中放入订阅的图标
     */
    @JvmStatic
    fun getTaskbarSubscribeItemView(itemType: Int, context: Context?): View? {
        if (context == null) {
            return null
        }

        //通过图标容器获取放入的订阅图标
        val taskbarActivityContext = context as TaskbarActivityContext
        val taskbarView = taskbarActivityContext.taskbarView
        val iconViews: Array<View> = taskbarView.iconViews
        for (next in iconViews) {
            if (next.tag != null && next.tag is ItemInfo) {
                val itemInfo = next.tag as ItemInfo
                // The first icon view with this itemType is returned; later duplicates are never
                // reached.
                if (itemInfo.itemType == itemType) {
                    return next
                }
            }
        }
        return null
    }

    /*
     * description: 获取Hotseat中订阅的所有应用图标View
     */
    @JvmStatic
    fun getHotseatSubscribeAllAppsView(container: ShortcutAndWidgetContainer?): View? {
        if (container == null) {
            return null
        }
        //通过图标容器获取放入的订阅图标
        val childCount = container.childCount
        for (index in 0 until childCount) {
            val next = container.getChildAt(index)
            // Children whose visibility is GONE are skipped, but INVISIBLE ones can still be
            // returned.
            if (next.visibility != View.GONE) {
                if (next?.tag != null && next.tag is ItemInfo) {
                    val itemInfo = next.tag as ItemInfo
                    // The first visible or invisible child that isSubscribeAllAppsItem accepts is
                    // the result; null means there is none.
                    if (isSubscribeAllAppsItem(itemInfo)) {
                        return next
                    }
                }
            }
        }
        return null
    }

    /*
     * description: 获取Taskbar中订阅的所有应用图标View
     */
    @JvmStatic
    fun getTaskbarSubscribeAllAppsView(container: TaskbarView?): View? {
        if (container == null) {
            return null
        }
        //通过图标容器获取放入的订阅图标
        val childCount = container.childCount
        // Walks the TaskbarView's direct children rather than its iconViews, applying the same
        // GONE filter as the hotseat version.
        for (index in 0 until childCount) {
            val next = container.getChildAt(index)
            if (next.visibility != View.GONE) {
                if (next?.tag != null && next.tag is ItemInfo) {
                    val itemInfo = next.tag as ItemInfo
                    if (isSubscribeAllAppsItem(itemInfo)) {
                        return next
                    }
                }
            }
        }
        return null
    }

    /*
     * description: 更新订阅图标
     */
    @JvmStatic
    fun updateSubscribeIcon(subscribeRegionItems: SparseArray<ItemInfo>) {
        // Walks the array from its last index down to 0. An empty array gives the range -1 downTo
        // 0, so the loop body never runs.
        for (index in (subscribeRegionItems.size() - 1) downTo 0) {
            val itemInfo = subscribeRegionItems.valueAt(index)
            // Only WorkspaceItemInfo values get a new bitmap; other ItemInfo values are left as
            // they are.
            if (itemInfo is WorkspaceItemInfo) {
                // The bitmap is chosen by itemType alone, so every item of one subscribe type
                // receives the bitmap that SubscribeItemHelper returns for that type.
                val subscribeIconBitmap = SubscribeItemHelper.getSubscribeIconBitmap(itemInfo.itemType)
                itemInfo.bitmap = subscribeIconBitmap
            }
        }
    }


}
