/*
 * Builds the hotseat's expand items, one per package key, and updates them when the expand list
 * changes. updateExpandItems first posts to the model executor. There,
 * buildTargetExpandItemsAndViews turns the new keys into item infos, shortcut views and drawables,
 * and buildOldExpandItemsAndViews snapshots the expand views on screen with their icons. Then
 * startUpdateAfterChecks is posted to the main executor: it checks the fold state again, only
 * rewrites background data on a folded screen, and otherwise matches the current and target lists
 * by position into views to add, remove and replace, whose drawables go to the hotseat's update
 * animation. createExpandItemInfo serves both this path and the load path, and it marks items it
 * cannot complete as invalid so that callers skip them.
 */
package com.android.launcher3.hotseat.expand

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Debug
import android.os.UserHandle
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.debug.ThrowableLogger
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.SplitScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherAppState
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.icons.FastBitmapUtils
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.util.PackageUserKey
import com.android.quickstep.OplusTaskIconCacheImpl
import com.android.quickstep.RecentsModel
import com.android.quickstep.util.GroupTask
import com.android.systemui.shared.system.PackageManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.utils.OplusTaskUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds no state of its own. Every flag, divider view and list it reads or writes belongs to
 * ExpandDataManager, HotseatDividerHelper, ExpandUtils or the launcher model.
 */
object ExpandItemUpdateHelper {
    private const val TAG = "ExpandItemUpdateHelper"
    private const val GOOGLE_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox"

    /**
     * Snapshot of the expand items on screen before an update, taken on the model executor.
     * itemInfos and views are filled in separate passes and then paired by index into
     * drawablesMap. On a folded screen all three stay empty, because that path never animates.
     */
    data class OldExpandData(
        val itemInfos: ArrayList<ItemInfo>,
        val views: ArrayList<View>,
        val drawablesMap: HashMap<ItemInfo, Drawable>
    )

    /**
     * Target state for one update. The four lists are index-aligned: entry i of itemInfos, views,
     * drawables and validPackages all belong to the same package, because a package that yields an
     * invalid item is left out of every list together.
     */
    data class TargetExpandData(
        val itemInfos: ArrayList<WorkspaceItemInfo>,
        val views: ArrayList<View>,
        val drawables: ArrayList<Drawable>,
        val validPackages: List<String>
    )

    /**
     * Main-thread plan for one update. toReplaceOldItems and toReplaceNewViews are appended
     * pairwise. toReplaceNewViewsDrawableIndices holds, for each entry of toReplaceNewViews, its
     * position in the target lists, so its drawable can be read from TargetExpandData.drawables.
     */
    data class MatchAndGroupResult(
        val toBeExpandViews: ArrayList<View>,
        val toBeRemovedItems: ArrayList<ItemInfo>,
        val toBeRemovedViews: ArrayList<View>,
        val toReplaceOldItems: ArrayList<ItemInfo>,
        val toReplaceOldViews: ArrayList<View>,
        val toReplaceNewViews: ArrayList<View>,
        val toReplaceNewViewsDrawableIndices: ArrayList<Int>
    )

    /**
     * Two drawable lists aligned with toReplaceNewViews and toReplaceOldViews, plus cost, the
     * elapsed time in nanoseconds measured with System.nanoTime.
     */
    data class ExtractDrawablesResult(
        val toReplaceViewsDrawables: ArrayList<Drawable>,
        val toReplaceOldViewsDrawables: ArrayList<Drawable>,
        val cost: Long
    )

    /**
     * Rebuilds the expand items for the load path from
     * ExpandDataManager.lastFinalShownExpandDataList and places them after the other hotseat
     * items. Returns an empty list when launcher is null or nothing was shown last. Example: 3
     * non-expand items in background data with normal items present puts a divider at cellX 3 and
     * expand items at 4, 5 and on. With 0 non-expand items there is no divider, and expand items
     * start at 0.
     */
    @JvmStatic
    fun buildLoadProcessHotseatExpandItems(launcher: Launcher?): CopyOnWriteArrayList<ItemInfo> {
        val expandItems = CopyOnWriteArrayList<ItemInfo>()
        if (launcher == null) {
            return expandItems
        }
        /**
         * Copies the shared list so this pass iterates a fixed snapshot.
         */
        val lastFinalShownExpandList = ArrayList(ExpandDataManager.lastFinalShownExpandDataList)
        LogUtils.d("Hotseat_expand", TAG,
            "buildLoadProcessHotseatExpandItems,lastFinalShownExpandList: ${lastFinalShownExpandList.size}")
        if (lastFinalShownExpandList.isNotEmpty()) {
            var expendItemStartCellX =
                ExpandUtils.getBgDataHotseatExceptExpandItemsCount(launcher)
            LogUtils.d("Hotseat_expand", TAG,
                "buildLoadProcessHotseatExpandItems,expendItemStartCellX: ${expendItemStartCellX}")
            // The divider needs something on its left. It is added only when at least one
            // non-expand item precedes the expand area and normal items exist, and it takes the
            // first free cell.
            if (expendItemStartCellX > 0) {
                val bgDataNormalItems = HotseatItemUtils.getBgDataNormalItems(launcher)
                if (bgDataNormalItems.size > 0) {
                    expandItems.add(HotseatDividerHelper.buildExpandDividerItem(expendItemStartCellX))
                    expendItemStartCellX += 1
                }
            }
            lastFinalShownExpandList.forEach { defaultIntent ->
                val workspaceItemInfo = createExpandItemInfo(launcher, defaultIntent)
                // Skipped items consume no cell, so the remaining expand items stay contiguous.
                if (workspaceItemInfo.mInvalidForCombineIcon || workspaceItemInfo.intent == null) {
                    return@forEach
                }
                workspaceItemInfo.cellX = expendItemStartCellX
                // rank and screenId are set equal to cellX, as in every placement in this file.
                workspaceItemInfo.rank = workspaceItemInfo.cellX
                workspaceItemInfo.screenId = workspaceItemInfo.cellX
                expendItemStartCellX += 1
                expandItems.add(workspaceItemInfo)
            }
        }
        LogUtils.d("Hotseat_expand", TAG,
            "buildLoadProcessHotseatExpandItems,expandItems: ${expandItems.size}")
        expandItems.forEach {
            LogUtils.d("Hotseat_expand", TAG,
                "buildLoadProcessHotseatExpandItems,item: $it")
        }
        return expandItems
    }

    /**
     * Runs on the model executor. Returns null only when launcher is null. On a folded screen it
     * returns an empty snapshot, since the folded path only rewrites background data and never
     * reads the snapshot.
     */
    private fun buildOldExpandItemsAndViews(
        launcher: Launcher?,
        isFoldedScreen: Boolean
    ): OldExpandData? {
        if (launcher == null) {
            LogUtils.e(TAG, "buildOldExpandItemsAndViews: launcher is null")
            return null
        }
        val result = OldExpandData(
            itemInfos = ArrayList(),
            views = ArrayList(),
            drawablesMap = HashMap()
        )
        if (!isFoldedScreen) {
            // Order matters: the items are read first, the views are then looked up by the items'
            // target packages, and the drawables need both lists.
            ExpandUtils.getCurrentExpandItem(result.itemInfos)
            buildReplaceOldViewsFromItems(launcher, result.itemInfos, result.views)
            // Pairs itemInfos[i] with views[i] and stores the converted icons in
            // result.drawablesMap through the default parameter.
            extractAndFillCurrentExpandDrawables(result)
        }
        return result
    }

    /**
     * Runs on the model executor. Returns null when updates are disabled, so updateExpandItems
     * stops before posting to the main thread. The flag is read again here because this runs later
     * than the check in updateExpandItems.
     */
    private fun buildTargetExpandItemsAndViews(
        launcher: Launcher,
        newExpandPackages: List<String>,
        isFoldedScreen: Boolean,
        isUpdateFromSwitch: Boolean
    ): TargetExpandData? {
        val targetExpandItemInfos = ArrayList<WorkspaceItemInfo>()
        val validPackages = ArrayList<String>()
        // Example: for packages [a, b, c], where b gives an invalid item or no intent, itemInfos
        // and validPackages both become [a, c], which keeps the indices aligned.
        newExpandPackages.forEach { packageName ->
            val itemInfo = createExpandItemInfo(launcher, packageName)
            if (!itemInfo.mInvalidForCombineIcon && itemInfo.intent != null) {
                targetExpandItemInfos.add(itemInfo)
                validPackages.add(packageName)
            }
        }

        if (LogUtils.isLoggableDebug()) {
            ExpandUtils.printExpandData("updateExpandItems,new pkg:", newExpandPackages)
            LogUtils.d("Hotseat_expand", TAG,
                "updateExpandItems, targetExpandItemInfos.size:${targetExpandItemInfos.size}, isFoldedScreen:$isFoldedScreen")
        }

        if (!ExpandDataManager.enableUpdateExpandFlag && !isUpdateFromSwitch) {
            // With no expand divider left in background data, the cached divider view is cleared
            // so it is not treated as present later.
            if (!HotseatDividerHelper.hasExpandDividerInBgData()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Hotseat_expand", TAG, "exception state,setExpandDividerView null")
                }
                HotseatDividerHelper.setExpandDividerView(null)
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat_expand", TAG,"enableUpdateExpandFlag is false, return")
            }
            // Resets ExpandDataManager's update state, like the other abort paths in this file.
            ExpandDataManager.resetStateForUpdateExceptionReturn()
            return null
        }

        // Pre-create target views and extract drawables OFF main thread
        val targetExpandViews = ArrayList<View>()
        val targetExpandViewsDrawables = ArrayList<Drawable>()
        targetExpandItemInfos.forEach { itemInfo ->
            val view = launcher.createShortcut(launcher.hotseat, itemInfo)
            view.tag = itemInfo
            targetExpandViews.add(view)
            // A view that is not a BubbleTextView, or has no icon, gets the low-resolution
            // placeholder. Otherwise the icon is converted, and that conversion never yields null
            // either.
            val drawable = when (val it = (view as? BubbleTextView)?.icon) {
                null -> null
                else -> getFastBitmapDrawableFromViewDrawable(it)
            } ?: FastBitmapDrawable(BitmapInfo.LOW_RES_INFO)
            targetExpandViewsDrawables.add(drawable)
        }
        return TargetExpandData(targetExpandItemInfos, targetExpandViews, targetExpandViewsDrawables, validPackages)
    }

    /**
     * Scans the hotseat's children and collects the expand-item views whose compact target package
     * matches one of replaceOldItems. Views come back in child order, not item order. Views
     * without an ItemInfo tag are skipped, and if two children share a matching package both are
     * collected. Appends to the supplied list and returns it.
     */
    private fun buildReplaceOldViewsFromItems(
        launcher: Launcher,
        replaceOldItems: List<ItemInfo>,
        replaceOldViews: ArrayList<View> = ArrayList()
    ): ArrayList<View> {
        val shortcutsAndWidgets = launcher.hotseat.mShortcutsAndWidgets
        val oldPackages = replaceOldItems.mapNotNull { HotseatItemUtils.getCompactTargetPackage(it) }
        val childCount = shortcutsAndWidgets.childCount
        for (i in 0 until childCount) {
            val child = shortcutsAndWidgets.getChildAt(i) ?: continue
            if (child.tag == null || child.tag !is ItemInfo) {
                continue
            }
            val tagInfo = child.tag as ItemInfo
            // Only expand items are considered, so normal items and dividers are never collected
            // here.
            if (HotseatItemUtils.isExpandItem(tagInfo)) {
                val targetPkg = HotseatItemUtils.getCompactTargetPackage(tagInfo)
                if (targetPkg != null && oldPackages.contains(targetPkg)) {
                    replaceOldViews.add(child)
                }
            }
        }
        return replaceOldViews
    }

    /**
     * Collects the expand-item views whose package is in removeItems and decides whether a divider
     * goes with them. A divider is prepended only when at least one view is removed and no expand
     * view remains. The expand divider is used if present. Otherwise the subscribe divider is
     * used, and only when the hotseat has no normal items.
     */
    private fun buildToBeRemovedViewsFromItems(
        launcher: Launcher,
        removeItems: List<ItemInfo>
    ): ArrayList<View> {
        val toBeRemovedViews = ArrayList<View>()
        val shortcutsAndWidgets = launcher.hotseat.mShortcutsAndWidgets
        val removedPackages = removeItems.mapNotNull { HotseatItemUtils.getCompactTargetPackage(it) }
        var isNeedRemoveDividerView = true
        val childCount = shortcutsAndWidgets.childCount
        for (i in 0 until childCount) {
            val child = shortcutsAndWidgets.getChildAt(i) ?: continue
            if (child.tag == null || child.tag !is ItemInfo) {
                continue
            }
            val tagInfo = child.tag as ItemInfo
            if (HotseatItemUtils.isExpandItem(tagInfo)) {
                val targetPkg = HotseatItemUtils.getCompactTargetPackage(tagInfo)
                if (targetPkg != null && removedPackages.contains(targetPkg)) {
                    toBeRemovedViews.add(child)
                } else {
                    // Any surviving expand view keeps the divider in place.
                    isNeedRemoveDividerView = false
                }
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat_expand",
                "buildToBeRemovedViewsFromItems,toBeRemovedViews.size:${toBeRemovedViews.size}," +
                    "isNeedRemoveDividerView:$isNeedRemoveDividerView,hasExpandDividerView:" +
                    "${HotseatDividerHelper.getExpandDividerView()}"
            )
        }
        // The chosen divider goes in at index 0, ahead of the item views.
        if (toBeRemovedViews.isNotEmpty() && isNeedRemoveDividerView) {
            if (HotseatDividerHelper.getExpandDividerView() != null) {
                HotseatDividerHelper.getExpandDividerView()?.let {
                    toBeRemovedViews.add(0, it)
                }
            } else if (HotseatDividerHelper.getSubscribeDividerView() != null) {
                val normalItemCount = HotseatItemUtils.getNormalItemCount(launcher.hotseat)
                if (normalItemCount == 0) {
                    HotseatDividerHelper.getSubscribeDividerView()?.let {
                        toBeRemovedViews.add(0, it)
                    }
                }
            }
        }
        return toBeRemovedViews
    }

    /**
     * Returns true when ExpandDataManager reports a conflicting animator state and the update was
     * not triggered by the switch. In that case the state is reset, a fresh data update is
     * requested, and the caller drops this pass. Switch-triggered updates ignore the conflict.
     */
    private fun checkConflictAnimatorState(launcher: Launcher, isUpdateFromSwitch: Boolean): Boolean {
        val conflictAnimatorState =
            ExpandDataManager.getCurrentConflictAnimatorState(launcher)
        if (conflictAnimatorState != null &&
            !isUpdateFromSwitch
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat_expand", TAG, "About to startUpdateExpandItemAnimation, " +
                        "but got conflict animator state=$conflictAnimatorState, updateExpandData again")
            }
            ExpandDataManager.resetStateForUpdateExceptionReturn()
            // Requests new dock data with the application context rather than the launcher, so the
            // retry goes through the regular update path again.
            ExpandDataManager.updateDockerRecentTaskData(
                LauncherApplication.getAppContext(),
                false,
                false
            )
            return true
        }
        return false
    }

    /**
     * Re-derives the fold state from the current window bounds and compares it with the value
     * captured on the model executor. Only the fold state is compared, so a bounds change that
     * keeps it passes. Returns true when it differs, because the prepared items and views were
     * built for the other layout.
     */
    private fun checkScreenStateChanged(
        launcher: Launcher,
        isFoldedScreen: Boolean,
        originBounds: Rect
    ): Boolean {
        val windowConfiguration = launcher.resources.configuration.windowConfiguration
        val currentBounds = windowConfiguration.bounds
        val currentIsFoldedScreen =
            OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(currentBounds)
        if (currentIsFoldedScreen != isFoldedScreen) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.toFile("Hotseat_expand", TAG, "Screen mode changed during updateExpandItems: " +
                        "origin isFoldedScreen=$isFoldedScreen bounds=$originBounds, " +
                        "current isFoldedScreen=$currentIsFoldedScreen bounds=$currentBounds, discard this task.")
            }
            return true
        } else if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile("Hotseat_expand", TAG, "Screen mode during updateExpandItems: " +
                    "current isFoldedScreen=$currentIsFoldedScreen bounds=$currentBounds.")
        }
        return false
    }

    /**
     * Folded-screen path: rewrites only the background data model, with no views or animation. It
     * removes every expand item and divider, drops the subscribe divider when no normal items
     * remain, picks dividers from the three item counts, and places the new items. Finally it
     * marks the update finished and no longer running.
     */
    private fun updateExpandItemsInFoldedScreen(
        launcher: Launcher,
        targetExpandItemInfos: ArrayList<WorkspaceItemInfo>
    ) {
        ExpandUtils.getBgDataHotseatExpandAndDividerItems(launcher).forEach {
            // Each item is wrapped in a one-element array so it can be passed as the vararg of
            // removeItem.
            arrayOf(it).apply {
                launcher.model.mBgDataModel.removeItem(
                    LauncherApplication.getAppContext(), *this)
            }
        }
        HotseatDividerHelper.setExpandDividerView(null)
        val normalItemCount = SubscribeUtils.getBgDataNormalItemCount(launcher)
        if (normalItemCount == 0) {
            // The subscribe item fetched here is removed only when no normal item remains, and its
            // cached divider view is cleared with it.
            val subscribeItem = SubscribeUtils.getBgDataSubscribeItem(203)
            if (subscribeItem != null) {
                launcher.model.mBgDataModel.removeItem(
                    LauncherApplication.getAppContext(), subscribeItem)
                HotseatDividerHelper.setSubscribeDividerView(null)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.toFile("Hotseat_expand", TAG,
                        "updateExpandItemsInFoldedScreen: normalItemCount == 0, remove subscribe divider: $subscribeItem")
                }
            }
        }

        val subscribeItemCount = SubscribeUtils.getBgDataSubscribeItemCount(launcher)
        val expandItemCount = targetExpandItemInfos.size
        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile("Hotseat_expand", TAG,
                "updateExpandItemsInFoldedScreen: subscribeItemCount=$subscribeItemCount, normalItemCount=$normalItemCount, expandItemCount=$expandItemCount")
        }

        var isAddSubscribeDivider = false
        var isAddExpandDivider = false
        // Divider choice by which groups are non-empty. One group alone, or none at all, gets no
        // divider. Subscribe with normal, subscribe with expand, or all three set the subscribe
        // flag. Normal with expand, or all three, add the expand divider.
        if ((subscribeItemCount > 0 && normalItemCount == 0 && expandItemCount == 0) ||
            (subscribeItemCount == 0 && normalItemCount > 0 && expandItemCount == 0) ||
            (subscribeItemCount == 0 && normalItemCount == 0 && expandItemCount > 0)
        ) {
            // do nothing
        } else if (subscribeItemCount > 0 && normalItemCount > 0 && expandItemCount == 0) {
            isAddSubscribeDivider = true
        } else if (subscribeItemCount > 0 && normalItemCount == 0 && expandItemCount > 0) {
            isAddSubscribeDivider = true
        } else if (subscribeItemCount == 0 && normalItemCount > 0 && expandItemCount > 0) {
            isAddExpandDivider = true
        } else if (subscribeItemCount > 0 && normalItemCount > 0 && expandItemCount > 0) {
            isAddSubscribeDivider = true
            isAddExpandDivider = true
        }

        // Cells are assigned from the left: subscribe items, a subscribe divider only when there
        // are no normal items, normal items, the expand divider, then expand items. Example:
        // subscribe 2, normal 0, expand 3 puts the subscribe divider at 2 and expand items at 3,
        // 4, 5. Subscribe 1, normal 2, expand 2 puts the expand divider at 3 and expand items at
        // 4, 5.
        var start = subscribeItemCount
        if (isAddSubscribeDivider && normalItemCount == 0) {
            val dividerItem = HotseatDividerHelper.buildSubscribeDividerItem(start)
            launcher.model.mBgDataModel.addItem(
                LauncherApplication.getAppContext(), dividerItem, true)
            start += 1
        }
        start += normalItemCount
        if (isAddExpandDivider) {
            val dividerItem = HotseatDividerHelper.buildExpandDividerItem(start)
            launcher.model.mBgDataModel.addItem(
                LauncherApplication.getAppContext(), dividerItem, true)
            start += 1
        }

        // Each target item takes the next cell and is added to background data in list order.
        for (itemInfo in targetExpandItemInfos) {
            itemInfo.cellX = start
            itemInfo.rank = itemInfo.cellX
            itemInfo.screenId = itemInfo.cellX
            start += 1
            launcher.model.mBgDataModel.addItem(
                LauncherApplication.getAppContext(), itemInfo, true)
        }
        // Marks the update as done and no longer in progress for ExpandDataManager.
        ExpandDataManager.finishedUpdateExpandFlag = true
        ExpandDataManager.expandUpdatingFlag = false
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat_expand", TAG,
                "updateExpandItemsInFoldedScreen finished just update bg, expandItems.size=${targetExpandItemInfos.size}")
        }
    }

    /**
     * Matches current expand items and target packages position by position. Positions present in
     * both lists may be replaced in place, surplus current positions are removed, and surplus
     * target positions are appended, possibly after a newly created divider. Example: current [a,
     * b, c] and target [a, d] replace b with d in b's cell and remove c. Current [a] and target
     * [a, b, c] append b and c.
     */
    private fun matchAndGroupExpandItems(
        launcher: Launcher,
        targetExpandItemInfos: ArrayList<WorkspaceItemInfo>,
        targetExpandViews: ArrayList<View>,
        targetPackages: List<String>
    ): MatchAndGroupResult {
        // Current items are read again on the main thread, so the match uses the hotseat state at
        // this moment, not at snapshot time.
        val currentExpandItem = ExpandUtils.getCurrentExpandItem()
        val currentPackages =
            currentExpandItem.mapNotNull { HotseatItemUtils.getCompactTargetPackage(it) }

        val toBeExpandViews = ArrayList<View>()
        val toBeRemovedItems = ArrayList<ItemInfo>()
        val toReplaceOldItems = ArrayList<ItemInfo>()
        val toReplaceNewViews = ArrayList<View>()
        val toReplaceNewViewsDrawableIndices = ArrayList<Int>()

        // 匹配当前图标和目标图标
        for (i in 0 until minOf(currentPackages.size, targetPackages.size)) {
            val oldPkg = currentPackages[i]
            val newPkg = targetPackages[i]
            val oldItem = currentExpandItem[i]
            val newView = targetExpandViews[i]
            val newItem = targetExpandItemInfos[i]
            val groupTask = ExpandDataManager.getGroupTaskByPkgNames(newPkg)
            // A position is replaced when the package differs, when the same package still needs
            // an app-connect refresh, or when its group task contains an uninstalled app.
            // Otherwise the old view stays untouched.
            if (oldPkg!= newPkg || ( oldPkg== newPkg && ExpandUtils.isNeedUpdateAppConnectExpandItem(newPkg))
                || (oldPkg == newPkg && groupTask is GroupTask && ExpandDataManager.groupTaskContainUninstallApp(
                    groupTask, LauncherApplication.getAppContext()
                ))) {
                // The new item takes the old item's cell so it appears in place.
                newItem.cellX = oldItem.cellX
                newItem.rank = newItem.cellX
                newItem.screenId = newItem.cellX
                toReplaceOldItems.add(oldItem)
                toReplaceNewViews.add(newView)
                // Index i is recorded so the drawable can later be read from the target drawables
                // list at the same index.
                toReplaceNewViewsDrawableIndices.add(i)
            }
        }
        // Current items beyond the target length are removed. Their views are resolved later by
        // package.
        if (currentPackages.size > targetPackages.size) {
            for (i in targetPackages.size until currentPackages.size) {
                val oldItem = currentExpandItem[i]
                toBeRemovedItems.add(oldItem)
            }
        }
        if (targetPackages.size > currentPackages.size) {
            val shortcutsContainer = launcher.hotseat.mShortcutsAndWidgets
            // New cells start after every current hotseat child. This branch runs only when the
            // target list is longer, so nothing is removed in the same pass.
            var expandViewCellX = shortcutsContainer.childCount

            // A divider is created only when none exists. The expand divider is created when a
            // normal item sits in the left area. Otherwise the subscribe divider is created when a
            // subscribe item is present. The new divider comes first in toBeExpandViews and takes
            // the first new cell.
            if (!HotseatDividerHelper.hasExpandDividerView(true) &&
                ExpandUtils.hasNormalItemInLeftArea()
            ) {
                HotseatDividerHelper.createExpandDividerView(launcher)
                HotseatDividerHelper.getExpandDividerView()?.run {
                    toBeExpandViews.add(this)
                    expandViewCellX += 1
                }
            } else if (!HotseatDividerHelper.hasSubscribeDividerView(true) &&
                SubscribeUtils.hasSubscribeItemInContainer()
            ) {
                HotseatDividerHelper.createSubscribeDividerView(launcher)
                HotseatDividerHelper.getSubscribeDividerView()?.run {
                    toBeExpandViews.add(this)
                    expandViewCellX += 1
                }
            }
            // Example: 2 current items, 4 targets and 5 hotseat children with no new divider put
            // targets 2 and 3 at cells 5 and 6.
            for (index in currentPackages.size until targetPackages.size) {
                val newView = targetExpandViews[index]
                val newItem = targetExpandItemInfos[index]
                newItem.cellX = expandViewCellX
                newItem.rank = newItem.cellX
                newItem.screenId = newItem.cellX
                expandViewCellX += 1
                toBeExpandViews.add(newView)
            }
        }
        // View lists are built last, from the grouped items, by scanning the live hotseat
        // children.
        val toBeRemovedViews = buildToBeRemovedViewsFromItems(launcher, toBeRemovedItems)
        val toReplaceOldViews = ArrayList<View>()
        buildReplaceOldViewsFromItems(launcher, toReplaceOldItems, toReplaceOldViews)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat_expand", TAG,   "toBeExpandViews.size:${toBeExpandViews.size},toBeRemovedItems.size:" +
                        "${toBeRemovedItems.size},toBeRemovedViews.size:${toBeRemovedViews.size},toReplaceOldItems.size:${toReplaceOldItems.size}," +
                        "toReplaceOldViews.size:${toReplaceOldViews.size},toReplaceNewViews.size:${toReplaceNewViews.size}," +
                        "toReplaceNewViewsDrawableIndices.size:${toReplaceNewViewsDrawableIndices.size}")
        }
        return MatchAndGroupResult(
            toBeExpandViews = toBeExpandViews,
            toBeRemovedItems = toBeRemovedItems,
            toBeRemovedViews = toBeRemovedViews,
            toReplaceOldItems = toReplaceOldItems,
            toReplaceOldViews = toReplaceOldViews,
            toReplaceNewViews = toReplaceNewViews,
            toReplaceNewViewsDrawableIndices = toReplaceNewViewsDrawableIndices
        )
    }

    /**
     * Pairs itemInfos[i] with views[i] up to the shorter length. A length mismatch is logged and
     * the extra entries are ignored. Pairs whose view is not a BubbleTextView are logged and
     * skipped. Writes into the given map, by default the snapshot's own map, and returns it.
     */
    private fun extractAndFillCurrentExpandDrawables(
        oldExpandData: OldExpandData,
        currentExpandItemsAndDrawables: HashMap<ItemInfo, Drawable> = oldExpandData.drawablesMap
    ): HashMap<ItemInfo, Drawable> {
        val itemInfos = oldExpandData.itemInfos
        val views = oldExpandData.views
        val size = minOf(itemInfos.size, views.size)
        if (itemInfos.size != views.size) {
            LogUtils.e(TAG,
                "extractCurrentExpandDrawables: itemInfos.size (${itemInfos.size}) != views.size (${views.size})")
        }
        for (i in 0 until size) {
            val itemInfo = itemInfos.getOrNull(i)
            val view = views.getOrNull(i)
            if (itemInfo != null && view != null && view is BubbleTextView) {
                val drawable = getFastBitmapDrawableFromViewDrawable(view.icon)
                currentExpandItemsAndDrawables[itemInfo] = drawable
            } else {
                LogUtils.e(TAG, "extractCurrentExpandDrawables: " +
                        "Null value at index $i, itemInfo=$itemInfo, drawable=$view")
            }
        }
        return currentExpandItemsAndDrawables
    }

    /**
     * Builds drawable lists aligned one-to-one with toReplaceNewViews and toReplaceOldViews. New
     * views use the drawable precomputed on the model executor at their recorded index. When that
     * index is out of range, they fall back to converting the live icon. Old views go through
     * extractDrawableForOldView.
     */
    private fun extractDrawablesForAnimation(
        toReplaceNewViews: ArrayList<View>,
        toReplaceNewViewsDrawableIndices: ArrayList<Int>,
        toReplaceOldViews: ArrayList<View>,
        targetExpandViewsDrawables: ArrayList<Drawable>,
        currentExpandItemsAndDrawables: HashMap<ItemInfo, Drawable>
    ): ExtractDrawablesResult {
        val startTime = System.nanoTime()

        // Extract toReplaceNewViews drawables using pre-collected data
        val toReplaceViewsDrawables = ArrayList<Drawable>()
        toReplaceNewViews.forEachIndexed { index, view ->
            val drawableIndex = toReplaceNewViewsDrawableIndices[index]
            if (drawableIndex >= 0 &&
                drawableIndex < targetExpandViewsDrawables.size
            ) {
                toReplaceViewsDrawables.add(targetExpandViewsDrawables[drawableIndex])
            } else {
                // Fallback: extract from main-thread view data
                toReplaceViewsDrawables.add(extractDrawableFromView(view))
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("Hotseat_expand", TAG,"extractDrawables: index:$index , fallback to main thread extraction")
                }
            }
        }

        // Extract toReplaceOldViews drawables using pre-collected data
        val toReplaceOldViewsDrawables = ArrayList<Drawable>()
        // Each old view yields exactly one drawable, so the result stays aligned with
        // toReplaceOldViews.
        toReplaceOldViews.forEach { view ->
            toReplaceOldViewsDrawables.add(
                extractDrawableForOldView(view, currentExpandItemsAndDrawables)
            )
        }

        return ExtractDrawablesResult(
            toReplaceViewsDrawables = toReplaceViewsDrawables,
            toReplaceOldViewsDrawables = toReplaceOldViewsDrawables,
            cost = System.nanoTime() - startTime
        )
    }

    /**
     * Reuses the drawable captured in the snapshot when the view still carries an ItemInfo tag,
     * has an icon, and that item is a key of the map. A failed check, or a null value in the map,
     * falls through to converting the view's current icon.
     */
    private fun extractDrawableForOldView(
        view: View,
        currentExpandItemsAndDrawables: HashMap<ItemInfo, Drawable>
    ): Drawable {
        val itemInfo = view.tag as? ItemInfo
        if (isValidViewForReuse(view, currentExpandItemsAndDrawables)) {
            currentExpandItemsAndDrawables[itemInfo]?.let { drawable ->
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Hotseat_expand", TAG, "extractDrawables: reused sub-thread drawable for itemInfo=$itemInfo")
                }
                return drawable
            }
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Hotseat_expand", TAG, "extractDrawables: view changed, " +
                        "fallback to main thread extraction for itemInfo=$itemInfo")
            }
        }
        return extractDrawableFromView(view)
    }

    /**
     * Converts a BubbleTextView's icon. Any other view, or a BubbleTextView with no icon, gets the
     * low-resolution placeholder. Never returns null.
     */
    private fun extractDrawableFromView(view: View): Drawable {
        return (view as? BubbleTextView)?.icon?.let {
            getFastBitmapDrawableFromViewDrawable(it)
        } ?: FastBitmapDrawable(BitmapInfo.LOW_RES_INFO)
    }

    /**
     * Normalises an icon to a FastBitmapDrawable. An existing FastBitmapDrawable is returned as
     * is. A fancy drawable is converted. A LayerDrawable with two or more layers recurses into
     * layer 1. Anything else, including null or a failed conversion, becomes the low-resolution
     * placeholder with a log. Example: a LayerDrawable with layers [background,
     * FastBitmapDrawable] returns that second layer.
     */
    private fun getFastBitmapDrawableFromViewDrawable(icon: Any?): Drawable {
        return when (icon) {
            is FastBitmapDrawable -> icon
            is IconFancyDrawable -> FastBitmapUtils.newFastIconFromFancyDrawableWhenNotMainThread(icon)
                ?: run {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.toFile("Hotseat_expand", TAG,
                            "Error: fancyicon create fail: $icon, caller=${Debug.getCallers(5)}")
                    }
                    FastBitmapDrawable(BitmapInfo.LOW_RES_INFO)
                }
            is LayerDrawable -> if (icon.numberOfLayers > 1) {
                getFastBitmapDrawableFromViewDrawable(icon.getDrawable(1))
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.toFile("Hotseat_expand", TAG,
                        "Error: wrong type icon: $icon, caller=${Debug.getCallers(5)}")
                }
                FastBitmapDrawable(BitmapInfo.LOW_RES_INFO)
            }
            else -> {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.toFile("Hotseat_expand", TAG,
                        "Error: wrong type icon: $icon, caller=${Debug.getCallers(5)}")
                }
                FastBitmapDrawable(BitmapInfo.LOW_RES_INFO)
            }
        }
    }

    /**
     * True only when the view has an ItemInfo tag, is a BubbleTextView with a non-null icon, and
     * that item is a key in the snapshot map.
     */
    private fun isValidViewForReuse(
        view: View,
        currentExpandItemsAndDrawables: HashMap<ItemInfo, Drawable>
    ): Boolean {
        (view.tag as? ItemInfo)?.let { itemInfo ->
            (view as? BubbleTextView)?.icon?.let {
                if (currentExpandItemsAndDrawables.containsKey(itemInfo)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Main-thread half of an update, run in this order. First, a fold change discards the prepared
     * data and retries. Next, a folded screen only updates background data and skips the animator
     * check. Otherwise a conflicting animator aborts the pass. Only after these checks are the
     * items matched, the drawables collected and the hotseat animation started.
     */
    private fun startUpdateAfterChecks(
        launcher: Launcher,
        isUpdateFromSwitch: Boolean,
        isFoldedScreen: Boolean,
        originalBounds: Rect,
        targetExpandData: TargetExpandData,
        oldExpandData: OldExpandData
    ) {
        if (checkScreenStateChanged(launcher, isFoldedScreen, originalBounds)) {
            ExpandDataManager.resetStateForUpdateExceptionReturn()
            // State is reset before the retry is scheduled 50 ms later.
            ExpandDataManager.updateExpandItemDelay(50L)
            return
        }

        // Folded screen: only the background data is updated
        if (isFoldedScreen) {
            updateExpandItemsInFoldedScreen(launcher, targetExpandData.itemInfos)
            return
        }

        // This check runs after the folded branch, so folded updates are never held back by an
        // animator.
        if (checkConflictAnimatorState(launcher, isUpdateFromSwitch)) {
            return
        }

        val matchResult =
            matchAndGroupExpandItems(
                launcher,
                targetExpandData.itemInfos,
                targetExpandData.views,
                targetExpandData.validPackages
            )

        // Drawables are gathered right before the animation, so any fallback conversion runs on
        // the main thread.
        val animatorData = extractDrawablesForAnimation(
            matchResult.toReplaceNewViews,
            matchResult.toReplaceNewViewsDrawableIndices,
            matchResult.toReplaceOldViews,
            targetExpandData.drawables,
            oldExpandData.drawablesMap
        )

        // The animation gets the added, removed and replacing views plus both drawable lists. The
        // replaced old views reach it only through their drawables.
        launcher.hotseat.startUpdateExpandItemAnimation(
            matchResult.toBeExpandViews,
            matchResult.toBeRemovedViews,
            matchResult.toReplaceNewViews,
            animatorData.toReplaceViewsDrawables,
            animatorData.toReplaceOldViewsDrawables,
            isUpdateFromSwitch
        )
    }

    /**
     * Entry point for an update, and it returns at once. The work runs on the model executor and
     * then on the main executor. When updates are disabled and the call is not from the switch,
     * the state is reset and nothing is posted. A null from either builder ends the update before
     * the main-thread step.
     */
    @JvmStatic
    fun updateExpandItems(
        launcher: Launcher,
        newExpandPackages: List<String>,
        isUpdateFromSwitch: Boolean
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat_expand", TAG,"updateExpandItems" +
                    ",enableUpdateExpandFlag:${ExpandDataManager.enableUpdateExpandFlag}" +
                    ",isUpdateFromSwitch:$isUpdateFromSwitch" +
                    ",launcherFinishBindFlag:${ExpandDataManager.launcherFinishBindFlag}")
        }
        if (!ExpandDataManager.enableUpdateExpandFlag && !isUpdateFromSwitch) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat_expand", TAG, "launcher is not finish bind, return")
            }
            ExpandDataManager.resetStateForUpdateExceptionReturn()
            return
        }

        OplusExecutors.MODEL_EXECUTOR.post {
            // Only logged; the update still goes on
            if (!ExpandSwitchHelper.isSwitchOn()) {
                LogUtils.d("Hotseat_expand", TAG, "expand switch off, return")
            }

            // Bounds and fold state are captured here so the main-thread step can detect a fold
            // change in between.
            val originalBounds =
                launcher.resources.configuration.windowConfiguration.bounds
            val isFoldedScreen =
                OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(originalBounds)

            // 1. 构建新图标
            val targetExpandData = buildTargetExpandItemsAndViews(
                launcher, newExpandPackages, isFoldedScreen, isUpdateFromSwitch
            ) ?: return@post
            // 2. 构建旧图标
            val oldExpandData =
                buildOldExpandItemsAndViews(launcher, isFoldedScreen) ?: return@post

            // Hotseat views are changed and animated on the main thread, so the rest of the work
            // is posted there.
            Executors.MAIN_EXECUTOR.post {
                startUpdateAfterChecks(
                    launcher, isUpdateFromSwitch,
                    isFoldedScreen, originalBounds,
                    targetExpandData,
                    oldExpandData
                )
            }
        }
    }

    /**
     * Builds one 1x1 hotseat item with cellY 0 from a package key, from which ExpandUtils derives
     * the real package, user id and file type. The first phase sets the intent and title, and the
     * second phase sets the icon. Failures set mInvalidForCombineIcon rather than returning null.
     * Callers skip items that are flagged, or that end with no intent, and assign the cell
     * themselves.
     */
    @JvmStatic
    fun createExpandItemInfo(srcContext: Context, packageName: String): WorkspaceItemInfo {
        val context = srcContext.applicationContext
        val realPkgName = ExpandUtils.getRealPkgName(packageName)
        val userId = ExpandUtils.getUserId(packageName)
        val fileType = ExpandUtils.getFileType(packageName)
        val itemInfo = WorkspaceItemInfo()
        // The user comes from the decoded key, so an item for another profile gets that profile's
        // UserHandle.
        itemInfo.user = UserHandle(userId)
        itemInfo.itemType = 202
        itemInfo.container = -101
        // Other file types keep the default options.
        when (fileType) {
            4 -> {
                itemInfo.options = 2054
            }
            3 -> {
                itemInfo.options = 1007
            }
        }
        itemInfo.cellY = 0
        itemInfo.setSpanXY(1, 1)

        // Group-task keys need a group task that passes the three checks below. All other keys get
        // a launch intent and the app label.
        if (ExpandDataManager.findExpandItemByExpandType(
                packageName,
                4
            )
        ) {
            val groupTask = ExpandDataManager.getGroupTaskByPkgNames(packageName)
            // With no group task found, the item is marked invalid and callers skip it.
            if (groupTask == null || groupTask !is GroupTask) {
                LogUtils.d(TAG, "createExpandItemInfo--error: can't find group task!!")
                itemInfo.mInvalidForCombineIcon = true
            } else if (FeatureOption.sIsSupportTaskBar &&
                PocketStudioLocal.hasFeature &&
                ExpandDataManager.isPocketStudioTask(groupTask)
            ) {
                // The item launches task1's base intent, keeps task1 and has an empty title.
                val task1 = groupTask.task1
                itemInfo.intent = task1.key.baseIntent
                itemInfo.task1 = task1
                itemInfo.title = ""
                itemInfo.mIsPocketStudioVersion = true
                // Example with task id 12, task package p, embedded packages [x, y] and index 0:
                // "12_pxy|_splitScreen/0". Embedded package names are joined without a separator.
                val idKey = task1.embeddedTasks
                    .map { it.packageName }
                    .toTypedArray()
                val packageNamesBuilder = StringBuilder()
                packageNamesBuilder.apply { idKey.forEach { append(it) } }
                val pkgIndex = ExpandDataManager.getIndexFromPkg(packageName)
                itemInfo.mPkgNamesForExpandItem =
                    "${groupTask.task1.key?.id}_${groupTask.task1.key?.packageName}$packageNamesBuilder|_splitScreen/$pkgIndex"
                LogUtils.d(TAG,
                    "createExpandItemInfo--hasEmbedded:init mPkgNamesForExpandItem ${itemInfo.mPkgNamesForExpandItem}")
            } else {
                LogUtils.d(TAG,
                    "createExpandItemInfo--error: not hasEmbedded and not hasMultipleTasks!!")
                itemInfo.mInvalidForCombineIcon = true
            }
        } else {
            itemInfo.let {
                val user = it.user
                it.intent = makeExpandLaunchIntent(realPkgName, user)
                // The title is the app label. Any failure, such as a missing package, is logged
                // and the title becomes empty.
                it.title = runCatching {
                    "${
                        context.packageManager.getPackageInfo(
                            realPkgName,
                            PackageManager.GET_ACTIVITIES
                        ).applicationInfo?.loadLabel(context.packageManager)
                    }"
                }.onFailure { e ->
                    ThrowableLogger.logThrowable("get package info failure, e=", TAG, e)
                }.getOrDefault("")
            }
        }
        LogUtils.d(
            "Hotseat_expand", TAG,
            "createExpendItemInfo,packageName:$packageName,itemInfo:$itemInfo"
        )
        // item icon
        if (ExpandDataManager.findExpandItemByExpandType(packageName, 2)) {
            // The nullable cast means a missing map entry leaves both bitmap and intent null, and
            // a null intent makes callers skip the item. Any intent set in the first phase is
            // replaced here.
            val item =
                ExpandDataManager.appConnectDataItemMap[packageName] as ExpandDataManager.OplusHotseatExtraDataItem?
            val bitmapInfo = item?.bitmap?.let { BitmapInfo.fromBitmap(it) }
            itemInfo.bitmap = bitmapInfo
            itemInfo.intent = item?.intent
            // For file types 3 and 4 the title is replaced by the data item's device name.
            if (fileType == 3 || fileType == 4) {
                itemInfo.title = item?.deviceName
            }
            val bitmapInfoIcon = itemInfo.bitmap?.icon
            val intentInfoIcon = itemInfo.intent
            LogUtils.d("Hotseat_expand", TAG,
                "createExpendItemInfo use app connect bitmap=$bitmapInfoIcon, intent=$intentInfoIcon")
        } else if (ExpandDataManager.findExpandItemByExpandType(
                packageName,
                4
            )
        ) {
            // Get icon info from group task info
            val groupTask = ExpandDataManager.getGroupTaskByPkgNames(packageName)
            // The same group task checks as the first phase are repeated before the icon is built.
            if (groupTask == null || groupTask !is GroupTask) {
                LogUtils.d(TAG, "createExpandItemInfo-icon: error: can't find group task!! ")
                itemInfo.mInvalidForCombineIcon = true
            } else if (!(FeatureOption.sIsSupportTaskBar &&
                        PocketStudioLocal.hasFeature &&
                        ExpandDataManager.isPocketStudioTask(groupTask))
            ) {
                LogUtils.d(TAG,
                    "createExpandItemInfo-icon: neither hasEmbedded or hasMultipleTasks ")
                itemInfo.mInvalidForCombineIcon = true
            } else {
                val embeddedTasks = groupTask.task1.embeddedTasks
                var combinationBitmapOriginal: Bitmap? = null
                // With more than one embedded task, each task's icon is themed and stored on the
                // task before the combined bitmap is built. If combining fails, or there is at
                // most one embedded task, the themed icon of task1 is used.
                if (embeddedTasks.size > 1) {
                    embeddedTasks.forEach { task ->
                        val taskDescription = task.taskDescription
                        val icon = ExpandUtils.getIcon(taskDescription, task.userId)
                        if (icon != null) {
                            val bitmap = OplusTaskUtils.convertIconByThemeSafely(context, icon, task)
                            val drawable = bitmap?.let { BitmapDrawable(context.resources, it)}
                            task.icon = drawable
                        }
                    }
                    val packageNameAry = embeddedTasks.map {
                        PackageUserKey(it.packageName, UserHandle(it.userId))
                    }.toTypedArray()
                    val cacheKeysAry = embeddedTasks.toTypedArray()
                    combinationBitmapOriginal =
                        SplitScreenUtils.getCombinationBitmapOriginal(
                            context,
                            packageNameAry,
                            cacheKeysAry,
                            true
                        )
                    if (combinationBitmapOriginal == null) {
                        combinationBitmapOriginal =
                            OplusTaskUtils.convertIconByThemeSafely(context, null, groupTask.task1)
                    }
                } else {
                    combinationBitmapOriginal =
                        OplusTaskUtils.convertIconByThemeSafely(context, null, groupTask.task1)
                }
                LogUtils.d(
                    TAG,
                    "createExpandItemInfo-icon--isPocketStudioTask: taskId=${groupTask.task1.key.id} , icon null ? ${combinationBitmapOriginal == null}}"
                )
                // An uninstalled app in the group forces the default icon, even when a combined
                // bitmap exists.
                val includeUninstallPackage =
                    ExpandDataManager.groupTaskContainUninstallApp(groupTask, context)
                DebugLog2.logBoolean("shouldForceUpdateWhenPackageUninstall includeUninstallPackage is ", TAG, includeUninstallPackage)
                if (combinationBitmapOriginal != null && !includeUninstallPackage) {
                    itemInfo.bitmap = BitmapInfo.fromBitmap(combinationBitmapOriginal)
                } else {
                    LogUtils.d(TAG, "createExpandItemInfo--isPocketStudioTask: icon is null, get default!")
                    // The default icon comes from the recents task icon cache. With a resolved
                    // activity, the cache builds it from the default drawable and the task's
                    // primary color. Otherwise the package's default icon is converted. If the
                    // cache is not an OplusTaskIconCacheImpl, the bitmap ends up null.
                    val iconCache = RecentsModel.INSTANCE.get(context).iconCache
                    val oplusTaskIconCache = iconCache as? OplusTaskIconCacheImpl
                    val activityInfo = PackageManagerWrapper.getInstance()
                        .getActivityInfo(groupTask.task1.key.component, groupTask.task1.key.userId)
                    if (activityInfo != null) {
                        val cacheInfo: BitmapInfo? = oplusTaskIconCache?.let { cache ->
                            val defaultDrawable = cache.getDefaultDrawable(activityInfo)
                            cache.getBitmapInfo(
                                defaultDrawable,
                                groupTask.task1.key.userId,
                                groupTask.task1.taskDescription.primaryColor,
                                activityInfo.applicationInfo.isInstantApp,
                                AppArchiveManager.isShowAppArchivedBadge(
                                    groupTask.task1.key.packageName,
                                    UserHandle(groupTask.task1.key.userId)
                                )
                            )
                        }
                        itemInfo.bitmap = cacheInfo?.icon?.let {
                            BitmapInfo.fromBitmap(it)
                        }
                        if (LogUtils.isLoggableVerbose()) {
                            LogUtils.v(TAG, "get default, task=${groupTask.task1}, info=$cacheInfo")
                        }
                    } else {
                        val drawable = oplusTaskIconCache?.getDefaultIcon(
                            groupTask.task1.key.userId, groupTask.task1.key.packageName)
                        itemInfo.bitmap = BitmapUtils.drawable2Bitmap(drawable)?.let {
                            BitmapInfo.fromBitmap(it)
                        }
                    }
                }
                // An icon equal to the low-resolution placeholder marks the item invalid.
                if (itemInfo.bitmap == BitmapInfo.LOW_RES_INFO) {
                    LogUtils.d(TAG, "createExpandItemInfo-isPocketStudioTask:  no icon return!")
                    itemInfo.mInvalidForCombineIcon = true
                }
}
        } else {
            // Other items: a launcher intent for the component of the first-phase intent is
            // resolved for the item's user. The icon cache then fills the title and icon when the
            // item has a target component.
            val newIntent = Intent(Intent.ACTION_MAIN, null)
            newIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            // If the first phase left no intent, the component is null and nothing resolves.
            newIntent.component = itemInfo.intent?.component
            val launcherActivities = context.getSystemService(LauncherApps::class.java)
            val launcherActivityInfo = launcherActivities?.resolveActivity(newIntent, itemInfo.user)
            if (itemInfo.targetComponent != null) {
                LauncherAppState.getInstance(context).iconCache
                    .getTitleAndIcon(itemInfo, launcherActivityInfo,false)
            }
            // No launcher activity was resolved for the work profile user, load its icon separately
            if (launcherActivityInfo == null) {
                // Only the work-profile user gets a separate icon load when nothing resolves.
                // Other users keep what the icon cache produced.
                val workProfile = ProvisionManager.getInstance().workProfile
                if (UserHandle(userId) == workProfile) {
                    LogUtils.d(TAG,"createExpandItemInfo-icon: Unable to obtain Google Workspace ActivityInfo")
                    setWorkIconBitmap(newIntent, context, userId, itemInfo)
                }
            }
        }
        return itemInfo
    }

    /**
     * Prefers the launcher activity for the package and user. Otherwise it falls back to the
     * package manager's launch intent, which is not given the user. May return null, which callers
     * treat as an unusable item.
     */
    private fun makeExpandLaunchIntent(pkgName: String, user: UserHandle): Intent? {
        val launcherActivities =
            OplusLauncherAppsCompat.getInstance(LauncherApplication.getAppContext())
        val launcherActivityInfo =
            launcherActivities.getLauncherActivityForPackage(pkgName, user)
        return if (launcherActivityInfo != null) {
            AppInfo.makeLaunchIntent(launcherActivityInfo.componentName)
        } else {
            val context = LauncherApplication.getAppContext()
            context.packageManager.getLaunchIntentForPackage(pkgName)
        }
    }

    /**
     * Loads the icon for a work-profile item whose launcher activity did not resolve. With
     * activity info, the recents icon cache builds a BitmapInfo from its default drawable, passing
     * -1 as the color. Otherwise the package's default icon is converted. If the cache is not an
     * OplusTaskIconCacheImpl or nothing converts, itemInfo.bitmap becomes null.
     */
    private fun setWorkIconBitmap(
        newIntent: Intent,
        context: Context,
        userId: Int,
        itemInfo: WorkspaceItemInfo,
    ) {
        LogUtils.d(TAG, "setWorkIconBitmap: itemInfo = $itemInfo");
        var iconBmp: Bitmap? = null
        val info = newIntent.resolveActivityInfo(context.packageManager, userId)
        val iconCache = RecentsModel.INSTANCE.get(context).iconCache
        val oplusTaskIconCache = iconCache as? OplusTaskIconCacheImpl
        if (info != null) {
            val cacheInfo: BitmapInfo? = oplusTaskIconCache?.let {
                val defaultDrawable = it.getDefaultDrawable(info)
                it.getBitmapInfo(
                    defaultDrawable,
                    userId,
                    -1,
                    info.applicationInfo.isInstantApp,
                    AppArchiveManager.isShowAppArchivedBadge(itemInfo.targetPackage ?: "", UserHandle(userId))
                )
            }
            iconBmp = cacheInfo?.icon
        } else {
            val drawable = oplusTaskIconCache?.getDefaultIcon(userId, itemInfo.targetPackage)
            iconBmp = BitmapUtils.drawable2Bitmap(drawable)
        }
        itemInfo.bitmap = iconBmp?.let { BitmapInfo.fromBitmap(it) }
    }
}
