/*
 * Keeps the taskbar's icon row in step with the launcher data model by taking model bind callbacks
 * and data-manager change events and turning them into views in an OplusTaskbarView. Items are
 * held in three regions: persist items keyed by screenId, subscribe items keyed by itemType, and
 * an ordered expand list. commitItemsToUI rebuilds the whole row from these regions in that order,
 * with dividers between non-empty regions, while updateExpandData, onAddSubscribeItem and
 * onRemoveSubscribeItem patch only the affected views. Modify and data-change work goes through a
 * FIFO task queue, and each task waits for any running container animation to end. startBinding
 * and finishBindingItems bracket a bind, and UI commits are skipped between them.
 */
package com.android.launcher3.taskbar

import com.android.launcher3.Utilities
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Trace
import android.util.Pair
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherSettings.Favorites.itemTypeToString
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.HotseatItemUtils.isDividerItem
import com.android.launcher3.hotseat.HotseatItemUtils.isExpandItem
import com.android.launcher3.hotseat.HotseatItemUtils.isSubscribeItem
import com.android.launcher3.hotseat.expand.ExpandConfig
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.hotseat.subscribe.SubscribeDataManager
import com.android.launcher3.hotseat.subscribe.SubscribeSwitchHelper
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.IntArray
import com.android.launcher3.util.IntSet
import com.android.launcher3.util.ItemInfoMatcher
import com.android.launcher3.util.LauncherBindableItemsContainer
import com.oplus.basecommon.log.LogUtils

import java.io.PrintWriter
import java.util.function.Predicate

/**
 * Implements BgDataModel.Callbacks to receive model binds and LauncherBindableItemsContainer so
 * mapOverItems can visit the taskbar views. It also observes launcher availability, so a
 * finish-bind that arrives before the launcher exists can be replayed later.
 */
class OplusTaskbarModelCallbacks(
    private val mContext: TaskbarActivityContext,
    private val mContainer: OplusTaskbarView,
) :
    BgDataModel.Callbacks, LauncherBindableItemsContainer,
    TaskbarUtils.ILauncherAvailableObserver {
    /**
     * Keyed by the item's screenId, so two persist items with the same screenId keep only the last
     * one put. Writes and the clone getter synchronize on this array.
     */
    private val mPersistRegionItems = SparseArray<ItemInfo>()
    /**
     * Keyed by itemType, so each subscribe type holds at most one item. The capacity argument only
     * sizes the array and does not limit it.
     */
    private val mSubscribeRegionItems = SparseArray<ItemInfo>(MAX_SUBSCRIBE_ITEM_COUNT)
    /**
     * Kept in display order and replaced wholesale by updateExpandData. At bind start it is
     * cleared only when the expand area setting is disabled.
     */
    private val mExpandRegionItems: ArrayList<ItemInfo> = ArrayList()

    private val mSubscribeDataManager = TaskbarSubscribeDataManager(mContext)
    /**
     * Each add or remove is queued with execImmediately true, which ends the current container
     * animation first, so the change is not held behind it.
     */
    private val mOnSubscribeDataChangeListener = object : TaskbarSubscribeDataManager.OnDataChangeListener {
        override fun onItemAdd(itemInfo: ItemInfo) {
            enqueue(NamedTask("onAddSubscribeItem") {
                onAddSubscribeItem(itemInfo)
            }, true)
        }

        override fun onItemRemove(itemInfo: ItemInfo) {
            enqueue(NamedTask("onRemoveSubscribeItem") {
                onRemoveSubscribeItem(itemInfo)
            }, true)
        }
    }

    /**
     * Set by init. Until then the ?. calls in the bind callbacks do nothing, while
     * checkStashTaskbar uses !! and needs init to have run.
     */
    private var mControllers: TaskbarControllers? = null


    private val mExpandDataManager = TaskbarExpandDataManager(mContext)
    /**
     * onDataChange goes through the task queue like subscribe changes. onDataTaskChange runs at
     * once because it only rewrites tags on existing views and adds or removes no views.
     */
    private val mOnExpandDataChangeListener = object : TaskbarExpandDataManager.OnDataChangeListener {
        override fun onDataChange(allItemInfos: List<ItemInfo>, extraData: Bundle?) {
            enqueue(NamedTask("updateExpandData") {
                Trace.beginSection("updateExpandData")
                updateExpandData(allItemInfos, extraData)
                Trace.endSection()
            }, true)
        }

        override fun onDataTaskChange(oldPackages: ArrayList<String>, updatedPackages: ArrayList<Pair<Int, String>>) {
            updateExpandDataTask(oldPackages, updatedPackages)
        }
    }

    /**
     * FIFO queue: only enqueue adds to it and only executeNext takes from its head.
     */
    private val mPendingTasks: ArrayList<NamedTask> = ArrayList()

    /**
     * Read once at construction and passed negated to getSparseArrayKeys, which picks the key
     * order for persist and subscribe items. A later change of layout direction is not picked up
     * here.
     */
    private val mIsLayoutRtl: Boolean = com.android.launcher3.Utilities.isRtl(
        mContext.getResources()
    )

    // 绑定完成时launcher为null,则等launcher可用后再执行刷新逻辑
    private var mDeferTaskOnLauncherReady: Runnable? = null

    /**
     * Sets the binding flag first, so commitItemsToUI, updateExpandData and subscribe add/remove
     * only update data during the bind. Persist items are then cleared for a full rebind,
     * subscribe types whose switch is off are dropped, and those switched on are re-added.
     */
    override fun startBinding() {
        LogUtils.d("Taskbar", TAG, "startBinding")
        mContext.setBindingItems(true)
        synchronized(mPersistRegionItems){
            mPersistRegionItems.clear()
        }
        clearSubscribeAndExpandData()
        checkSubscribeSwitchAddItem()
    }

    /**
     * The binding flag is cleared before commitItemsToUI, or the commit would return early. With a
     * launcher present, the recent-task refresh waits until the app transition manager reports
     * that all transitions have ended. Without one, the commit and refresh are stored and run from
     * onLauncherAvailable.
     */
    override fun finishBindingItems(pagesBoundFirst: IntSet?) {
        LogUtils.d("Taskbar", TAG, "finishBindingItems")
        mContext.setBindingItems(false)
        mExpandDataManager.onFinishBinding()
        if (TaskbarUtils.getOplusLauncher() != null) {
            commitItemsToUI()
            TaskbarUtils.getOplusLauncher()?.getAppTransitionManager()
                    ?.checkAllTransitionEnded {
                        ExpandDataManager.updateDockerRecentTaskData(
                            LauncherApplication.getAppContext(),
                            false,
                            true
                        )
                    }
        } else {
            LogUtils.d("Taskbar", TAG, "delay refresh taskbar for launcher is null")
            TaskbarUtils.addObserverForObtainLauncher(this)
            // Only one deferred task is held, so a second finish-bind before the launcher appears
            // overwrites the first.
            mDeferTaskOnLauncherReady = Runnable {
                commitItemsToUI()
                ExpandDataManager.updateDockerRecentTaskData(
                    LauncherApplication.getAppContext(),
                    false,
                    true
                )
            }
        }

    }

    /**
     * During a bind the items are still recorded, but commitItemsToUI returns early, so they first
     * show up in the commit made by finishBindingItems.
     */
    override fun bindItems(shortcuts: MutableList<ItemInfo>, forceAnimateIcons: Boolean) {
        if (handleItemsAdded(filterBindingItems(shortcuts))) {
            commitItemsToUI()
        }
    }

    override fun mapOverItems(op: LauncherBindableItemsContainer.ItemOperator) {
        mapOverItems(op, false)
    }

    /**
     * Visits top-level views in child order. For an expand container that is a ViewGroup, its
     * children are offered before the container itself. The walk stops as soon as op.evaluate
     * returns true, and views whose tag is not an ItemInfo are skipped.
     */
    override fun mapOverItems(
        op: LauncherBindableItemsContainer.ItemOperator,
        includeInStack: Boolean,
    ) {
        val count = mContainer.childCount
        for (i in 0..<count) {
            val item = mContainer.getChildAt(i)
            if (item.tag is ItemInfo) {
                if (TaskbarUtils.isExpandContainer(item.tag as ItemInfo)
                        && item is ViewGroup
                ) {
                    for (child in item.children) {
                        if (child.tag is ItemInfo && op.evaluate(
                                child.tag as ItemInfo,
                                child
                            )
                        ) {
                            return
                        }
                    }
                }
                if (op.evaluate(item.tag as ItemInfo, item)) {
                    return
                }
            }
        }
    }

    /**
     * Adds the switched-on subscribe items. The returned change flag is discarded because the
     * caller's bind ends with its own commit.
     */
    fun checkSubscribeSwitchAddItem() {
        handleItemsAdded(SubscribeSwitchHelper.getSwitchOnSubscribeItemList())
    }

    /**
     * When the expand area setting is enabled, expand items survive a rebind and the expand region
     * stays populated. For each switched-off subscribe type, both the data manager and the local
     * array drop it before the subscribe icons are refreshed from what remains.
     */
    fun clearSubscribeAndExpandData() {
        val context = LauncherApplication.getAppContext()
        if (!TaskbarSettingsConfig.get(context).isTaskbarExpandAreaSettingEnable()) {
            mExpandRegionItems.clear()
        }
        mExpandDataManager.onStartBinding()
        val switchOffSubscribeItemTypeList =
            SubscribeSwitchHelper.getSwitchOffSubscribeItemTypeList()
        mSubscribeDataManager.clearItems(switchOffSubscribeItemTypeList)
        for (itemType in switchOffSubscribeItemTypeList) {
            mSubscribeRegionItems.remove(itemType)
        }
        SubscribeUtils.updateSubscribeIcon(mSubscribeRegionItems)
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while binds change the
     * original.
     */
    val persistRegionItems: SparseArray<ItemInfo>
        get() = synchronized(mPersistRegionItems){
            mPersistRegionItems.clone()
        }


    /**
     * Read from the expand data manager rather than mExpandRegionItems, so it can differ from the
     * row on screen until the next updateExpandData.
     */
    val expandDataItems: List<ItemInfo>
        get() = mExpandDataManager.getItemInfos()

    private fun filterBindingItems(shortcuts: List<ItemInfo>): List<ItemInfo> {
        return shortcuts
    }



    /**
     * Only items with container -101 are considered. Types 0, 3, 6 and 1 go to the persist region
     * by screenId. Expand or subscribe items go to their data manager and count as a change only
     * when that manager returns true, and any other item is ignored. The return value tells the
     * caller whether to commit. Example: [type 0 on screen 2 in container -101, type 0 in another
     * container] stores one item and returns true.
     */
    private fun handleItemsAdded(items: List<ItemInfo>): Boolean {
        var wereItemRelatedItemsAdded = false
        for (item in items) {
            if (item.container != -101) continue

            when (item.itemType) {
                0, 3, 6, 1 -> {
                    synchronized(mPersistRegionItems){
                        // put replaces any existing item that has the same screenId.
                        mPersistRegionItems.put(item.screenId, item)
                    }
                    wereItemRelatedItemsAdded = true
                }

                else -> if (isExpandItem(item)) {
                    if (mExpandDataManager.handleItemsAdded(item)) {
                        wereItemRelatedItemsAdded = true
                    }
                } else if (isSubscribeItem(item)) {
                    if (mSubscribeDataManager.handleItemsAdded(item)) {
                        wereItemRelatedItemsAdded = true
                    }
                }
            }

        }
        return wereItemRelatedItemsAdded
    }

    /**
     * Searches only the persist region, matching items by the predicate. It walks indices from the
     * end down, so removeAt never shifts an entry that has not been tested yet.
     */
    private fun handleItemsRemoved(matcher: Predicate<ItemInfo>): Boolean {
        var wasAnItemRemoved = false
        synchronized(mPersistRegionItems){
            for (i in mPersistRegionItems.size() - 1 downTo 0) {
                if (matcher.test(mPersistRegionItems.valueAt(i))) {
                    mPersistRegionItems.removeAt(i)
                    wasAnItemRemoved = true
                }
            }
        }

        return wasAnItemRemoved
    }

    /**
     * For container -101 the persist region is cleared and refilled from items, so any persist
     * item not in the list disappears. For other containers the matching items are removed and
     * then passed to handleItemsAdded, which keeps only those in container -101. An item that
     * moved out of -101 is therefore dropped, and one commit covers both steps.
     */
    private fun handleItemsModifies(container: Int, items: List<ItemInfo>) {
        val wasAnItemRemoved: Boolean
        if (container == -101) {
            // Taken before the clear, so an already-empty region with no new items causes no
            // commit.
            wasAnItemRemoved = mPersistRegionItems.size() != 0
            synchronized(mPersistRegionItems){
                mPersistRegionItems.clear()
            }
        } else {
            wasAnItemRemoved = handleItemsRemoved(ItemInfoMatcher.ofItems(items))
        }
        val wereItemsAdded = handleItemsAdded(items)
        LogUtils.d(
            "Taskbar", TAG,
            "handleItemsModifies size: ${items.size}, removed: $wasAnItemRemoved, added: $wereItemsAdded" +
                    ", container: $container"
        )
        if (wasAnItemRemoved || wereItemsAdded) {
            commitItemsToUI()
        }
    }

    /**
     * Rebuilds the row from scratch in a fixed order: subscribe items, then a divider from
     * createDividerItem(203, …) if anything came before, then persist items, then a divider from
     * createDividerItem(201, …) if anything came before, then expand items. Unfilled slots stay
     * null. Nothing happens while binding.
     */
    private fun commitItemsToUI() {
        if (mContext.isBindingItems) {
            LogUtils.d("Taskbar", TAG, "commitItemsToUI return isbinding")
            return
        }
        // Ends any running container animation so updateHotseatItems starts from settled views.
        mContainer.endLastAnimator()
        val subscribeRegionItems = subscribeDataItems
        val expandRegionItems = mExpandRegionItems
        val isSubscribeRegionEmpty = subscribeRegionItems.isEmpty()
        val isPersistRegionEmpty = mPersistRegionItems.size() == 0
        val isExpandRegionEmpty = expandRegionItems.isEmpty()
        // 额外预留两个分隔符的位置
        val finalItemCount = (SubscribeDataManager.getSubscribeItemCount() +
                ExpandConfig.hotseatNormalItemMaxCount + 2 +
                ExpandConfig.getExpandItemMaxCount())
        val finalItems = arrayOfNulls<ItemInfo>(finalItemCount)
        if (LogUtils.isLoggableInfo()) {
            val expandStr = expandRegionItems.joinToString(
                ",\n",
                transform = { itemInfo ->
                    itemInfo.targetComponent?.flattenToString() ?: "null"
                })
            LogUtils.d(
                "Taskbar", TAG, "commitItemsToUI subscribeRegionItems size: ${subscribeRegionItems.size} " +
                        ", mPersistRegionItems size: ${mPersistRegionItems.size()}, mExpandRegionItems size: " +
                        "${expandRegionItems.size}" +
                        ", HotseatExpandItemMaxCount:" + HotseatItemUtils.getExpandItemMaxCount() + ", expandStr:$expandStr"
            )
        }
        var index = 0
        if (!isSubscribeRegionEmpty) {
            val count = subscribeRegionItems.size
            var i = 0
            while (i < count && index < finalItemCount) {
                finalItems[index++] = subscribeRegionItems[i]
                i++
            }
        }
        if (!isPersistRegionEmpty) {
            // Starts a region only when at least two slots remain, one for a divider and one for
            // an item; otherwise the whole region is skipped with a warning. Example: with 16
            // slots and index 15, the persist region is skipped.
            if (index + 1 < finalItemCount) {
                // A divider goes in only when an earlier region has already written to the array.
                if (index > 0) {
                    finalItems[index] = TaskbarUtils.createDividerItem(203, index)
                    index++
                }

                // Persist items are placed in the key order returned for the current layout
                // direction.
                val keys = TaskbarUtils.getSparseArrayKeys(mPersistRegionItems, !mIsLayoutRtl)
                for (key in keys) {
                    if (index < finalItemCount) {
                        finalItems[index++] = mPersistRegionItems[key]
                    } else {
                        LogUtils.w(TAG, "container is full, nextItemIndex: $index, max: $finalItemCount")
                        break
                    }
                }
            } else {
                LogUtils.w(TAG, "container is full, nextItemIndex: $index, max: $finalItemCount")
            }
        }
        if (!isExpandRegionEmpty) {
            if (index + 1 < finalItemCount) {
                if (index > 0) {
                    finalItems[index] = TaskbarUtils.createDividerItem(201, index)
                    index++
                }
                var expandItemCount = expandRegionItems.size
                // On tablet-adaptive devices with a transient taskbar, expand items beyond
                // HotseatItemUtils.getExpandItemMaxCount are cut off. Otherwise only the array
                // size limits them.
                if (AppFeatureUtils.isTabletAdaptiveEnable() && mContext.isTransientTaskbar) {
                    expandItemCount = Math.min(
                        expandItemCount,
                        HotseatItemUtils.getExpandItemMaxCount()
                    )
                }
                for (i in 0..<expandItemCount) {
                    if (index < finalItemCount) {
                        finalItems[index++] = expandRegionItems[i]
                    } else {
                        LogUtils.w(
                            TAG, "container is full, nextItemIndex: $index" +
                                    ", max: $finalItemCount"
                        )
                        break
                    }
                }
            } else {
                LogUtils.w(
                    TAG, "container is full, nextItemIndex: $index" +
                            ", max: $finalItemCount"
                )
            }
        }
        Trace.beginSection("updateHotseatItems")
        mContainer.updateHotseatItems(finalItems)
        Trace.endSection()

        // index stays 0 only when all three regions were empty, because the first non-empty region
        // writes at index 0 without a divider.
        val isEmpty = index == 0
        val controllers = mControllers
        // mControllers is read again inside the lambda, so the stash flag 8L is applied to
        // whatever controllers exist when runAfterInit runs it. If init has not run yet, nothing
        // is scheduled.
        controllers?.runAfterInit {
            // 任务栏没有图标时收起
            mControllers?.taskbarStashController?.updateStateForFlag(8L, isEmpty)
            mControllers?.taskbarStashController?.applyState()
        }
    }


    /**
     * mExpandRegionItems is replaced even during a bind, so the commit in finishBindingItems shows
     * the newest list. Outside a bind, only the tail of the row after the last non-expand view is
     * replaced, not the whole row.
     */
    private fun updateExpandData(itemInfos: List<ItemInfo>, extraData: Bundle?) {
        mExpandRegionItems.clear()
        mExpandRegionItems.addAll(itemInfos)
        if (mContext.isBindingItems) {
            LogUtils.d("Taskbar", TAG, "onTaskbarExpandDataChange return. isBindingItems")
            return
        }
        val itemInfosFiltered: MutableList<ItemInfo> =
            ArrayList<ItemInfo>(filterBindingItems(itemInfos))
        val listString: String = itemInfos.joinToString(
            separator = ",\n",
            transform = { t: ItemInfo ->
                t.targetComponent?.flattenToString() ?: "null"
            })
        LogUtils.d(
            TAG,
            "updateExpandData. itemInfos.count:${itemInfos.size}, filteredItemCount:" +
                    "${itemInfosFiltered.size}.\n AllExpandItems: $listString"
        )
        mContainer.endLastAnimator()
        var expandStartIndex = -1
        // Scans backward past expand containers and expand items to find the last view before the
        // expand region. A result of -1 means the row holds only expand views or nothing. Every
        // child must carry an ItemInfo tag here, because the cast is unchecked.
        for (i in mContainer.childCount - 1 downTo 0) {
            val child = mContainer.getChildAt(i)
            val childItemInfo = child.tag as ItemInfo
            if (TaskbarUtils.isExpandContainer(childItemInfo) || isExpandItem(childItemInfo)) {
                continue
            } else {
                expandStartIndex = i
                break
            }
        }
        // When this extra flag is true, every replaceItems call below gets false as its last
        // argument.
        val isChangeOfPsContainerChange = extraData?.getBoolean(
            "key_is_changed_of_ps_container_change"
        ) == true
        if (expandStartIndex >= 0) {
            val expandBeforeChild = mContainer.getChildAt(expandStartIndex)
            val expandBeforeChildItemInfo = expandBeforeChild.tag as ItemInfo
            // Example: children [A, B, divider, E1, E2] give expandStartIndex 2. With new items,
            // replacement starts at 3 and keeps the divider. With none, it starts at 2, the
            // divider's own index.
            if (isDividerItem(expandBeforeChildItemInfo)) {
                val replaceViewStartIndex = if (itemInfosFiltered.isNotEmpty()) {
                    expandStartIndex + 1
                } else {
                    expandStartIndex
                }
                mContainer.replaceItems(
                    replaceViewStartIndex,
                    itemInfosFiltered,
                    true,
                    !isChangeOfPsContainerChange
                )
            } else {
                // No divider precedes the expand region, so a createDividerItem(201, 0) item is
                // put first when there are new items. Replacement starts just after the found
                // view.
                if (itemInfosFiltered.isNotEmpty()) {
                    itemInfosFiltered.add(0, TaskbarUtils.createDividerItem(201, 0))
                }
                mContainer.replaceItems(
                    expandStartIndex + 1,
                    itemInfosFiltered, true, !isChangeOfPsContainerChange
                )
            }
        } else {
            // No non-expand view exists, so replacement starts at 0 and no divider is added.
            mContainer.replaceItems(
                0, itemInfosFiltered, true,
                !(extraData?.getBoolean(
                    "key_is_changed_of_ps_container_change"
                ) == true)
            )
        }
        // Re-evaluates the stash state, because the expand region may have become empty or
        // non-empty.
        checkStashTaskbar()
    }

    /**
     * Runs directly, not through the queue, and creates no views. For each expand container only
     * the first child's tag is checked. If it is a WorkspaceItemInfo marked mIsPocketStudioVersion
     * and its package string is in oldPackages, its package and task id are taken from
     * updatedPackages at the same index. Example: oldPackages ["a","b"] and a tag package "b" take
     * updatedPackages[1]. Both lists must be index-aligned.
     */
    private fun updateExpandDataTask(
        oldPackages: ArrayList<String>,
        updatedPackages: ArrayList<Pair<Int, String>>
    ) {
        for (i in mContainer.childCount - 1 downTo -1 + 1) {
            val containerView = mContainer.getChildAt(i)
            val viewTag = containerView.tag as ItemInfo
            if (TaskbarUtils.isExpandContainer(viewTag) && containerView is ViewGroup) {
                val itemInfo = containerView.getChildAt(0).tag as ItemInfo
                if (itemInfo is WorkspaceItemInfo && itemInfo.mIsPocketStudioVersion) {
                    val index = oldPackages.indexOf(itemInfo.mPkgNamesForExpandItem)
                    if (index >= 0) {
                        itemInfo.mPkgNamesForExpandItem = updatedPackages[index].second
                        itemInfo.task1.key.id = updatedPackages[index].first
                    }
                }
            }
        }
    }

    /**
     * Uses the same emptiness test as commitItemsToUI, but on region data instead of the laid-out
     * count. The !! means init must already have set the controllers.
     */
    private fun checkStashTaskbar() {
        val subscribeRegionItems = subscribeDataItems
        val persistRegionItems = mPersistRegionItems
        val expandRegionItems = mExpandRegionItems
        val isEmptyHotseat =
            (subscribeRegionItems.isEmpty() && persistRegionItems.size() == 0 && expandRegionItems.isEmpty()
                    )
        val controllers = mControllers!!
        controllers.runAfterInit {
            mControllers!!.taskbarStashController.updateStateForFlag(
                8L,
                isEmptyHotseat
            )
            mControllers!!.taskbarStashController.applyState()
        }
    }


    /**
     * Builds a new list each call, in itemType key order for the layout direction. The !! holds
     * because every key comes from the same array.
     */
    private val subscribeDataItems: List<ItemInfo>
        get() {
            val infos: MutableList<ItemInfo> = ArrayList()
            val keys = TaskbarUtils.getSparseArrayKeys(mSubscribeRegionItems, !mIsLayoutRtl)
            for (i in keys) {
                val itemType = mSubscribeRegionItems.get(i.toInt())
                infos.add(itemType!!)
            }
            return infos
        }

    /**
     * Tears down both data managers set up in init.
     */
    fun onDestroy() {
        mSubscribeDataManager.onDestroy()
        mExpandDataManager.onDestroy()
    }

    /**
     * Controllers are stored before the listeners are registered, so any queued change that
     * reaches checkStashTaskbar finds them set.
     */
    fun init(taskbarControllers: TaskbarControllers) {
        mControllers = taskbarControllers
        mSubscribeDataManager.init(mOnSubscribeDataChangeListener)
        mExpandDataManager.init(mOnExpandDataChangeListener)
    }

    /**
     * Prints the count, and for each item its type, package and title, for all three regions. The
     * expand entries come from the data manager, not from mExpandRegionItems.
     */
    fun dumpLogs(prefix: String, pw: PrintWriter) {
        pw.println("${prefix}TaskbarModelCallbacks:")
        pw.println(String.format("%s\tPersist region items count=%s", prefix, mPersistRegionItems.size()))
        synchronized(mPersistRegionItems) {
            for (i in 0..<mPersistRegionItems.size()) {
                val key = mPersistRegionItems.keyAt(i)
                val itemType: ItemInfo = mPersistRegionItems.valueAt(i)
                pw.println(
                    String.format(
                        "%s\t persist :itemType: %s\t targetPackage: %s\t title: %s",
                        prefix, itemTypeToString(itemType.itemType), itemType.getTargetPackage(), itemType.title
                    )
                )
            }
        }
        pw.println(String.format("%s\tSubscribe region items count=%s", prefix, subscribeDataItems.size))
        for (itemInfo in subscribeDataItems) {
            pw.println(
                String.format(
                    "%s\t subscribe :itemType: %s\t targetPackage: %s\t title: %s",
                    prefix, itemTypeToString(itemInfo.itemType), itemInfo.getTargetPackage(), itemInfo.title
                )
            )
        }
        pw.println(String.format("%s\tExpand region items count=%s", prefix, expandDataItems.size))
        for (itemInfo in expandDataItems) {
            pw.println(
                String.format(
                    "%s\t expand :itemType: %s\t targetPackage: %s\t title: %s",
                    prefix, itemTypeToString(itemInfo.itemType), itemInfo.getTargetPackage(), itemInfo.title
                )
            )
        }
    }

    // 容器动画运行中时,等动画结束后再执行task,否则立即执行
    internal fun checkAndRun(task: Runnable) {
        // While an animation runs, a one-shot listener removes itself and re-checks when it ends,
        // because another animation may have started by then. The task runs only once no animator
        // is running.
        val animator = mContainer.animator
        if (animator != null && animator.isRunning) {
            LogUtils.d(
                "Taskbar", TAG,
                "checkAndRun animator#" + animator.hashCode() + " is running. deffer run task"
            )
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator.removeListener(this)
                    checkAndRun(task)
                }
            })
        } else {
            task.run()
        }
    }

    /**
     * Appends a task and then tries to drain the queue. A new handleItemsModifies task replaces a
     * handleItemsModifies task still waiting at the tail, so back-to-back modifications collapse
     * to the latest one.
     */
    internal fun enqueue(task: NamedTask, execImmediately: Boolean) {
        LogUtils.d("Taskbar", TAG, "enqueue " + task.desc() + " Immediately: " + execImmediately)
        if (task.name == TASK_HANDLE_MODIFY && !mPendingTasks.isEmpty()) {
            val lastTask  = mPendingTasks.get(mPendingTasks.size - 1)
            if (lastTask.name == TASK_HANDLE_MODIFY) {
                LogUtils.d("Taskbar", TAG, "drop " + lastTask.desc())
                mPendingTasks.removeAt(mPendingTasks.size - 1)
            }
        }
        mPendingTasks.add(task)
        if (execImmediately) {
            // Ending the animation lets checkAndRun run the queue now instead of after the
            // animation's end.
            mContainer.endLastAnimator()
        }
        if (!mPendingTasks.isEmpty()) {
            // Each enqueue schedules its own executeNext. Several can be waiting behind one
            // animation; each runs one task, and any left over return on an empty queue.
            checkAndRun(Runnable { executeNext() })
        }
    }

    /**
     * Runs the oldest task, then schedules the next one through checkAndRun, so an animation
     * started by one task delays the following task until it ends.
     */
    private fun executeNext() {
        if (!mPendingTasks.isEmpty()) {
            val head = mPendingTasks.removeAt(0)
            val s = head.desc()
            LogUtils.d(
                "Taskbar", TAG,
                "executeNext " + s + "! pendingTasks remain count: " + mPendingTasks.size
            )
            head.run()
        } else {
            return
        }
        if (!mPendingTasks.isEmpty()) {
            checkAndRun(Runnable { this.executeNext() })
        }
    }

    /**
     * 订阅项添加后,直接更新任务栏中的对应视图
     * @param itemInfo 订阅区的数据
     */
    internal fun onAddSubscribeItem(itemInfo: ItemInfo) {
        // An existing taskbar view for this type means the item is already shown, so nothing is
        // stored. The item is stored before the binding check, so the commit at the end of a bind
        // includes it.
        val view = SubscribeUtils.getTaskbarSubscribeItemView(itemInfo.itemType, mContext)
        if (view != null) {
            LogUtils.w("Taskbar", TAG, "onAddSubscribeItem view already exists: $itemInfo")
            return
        }
        mContainer.endLastAnimator()
        mSubscribeRegionItems.put(itemInfo.itemType, itemInfo)
        if (mContext.isBindingItems) {
            LogUtils.d("Taskbar", TAG, "onAddSubscribeItem return. isBinding")
            return
        }
        val itemType: Int = itemInfo.itemType
        val subscribeRegionItems: List<ItemInfo> = subscribeDataItems
        var addItemIndex = -1
        // The item's index in the ordered subscribe list is also its view index, because subscribe
        // items lead the row. Example: with keys returned as {1, 4, 7}, adding type 4 inserts at
        // index 1.
        for (i in 0..<subscribeRegionItems.size) {
            val info: ItemInfo = subscribeRegionItems.get(i)
            if (info.itemType == itemType) {
                addItemIndex = i
                break
            }
        }
        if (addItemIndex == -1) {
            LogUtils.w("Taskbar", TAG, "onAddSubscribeItem return $itemInfo, cannot find index to add")
            return
        }
        val items: MutableList<ItemInfo> = java.util.ArrayList<ItemInfo>()
        items.add(itemInfo)
        // When this is the only subscribe item and another region has items, a divider from
        // createDividerItem(203, 1) is added right after it.
        if (subscribeRegionItems.size == 1 && (mPersistRegionItems.size() != 0 ||
                    !mExpandRegionItems.isEmpty())
        ) {
            items.add(
                TaskbarUtils.createDividerItem(
                    203,
                    1
                )
            )
        }
        mContainer.addItems(items, addItemIndex, true)
        checkStashTaskbar()
    }

    /**
     * 订阅项删除后,直接移除任务栏中的对应视图
     * @param itemInfo 订阅区的数据
     */
    internal fun onRemoveSubscribeItem(itemInfo: ItemInfo) {
        // The data is removed before the binding check, so a later commit leaves the item out. The
        // view is the first child, from the left, whose tag has the same itemType.
        mContainer.endLastAnimator()
        mSubscribeRegionItems.remove(itemInfo.itemType)
        if (mContext.isBindingItems()) {
            LogUtils.d("Taskbar", TAG, "onRemoveSubscribeItem return. isBinding")
            return
        }
        val itemType: Int = itemInfo.itemType
        var removeIndex = -1
        for (i in 0..<mContainer.childCount) {
            val child = mContainer.getChildAt(i)
            if (child.tag is ItemInfo && (child.tag as ItemInfo).itemType == itemType) {
                removeIndex = i
                break
            }
        }

        val subscribeRegionItems = subscribeDataItems
        if (removeIndex >= 0) {
            // getChildAt gives null past the last child. The next view is removed too only if it
            // is a divider and no subscribe items remain. Example: in [S, divider, P] with S the
            // last subscribe item, two views are removed.
            val dividerItem: View? = mContainer.getChildAt(removeIndex + 1)
            val delItemCount = if (dividerItem != null && dividerItem.getTag() is ItemInfo &&
                isDividerItem(dividerItem.getTag() as ItemInfo) &&
                subscribeRegionItems.isEmpty()
            ) 2 else 1
            mContainer.removeItems(removeIndex, delItemCount, true)
            checkStashTaskbar()
        }

    }

    companion object {
        /**
         * MAX_SUBSCRIBE_ITEM_COUNT only sizes the subscribe array. TASK_HANDLE_MODIFY is the name
         * enqueue uses to collapse consecutive modify tasks.
         */
        private const val MAX_SUBSCRIBE_ITEM_COUNT = 3
        private const val TAG = "OplusTaskbarModelCallbacks"
        private const val TASK_HANDLE_MODIFY = "handleItemsModifies"
    }

    /**
     * Forwarded to the popup controller, and dropped if init has not run yet.
     */
    override fun bindDeepShortcutMap(deepShortcutMapCopy: HashMap<ComponentKey, Int>) {
        mControllers?.taskbarPopupController?.setDeepShortcutMap(deepShortcutMapCopy)
    }

    /**
     * Forwarded to the all-apps controller, and dropped if init has not run yet.
     */
    override fun bindAllApplications(apps: Array<AppInfo>, flags: Int) {
        mControllers?.taskbarAllAppsController?.setApps(apps, flags)
    }

    override fun bindAppsAdded(
        newScreens: IntArray?,
        addNotAnimated: ArrayList<ItemInfo>,
        addAnimated: ArrayList<ItemInfo>,
    ) {
        // Both lists are processed before a single commit. Animated and non-animated additions are
        // handled the same way here.
        val wereItemNotAnimatedAdded = handleItemsAdded(addNotAnimated)
        val wereItemAnimatedAdded = handleItemsAdded(addAnimated)
        if (wereItemNotAnimatedAdded || wereItemAnimatedAdded) {
            commitItemsToUI()
        }
    }

    override fun bindAppsAddedOrUpdated(apps: ArrayList<AppInfo>) {
        mControllers?.taskbarAllAppsController?.addOrUpdateApps(apps)
    }

    override fun bindIncrementalDownloadProgressUpdated(app: AppInfo) {
        mControllers?.taskbarAllAppsController?.updateProgressBar(app)
    }

    override fun bindItemsModified(container: Int, items: MutableList<ItemInfo>) {
        // Queued without ending the current animation, so it waits for the animation and may be
        // replaced by a later modify task.
        enqueue(NamedTask(TASK_HANDLE_MODIFY) {
            handleItemsModifies(container, items)
        }, false)
    }

    override fun bindWorkspaceItemsChanged(updated: MutableList<WorkspaceItemInfo>) {
        updateWorkspaceItems(updated, mContext)
    }

    override fun bindAppInfosRemoved(apps: ArrayList<AppInfo>) {
        mControllers?.taskbarAllAppsController?.appRemove(apps)
    }

    override fun bindWorkspaceComponentsRemoved(matcher: Predicate<ItemInfo>) {
        // Matches only persist items, and commits only if one was removed.
        val wereItemRemoved = handleItemsRemoved(matcher)
        if (wereItemRemoved) {
            commitItemsToUI()
        }
    }

    override fun bindDockerItemsRemoved(matcher: Predicate<ItemInfo>) {
        // Handled the same way as workspace removals: only persist items are matched, and a commit
        // follows only when one was removed.
        val wereItemRemoved = handleItemsRemoved(matcher)
        if (wereItemRemoved) {
            commitItemsToUI()
        }
    }

    override fun bindExtraContainerItems(item: BgDataModel.FixedContainerItems) {

    }

    override fun bindRestoreItemsChange(updates: HashSet<ItemInfo>) {
        updateRestoreItems(updates, mContext)
    }

    override fun onLauncherAvailable(launcher: Launcher) {
        LogUtils.d("Taskbar", TAG, "refresh taskbar onLauncherAvailable")
        // Runs and clears the work deferred by finishBindingItems, and does nothing if none is
        // waiting.
        if (mDeferTaskOnLauncherReady != null) mDeferTaskOnLauncherReady!!.run()
        mDeferTaskOnLauncherReady = null
    }

    override fun onHotseatExpandDataChange(packages: ArrayList<String>, extraData: Bundle?) {
        mExpandDataManager.onHotseatExpandDataChange(packages, extraData)
    }

    override fun onHotseatExpandDataTaskChange(
        oldPackages: ArrayList<String>,
        updatedPackages: ArrayList<Pair<Int, String>>
    ) {
        // Forwarded unchanged. The view tags are rewritten later by updateExpandDataTask.
        mExpandDataManager.onHotseatExpandDataTaskChange(oldPackages, updatedPackages)
    }
}
