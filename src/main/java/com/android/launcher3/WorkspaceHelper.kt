/*
 * Helper functions for the launcher workspace, gathered in one object. It estimates item and
 * drop-animation geometry, finds or removes items that match a condition, resumes and pauses cards
 * as pages change, updates notification dots on icons and in the open folder, handles widget
 * restore and removal, and holds one flag that marks a pending badge sync for an open folder. Most
 * functions walk the workspace through `mapOverItems` with an `ItemOperator` that returns true to
 * stop the walk. Others use `visiblePageIndices`, `forEachVisiblePage`, `getPageAt` and
 * `getScreenPair`. Some of them need a set order of steps, such as deleting items from the
 * database before removing their views, or resuming the visible cards before pausing the previous
 * page.
 */
package com.android.launcher3

import android.graphics.Rect
import android.text.TextUtils
import android.util.Pair
import android.view.SurfaceControl
import android.view.View
import android.view.ViewGroup
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.LauncherUtil
import com.android.common.util.ScreenUtils
import com.android.launcher.pagepreview.PagePreviewManager
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.debug.BadgeRippleVerifyDebug
import com.android.launcher3.dot.DotUtils
import com.android.launcher3.dot.FolderDotInfo
import com.android.launcher3.dot.OplusFolderDotInfo
import com.android.launcher3.dragndrop.OplusDragController
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.StackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.IBaseChildView
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.util.LauncherBindableItemsContainer.ItemOperator
import com.android.launcher3.util.PackageUserKey
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.launcher3.widget.LauncherAppWidgetHost
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.android.launcher3.widget.PendingAppWidgetHostView
import com.android.launcher3.widget.WidgetManagerHelper
import com.android.statistics.BadgeStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.util.PointUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.card.manager.domain.ICardView
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import java.util.function.Predicate
import java.util.stream.Collectors
import kotlin.jvm.JvmStatic
import kotlin.math.abs

object WorkspaceHelper {

    /**
     * Some log calls use this tag, while others pass the literal "OplusWorkspace", so log filters
     * need both.
     */
    const val TAG = "WorkspaceHelper"

    @Volatile
    @JvmStatic
    var pendingOpenFolderChildBadgeUiSync = false

    @JvmStatic
    fun markPendingOpenFolderChildBadgeUiSync() {
        pendingOpenFolderChildBadgeUiSync = true
    }

    @JvmStatic
    fun clearPendingOpenFolderChildBadgeUiSync() {
        pendingOpenFolderChildBadgeUiSync = false
    }

    @JvmStatic
    fun isPendingOpenFolderChildBadgeUiSync(): Boolean {
        return pendingOpenFolderChildBadgeUiSync
    }

    /**
     * Creates a new Rect on each call and fills it through `cellToRect` in the layout's own
     * coordinates, so callers may change the result in place, as the drop-animation code does.
     */
    @JvmStatic
    fun estimateItemPosition(cl: CellLayout, hCell: Int, vCell: Int, hSpan: Int, vSpan: Int): Rect {
        val r = Rect()
        cl.cellToRect(hCell, vCell, hSpan, vSpan, r)
        return r
    }

    /**
     * Returns {width, height} for an item of the given span, measured on page 0 as the template
     * for every page.
     */
    @JvmStatic
    fun estimateItemSize(launcher: Launcher, itemInfo: ItemInfo): IntArray {
        val nM2iSize = intArrayOf(0, 0)
        if (launcher.workspace.childCount > 0) {
            val cellLayout = launcher.workspace.getChildAt(0) as CellLayout
            // Item types 5 and 100 are treated as scaled; every other type keeps its measured
            // size.
            val scaled = itemInfo.itemType == 5 || itemInfo.itemType == 100
            val r = estimateItemPosition(cellLayout, 0, 0, itemInfo.spanX, itemInfo.spanY)
            val profile = launcher.deviceProfile
            // The float returned by `Utilities.shrinkRect` is used below as the divisor for the
            // measured size. For types that are not scaled the divisor is 1, which leaves the size
            // as it is.
            val w2hRatio = if (scaled) Utilities.shrinkRect(r, profile.appWidgetScale.x, profile.appWidgetScale.y) else 1.0f
            // For type 100, the Rect index-set operator maps to `Rect.set(left, top, right,
            // bottom)`. Left and top move in by the card margin, right moves in by `padding.left`
            // as a mirror of the left side, and bottom moves up by (cell height − icon size −
            // `padding.top`). For example, a cell height of 300, an icon of 150 and a top padding
            // of 20 pull the bottom up by 130.
            if (itemInfo.itemType == 100) {
                val shortcutsContainer = cellLayout.shortcutsAndWidgets
                val padding = LauncherUtil.getMarginRectForCard(launcher, shortcutsContainer)
                // 卡片处理上下防溢出
                r[r.left + padding.left, r.top + padding.top, r.right - padding.left] =
                    r.bottom - (shortcutsContainer.cellWidthHeight[1] - profile.icon().iconSizePx - padding.top)
            }

            nM2iSize[0] = r.width()
            nM2iSize[1] = r.height()

            // Float division followed by `toInt` truncates. For example, a width of 200 with a
            // ratio of 0.8 gives 250.
            if (scaled) {
                nM2iSize[0] = (nM2iSize[0] / w2hRatio).toInt()
                nM2iSize[1] = (nM2iSize[1] / w2hRatio).toInt()
            }
        } else {
            // With no pages in the workspace there is no layout to measure, so both entries become
            // `Int.MAX_VALUE` instead of a measured size.
            nM2iSize[0] = Int.MAX_VALUE
            nM2iSize[1] = Int.MAX_VALUE
        }
        return nM2iSize
    }

    /**
     * 获取卡片所在的页面索引
     */
    @JvmStatic
    fun getCardRelativePageIndex(launcher: Launcher, targetCardView: ICardView?): Int {
        // A null card, or a card not found on any visible page, returns `Int.MIN_VALUE`.
        if (targetCardView == null) {
            return Int.MIN_VALUE
        }
        // The AtomicInteger serves as a holder that the lambdas can change. The scan does not stop
        // early, so if the same view were found on more than one visible page, the last page index
        // would win. Matching uses reference identity (`===`), not equality.
        val result = AtomicInteger(Int.MIN_VALUE)
        launcher.workspace.visiblePageIndices.forEach pageIndex@{ pageIndex ->
            val cellLayout = launcher.workspace.getPageAt(pageIndex)
            if (cellLayout is CellLayout) {
                val areaWidgets = cellLayout.getAreaWidgets(2)
                areaWidgets?.forEach areaWidget@{ widget ->
                    if (targetCardView === widget) {
                        result.set(pageIndex)
                    }
                }
            }
        }

        return result.get()
    }

    @JvmStatic
    fun getFinalPositionForDropAnimation(
        launcher: Launcher, loc: IntArray?, scaleXY: FloatArray,
        dragControl: SurfaceControl?, layout: CellLayout?, info: ItemInfo, targetCell: IntArray,
    ) {
        // With no target layout, `loc` and `scaleXY` are left untouched. Otherwise `loc` receives
        // the final x and y in drag-layer pixels, and `scaleXY` receives the scale that the
        // dragged surface needs to match the target rect.
        if (layout == null) {
            return
        }

        val workspace = launcher.workspace
        val spanX = info.spanX
        val spanY = info.spanY

        // Initialize the item's transform to what we expect it's final state to be
        val r = estimateItemPosition(layout, targetCell[0], targetCell[1], spanX, spanY)

        // Padding is subtracted only when the drag event handler has no original view.
        if (launcher.dragEventHandler.originalView == null) {
            // Single-row items, and items spanning every column, get the uniform default widget
            // padding. Other spans get the card margin, with the right edge inset by
            // `padding.left` to mirror the left edge.
            if (info.spanY == 1 || info.spanX == layout.getCountX()) {
                // 标准 item 或者 卡片占满最后一列
                val padding = launcher.deviceProfile.config().inv.defaultWidgetPadding
                r.left += padding.left
                r.top += padding.top
                r.right -= padding.right
                r.bottom -= padding.bottom
            } else {
                // 卡片
                val padding = LauncherUtil.getMarginRectForCard(launcher, layout.shortcutsAndWidgets)
                r.left += padding.left
                r.top += padding.top
                r.right -= padding.left
                r.bottom -= padding.bottom
            }
        }

        // In multi-window mode the rect is scaled about its centre by the app widget scale, so its
        // centre stays in place while its size changes.
        if (launcher.deviceProfile.config().isMultiWindowMode) {
            val profile = launcher.deviceProfile
            PointUtils.scaleRectAboutCenter(r, profile.appWidgetScale.x, profile.appWidgetScale.y)
        }

        // `mTempFXY` is a scratch array owned by the workspace and shared with other users, so the
        // values must be read back into `loc` before anything else writes to it.
        workspace.mTempFXY[0] = r.left.toFloat()
        workspace.mTempFXY[1] = r.top.toFloat()

        // The conversion runs between `setFinalTransitionTransform` and
        // `resetTransitionTransform`. The mapped point is therefore computed under the transform
        // set by the first call, and the second call restores the workspace afterwards.
        workspace.setFinalTransitionTransform()
        // `getDescendantCoordRelativeToSelf` rewrites `mTempFXY` in place into drag-layer
        // coordinates and returns the total scale along the view chain. `roundArray` then copies
        // the rounded values into `loc`.
        val cellToCenterAndScaling = launcher.dragLayer.getDescendantCoordRelativeToSelf(
            layout, workspace.mTempFXY, true
        )
        workspace.resetTransitionTransform()
        Utilities.roundArray(workspace.mTempFXY, loc)

        // The scale is the target rect size divided by the surface size. A missing surface, or one
        // of zero size, gives 0 instead of dividing by zero. For example, a rect 240 wide and a
        // surface 200 wide give 1.2, and a chain scale of 0.9 turns that into 1.08.
        val xScale = if (dragControl == null || dragControl.width.toFloat() == 0f) {
            0f
        } else {
            r.width() * 1.0f / dragControl.width
        }
        val yScale = if (dragControl == null || dragControl.height.toFloat() == 0f) {
            0f
        } else {
            r.height() * 1.0f / dragControl.height
        }
        scaleXY[0] = xScale * cellToCenterAndScaling
        scaleXY[1] = yScale * cellToCenterAndScaling

        val wpST = (launcher.stateManager.state as LauncherState)
            .getWorkspaceScaleAndTranslation(launcher)
        LogUtils.d("OplusWorkspace", "getFinalPositionForDropAnimation, currentWpScale = ${wpST.scale}")
        // Values within 0.015 of the workspace scale snap to it exactly. For example, 0.905
        // against a workspace scale of 0.9 becomes 0.9, while 0.92 stays as it is.
        if (abs(scaleXY[0] - wpST.scale) <= 0.015f) {
            scaleXY[0] = wpST.scale
        }
        if (abs(scaleXY[1] - wpST.scale) <= 0.015f) {
            scaleXY[1] = wpST.scale
        }
    }

    /**
     * 迭代查找第一个满足条件的 view.
     *
     * @param operator The item operator.
     * @return the first matching view, or null
     */
    @JvmStatic
    fun getFirstMatch(workspace: OplusWorkspace, operator: ItemOperator, includeInStack: Boolean = false): View? {
        // A one-slot array carries the match out of the lambda. `includeInStack` is passed on to
        // `mapOverItems` so that the walk can also visit items inside stacks.
        val value = arrayOfNulls<View>(1)
        workspace.mapOverItems({ info, view -> evaluateFirstMatch(operator, value, info, view) }, includeInStack)
        return value[0]
    }

    /**
     * Returning true on the first match stops `mapOverItems`, so later items are never evaluated
     * and `value[0]` holds the first match in walk order.
     */
    private fun evaluateFirstMatch(operator: ItemOperator, value: Array<View?>, info: ItemInfo?, view: View?): Boolean {
        if (operator.evaluate(info, view)) {
            value[0] = view
            return true
        }
        return false
    }

    @JvmStatic
    fun getFirstMatchAndChangePageIfNeeded(workspace: OplusWorkspace, packageName: String?, className: String?): Pair<View?, Int>? {
        val operator = ItemOperator { info, v -> matchesComponent(packageName, className, info, v) }
        val view = getFirstMatch(workspace, operator)
        if (view != null) {
            var pageDuration = 0
            if ((view.tag is WorkspaceItemInfo)) {
                val info = view.tag as WorkspaceItemInfo
                val screenId = info.screenId
                val pageId = workspace.getPageIndexForScreenId(screenId)
                if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                    && workspace.currentPage != pageId
                ) {
                    workspace.snapToPage(pageId)
                    pageDuration = workspace.mPageSnapAnimationDuration
                }
            }
            return Pair(view, pageDuration)
        }
        return null
    }

    /**
     * `TextUtils.equals` treats two nulls as equal, so a null package or class name matches a
     * component whose matching field is also null. Items without a target component never match.
     */
    private fun matchesComponent(packageName: String?, className: String?, info: ItemInfo?, v: View?): Boolean {
        if (info == null) {
            return false
        }
        val componentName = info.targetComponent ?: return false
        val alphabeticIndex = info.alphabeticIndex
        return TextUtils.equals(componentName.packageName, packageName) && TextUtils.equals(componentName.className, className)
    }

    @JvmStatic
    fun getHomescreenIconByItemId(workspace: OplusWorkspace, id: Int): View? {
        // Matches on the item id alone and returns the first view found, or null.
        return getFirstMatch(workspace, { info: ItemInfo?, v: View? -> info != null && info.id == id })
    }

    /**
     * 查找触摸点所在的可垂直滚动的卡片，双屏时当前页未命中则再查找相邻页
     */
    private fun getTouchAppWidgetOrGroupCard(launcher: Launcher, x: Float, y: Float): View? {
        // The check starts from `nextPage`, so during a scroll it looks at the page being scrolled
        // to. The neighbouring page, index + 1, is tried only in two-panel mode, only when no
        // scroll is in progress (`nextPage` equals `currentPage`), and only when the first page
        // had no hit.
        var pageIndex = launcher.workspace.nextPage
        var touchView = getTouchAppWidgetOrGroupCard(launcher, x, y, pageIndex)
        if (launcher.deviceProfile.config().isTwoPanels && pageIndex == launcher.workspace.currentPage
            && touchView == null
        ) {
            pageIndex++
            touchView = getTouchAppWidgetOrGroupCard(launcher, x, y, pageIndex)
        }
        return touchView
    }

    /**
     * An index outside the page range returns null. Direct children are checked in index order,
     * and the first `IVerticallyScrollableView` whose global visible rect contains the point is
     * returned. The point must use the same window coordinates as `getGlobalVisibleRect`, and
     * fractional parts are dropped by `toInt`.
     */
    private fun getTouchAppWidgetOrGroupCard(launcher: Launcher, x: Float, y: Float, pageIndex: Int): View? {
        if (pageIndex >= 0 && pageIndex < launcher.workspace.childCount) {
            val cellLayout = launcher.workspace.getChildAt(pageIndex) as? CellLayout
            if (cellLayout == null) {
                LogUtils.i("Widget", "OplusWorkspace", "isTouchAppWidget -- CellLayout: null")
                return null
            }
            val shortcutsAndWidgets: ViewGroup? = cellLayout.shortcutsAndWidgets
            if (shortcutsAndWidgets == null) {
                LogUtils.i("Widget", "OplusWorkspace", "isTouchAppWidget -- ShortcutAndWidgetContainer: null")
                return null
            }
            for (i in 0 until shortcutsAndWidgets.childCount) {
                val child = shortcutsAndWidgets.getChildAt(i)
                if (child is IVerticallyScrollableView) {
                    val rect = Rect()
                    child.getGlobalVisibleRect(rect)
                    if (rect.contains(x.toInt(), y.toInt())) {
                        return child
                    }
                }
            }
        }
        return null
    }

    @JvmStatic
    fun getWidgetForAppWidgetId(workspace: OplusWorkspace, appWidgetId: Int): LauncherAppWidgetHostView? {
        // Stack contents are included in the search. `as?` gives null when the matched view is not
        // a `LauncherAppWidgetHostView`.
        val operator = ItemOperator { info, _ ->
            info is LauncherAppWidgetInfo && info.appWidgetId == appWidgetId
        }
        return getFirstMatch(workspace, operator, true) as? LauncherAppWidgetHostView
    }

    @JvmStatic
    fun isTouchScrollAppWidgetOrGroupCard(launcher: Launcher, x: Float, y: Float): Boolean {
        // Only a hit that is both a ViewGroup and an `IVerticallyScrollableView` can report true.
        // The final decision is handed to `isTouchScrollView`, with a new Rect as scratch space.
        val view = getTouchAppWidgetOrGroupCard(launcher, x, y) as? ViewGroup? ?: return false
        if (view.childCount < 0) {
            return false
        }

        val mHitRect = Rect()
        return if (view is IVerticallyScrollableView) {
            view.isTouchScrollView(view, x, y, mHitRect)
        } else false
    }

    @JvmStatic
    fun notifyDragVisualizeDrop(launcher: Launcher) {
        // This acts only in the `PAGE_PREVIEW` state, and it requires the launcher to be a
        // `com.android.launcher.Launcher`, because the cast throws `ClassCastException` otherwise.
        if (launcher.isInState(LauncherState.PAGE_PREVIEW)) {
            val pagePreviewManager: PagePreviewManager = (launcher as com.android.launcher.Launcher).pagePreviewManager
            pagePreviewManager.pagePreviewLayout.notifyDragVisualizeDrop()
        }
    }

    @JvmStatic
    fun onAppUpdateDotSwitchChange(workspace: OplusWorkspace) {
        // The operator always returns false, so every workspace item is visited. Only
        // `OplusBubbleTextView` views that back a `WorkspaceItemInfo` are notified.
        workspace.mapOverItems { info: ItemInfo?, v: View? ->
            if (info is WorkspaceItemInfo) {
                if (v is OplusBubbleTextView) {
                    v.onAppUpdateDotSwitchChange()
                }
            }
            false
        }
    }

    @JvmStatic
    fun persistRemoveItemsByMatcher(launcher: Launcher, matcher: Predicate<ItemInfo>, reason: String?) {
        // Items are deleted from the database first, and then the same matcher removes their
        // views.
        launcher.modelWriter.deleteItemsFromDatabase(matcher, reason)
        removeItemsByMatcher(launcher, matcher)
    }

    @JvmStatic
    fun removeItemsByMatcher(launcher: Launcher, matcher: Predicate<ItemInfo>) {
        // While the workspace is loading, the removal is queued to run again once loading
        // finishes, but only on the `com.android.launcher.Launcher` subclass. For other launchers
        // the call just logs and returns without removing anything.
        if (launcher.isWorkspaceLoading) {
            if (launcher is com.android.launcher.Launcher) {
                launcher.addWorkspaceLoadedCallback { removeItemsByMatcher(launcher, matcher) }
            }
            LogUtils.d("OplusWorkspace", "removeItemsByMatcher: Workspace is loading, add callback.")
            return
        }
        val cellLayouts: Array<CellLayout> = launcher.workspace.workspaceAndHotseatCellLayouts
        for (layout in cellLayouts) {
            val container: ViewGroup = layout.shortcutsAndWidgets
            // The loop walks backwards because children are removed during it. Going down keeps
            // the indices still to be visited valid after each removal.
            for (i in container.childCount - 1 downTo 0) {
                val child = container.getChildAt(i) ?: continue
                // Expand items and expand dividers are skipped only when docker expand screens are
                // supported. Otherwise they are tested like any other child.
                if (ScreenUtils.isSupportDockerExpandScreen() && child.tag is ItemInfo) {
                    val itemInfo = child.tag as ItemInfo
                    // 跳过扩展坞的扩展项和分隔项
                    if (HotseatItemUtils.isExpandItem(itemInfo) || HotseatItemUtils.isExpandDividerItem(itemInfo)) {
                        continue
                    }
                }
                // Every child that is not skipped must carry an `ItemInfo` tag, because this cast
                // throws otherwise.
                val info = child.tag as ItemInfo
                if (matcher.test(info)) {
                    // `removeViewInLayout` removes the child without asking for a new layout pass.
                    // The hotseat's own records are then updated for non-folder items, and the
                    // view is dropped from the drag controller's drop targets.
                    layout.removeViewInLayout(child)
                    if (layout is OplusHotseat && child.tag is ItemInfo && child.tag !is FolderInfo) {
                        layout.onRemoveItem(child.tag as ItemInfo)
                    }
                    if (child is DropTarget) {
                        launcher.workspace.mDragController.removeDropTarget(child)
                    }
                } else if (child is FolderIcon) {
                    val folderInfo = info as FolderInfo
                    val matched = folderInfo.contents.stream().filter(matcher).collect(Collectors.toList())
                    if (!matched.isEmpty()) {
                        folderInfo.removeAll(matched, false)
                    }
                } else if (child is ShortcutContainer && info is ShortcutContainerInfo) {
                    // Matching shortcuts are removed without animation. Whether the container's
                    // target package is archived is passed along as well.
                    val matched = info.contents.stream().filter(matcher).collect(Collectors.toList())
                    if (!matched.isEmpty()) {
                        child.removeAllWithoutAnim(matched, AppArchiveManager.isAppArchived(info.targetPackage))
                    }
                } else if (child is StackGroupView) {
                    // Each matching stack child is copied into `invalidItems`, and logged when
                    // `DEBUG_STACK` is on, before the stack removes them all in one call.
                    val stackInfo = info as StackInfo
                    val matched = stackInfo.mContents.stream().filter(matcher).collect(Collectors.toList())
                    val invalidItems = ArrayList<ItemInfo>()
                    for (item in matched) {
                        if (LogUtilsConfig.DEBUG_STACK) {
                            LogUtils.w(TAG, "removeItemsByMatcher, itemInfo: $item")
                        }
                        invalidItems.add(item)
                    }
                    stackInfo.removeInvalidItemViews(invalidItems)
                }
            }
        }
        // Empty screens are stripped once, after all layouts have been processed, so pages emptied
        // by this pass are removed.
        launcher.workspace.stripEmptyScreens()
    }

    @JvmStatic
    fun refreshAllCardForPermissionChanged(workspace: OplusWorkspace, hasPermission: Boolean, needReCreat: Boolean) {
        // Stack contents are included, and returning false means every `LauncherCardView` receives
        // both flags.
        workspace.mapOverItems({ info: ItemInfo, v: View ->
            if (v is LauncherCardView) {
                v.refreshForPermissionChanged(hasPermission, needReCreat)
            }
            return@mapOverItems false
        }, true)
    }

    @JvmStatic
    fun refreshCardsStateIfNeed(workspace: OplusWorkspace, pre: Int) {
        if (AppFeatureUtils.isLightOSDisableCard()) {
            return
        }
        // -1 marks an invalid previous page, so nothing is refreshed.
        if (pre == -1) {
            LogUtils.w(TAG, "refreshCardsStateIfNeed bad prev page index")
            return
        }

        // Visible cards are resumed whenever the overlay is hidden, even if the page did not
        // change. Only after that is the previous page paused, and only when it differs from the
        // current page.
        if (!workspace.isOverlayShown) {
            val launcher = workspace.launcher
            refreshCardsResumeStateIfNeed(launcher)
        }
        if (pre == workspace.currentPage) {
            LogUtils.d(TAG, "refreshCardsStateIfNeed same page pre:$pre")
            return
        }
        refreshCardsPauseStateIfNeed(workspace, pre)
    }

    /**
     * 更新工作区及打开文件夹中图标的通知角标。
     *
     * @param launcher Launcher 实例
     */
    @JvmStatic
    fun updateNotificationDots(launcher: Launcher, updatedDots: Predicate<PackageUserKey?>) {
        // While `BadgeRippleVerifyDebug` is enabled, the dot updates are skipped entirely.
        if (BadgeRippleVerifyDebug.ENABLED) {
            return
        }

        // One key object is reused and overwritten for each item, so the filter must be evaluated
        // one item at a time.
        val updateTempKey = PackageUserKey(null, null)
        val hasUpdateFilter = Predicate<ItemInfo> { info: ItemInfo? ->
            matchNotificationDotUpdate(updateTempKey, updatedDots, info)
        }
        // The same operator walks the workspace and then the open folder. Because it always
        // returns false, neither walk stops early.
        val operator =
            ItemOperator { info1: ItemInfo?, v1: View? ->
                matchNotificationDot(
                    hasUpdateFilter,
                    launcher,
                    info1,
                    v1
                )
            }
        launcher.workspace.mapOverItems(operator)

        // Update folder notification dots
        val folder = Folder.getOpen(launcher)
        if (folder != null) {
            folder.iterateOverItems(operator)
        }
    }

    /**
     * An item counts as updated when no key can be built from it (`updateFromItemInfo` returns
     * false), or when `updatedDots` accepts the key.
     */
    private fun matchNotificationDotUpdate(packageUserKey: PackageUserKey, updatedDots: Predicate<PackageUserKey?>, info: ItemInfo?): Boolean {
        return !packageUserKey.updateFromItemInfo(info) || updatedDots.test(packageUserKey)
    }

    /**
     * Icons apply their dot state only when they pass the filter. A folder that has any matching
     * child rebuilds its `FolderDotInfo` from all of its children, except components whose dots
     * are hidden. Big folder icons are redrawn whether or not anything matched. Shortcut
     * containers apply the dot of their application item without checking the filter.
     */
    private fun matchNotificationDot(matcher: Predicate<ItemInfo>, launcher: Launcher, info: ItemInfo?, v: View?): Boolean {
        if (info is WorkspaceItemInfo && v is BubbleTextView) {
            if (matcher.test(info)) {
                v.applyDotState(info as ItemInfo, true)
            }
        } else if (info is FolderInfo && v is FolderIcon) {
            if (info.contents.stream().anyMatch(matcher)) {
                val folderDotInfo: FolderDotInfo = OplusFolderDotInfo()
                info.contents.forEach(Consumer { i: WorkspaceItemInfo ->
                    if (!OplusAppFilter.isHideDot(launcher, i.targetComponent)) {
                        folderDotInfo.addDotInfo(launcher.getDotInfoForItem(i))
                    }
                })
                v.setDotInfo(folderDotInfo)
            }
            if (v.isBigFolderIcon()) {
                (v as FlexibleFolderIcon).invalidate()
            }
        } else if (info is ShortcutContainerInfo && v is ShortcutContainer) {
            val applicationItem = info.applicationItem
            if (applicationItem != null) {
                val applicationChild = v.getApplicationChild()
                applicationChild?.applyDotState(applicationItem as ItemInfo, true)
            }
            v.invalidate()
        }
        return false
    }

    @JvmStatic
    fun updateNotificationDotsForShortcut(launcher: Launcher, updatedDots: Predicate<DotUtils.ShortCutIdUserUidKey>?) {
        if (BadgeRippleVerifyDebug.ENABLED) {
            return
        }

        // Update notifications on workspace screens
        val hasUpdateFilter2 = Predicate<ItemInfo> { info: ItemInfo? -> matchShortcutDotUpdate(updatedDots, info) }
        val operator =
            ItemOperator { info2: ItemInfo?, v2: View? ->
                matchShortcutDotApply(
                    hasUpdateFilter2,
                    launcher,
                    info2,
                    v2
                )
            }
        launcher.workspace.mapOverItems(operator)

        // Update folder notification dots
        val folder = Folder.getOpen(launcher)

        if (folder != null) {
            folder.iterateOverItems(operator)
        }
    }

    /**
     * A new key is built for each item. Unlike `matchNotificationDotUpdate`, a key that cannot be
     * built counts as no match, so both `hasUpdate` and the predicate must be true. Every item
     * visited is logged at warn level.
     */
    private fun matchShortcutDotUpdate(predicate: Predicate<DotUtils.ShortCutIdUserUidKey>?, info: ItemInfo?): Boolean {
        val packageUserKey = DotUtils.ShortCutIdUserUidKey(null, null, 0)
        val hasUpdate = packageUserKey.updateFromItemInfo(info)
        val isInDiff = predicate != null && predicate.test(packageUserKey)
        LogUtils.w("OplusWorkspace", "current iteminfo is ：$info" + "hasUpdate ：　$hasUpdate" + "isInDiff : " + isInDiff)
        return hasUpdate && isInDiff
    }

    /**
     * This mirrors `matchNotificationDot` for icons and folders, but it does not redraw big folder
     * icons and does not handle shortcut containers.
     */
    private fun matchShortcutDotApply(matcher2: Predicate<ItemInfo>, launcher: Launcher, info: ItemInfo?, v: View?): Boolean {
        if (info is WorkspaceItemInfo && v is BubbleTextView) {
            if (matcher2.test(info)) {
                LogUtils.w("OplusWorkspace", "item finally update is  ：　$info")
                v.applyDotState(info as ItemInfo, true)
            }
        } else if (info is FolderInfo && v is FolderIcon) {
            if (info.contents.stream().anyMatch(matcher2)) {
                val folderDotInfo: FolderDotInfo = OplusFolderDotInfo()
                info.contents.forEach(Consumer { i: WorkspaceItemInfo ->
                    if (!OplusAppFilter.isHideDot(launcher, i.targetComponent)) {
                        folderDotInfo.addDotInfo(launcher.getDotInfoForItem(i))
                    }
                })
                v.setDotInfo(folderDotInfo)
            }
        }
        return false
    }

    /**
     * 遍历Workspace中的所有IGroupView，调用它们的removeListeners()，并清除相关的缓存。
     */
    @JvmStatic
    fun removeGroupListeners(workspace: OplusWorkspace) {
        // The walk uses the default `includeInStack`, and returning false visits every item. Each
        // `IGroupView` drops its listeners before its cached item views are cleared.
        workspace.mapOverItems { info: ItemInfo?, v: View? ->
            if (v is IGroupView) {
                v.removeListeners()
                StackCacheManager.clearItemViewCaches(v, true, false)
            }
            false
        }
    }

    @JvmStatic
    fun recordAppsExposureIfNeed(launcher: Launcher) {
        // Only items on the visible pages are recorded.
        launcher.workspace.forEachVisiblePage { view -> recordAppExposure(launcher, view) }
    }

    private fun recordAppExposure(launcher: Launcher, view: View?) {
        if (view is CellLayout) {
            view.itemInfoList?.forEach { itemInfo -> recordPageAppExposure(launcher, itemInfo) }
        }
    }

    private fun recordPageAppExposure(launcher: Launcher, itemInfo: ItemInfo) {
        // A missing target component gives an empty package name, which is then checked against
        // the whitelist like any other name.
        val packageName = itemInfo.targetComponent?.packageName ?: ""
        // Only application items in the whitelist are recorded. The dot check comes first, so an
        // item that can show both a dot and a number records status 2 with a count of 0. A number
        // badge alone records status 1 with its count, and anything else records 0 and 0.
        if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
            if (BadgeStatisticsRecorder.INSTANCE.get().isInWhiteList(packageName)) {
                var badgeStatus = 0
                var badgeCount = 0
                val dotInfo = launcher.getDotInfoForItem(itemInfo)
                // 首先判断是否是小红点
                if (dotInfo != null && dotInfo.canShowDot()) {
                    badgeStatus = 2
                } else if (dotInfo != null && dotInfo.canShowBadgeNumber()) {
                    badgeStatus = 1
                    badgeCount = dotInfo.getNumberCount()
                }
                BadgeStatisticsRecorder.INSTANCE.get().recordBadgeExpose(
                    packageName,
                    badgeStatus,
                    badgeCount,
                    1
                )
            }
        }
    }

    @JvmStatic
    fun refreshCardsResumeStateIfNeed(launcher: Launcher) {
        if (AppFeatureUtils.isLightOSDisableCard()) {
            return
        }
        // While the launcher is not resumed, no card is resumed.
        if (!launcher.isResumed) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "refreshCardsResumeStateIfNeed skipped: launcher not resumed, currentPage:${launcher.workspace.currentPage}"
                )
            }
            return
        }

        LogUtils.d("OplusWorkspace", "refreshCardsResumeStateIfNeed ${launcher.workspace.currentPage}")

        // Every area widget returned for a visible page must be an `ICardView`, because
        // `resumeCardView` casts it without checking.
        launcher.workspace.forEachVisiblePage { child ->
            if (child is CellLayout) {
                val areaWidgets = child.getAreaWidgets(2)
                areaWidgets?.forEach { cardView: IAreaWidget ->
                    resumeCardView(cardView)
                }
            }
        }
    }

    private fun resumeCardView(cardView: IAreaWidget) {
        (cardView as ICardView).resumeCard(false, true)
    }

    /**
     * 恢复可见页面上组合卡片的状态
     */
    @JvmStatic
    fun refreshGroupCardResumeStateIfNeed(launcher: Launcher) {
        // Unlike `refreshCardsResumeStateIfNeed`, this does not check whether the launcher is
        // resumed. Only `GroupCardView` instances are resumed.
        if (AppFeatureUtils.isLightOSDisableCard()) {
            return
        }
        LogUtils.d("OplusWorkspace", "refreshGroupCardResumeState ${launcher.workspace.currentPage}")
        launcher.workspace.forEachVisiblePage { child ->
            if (child is CellLayout) {
                var areaWidgets = child.getAreaWidgets(2)
                areaWidgets?.forEach { cardView: IAreaWidget ->
                    resumeGroupCard(cardView)
                }
            }
        }
    }

    private fun resumeGroupCard(cardView: IAreaWidget) {
        if (cardView is GroupCardView) {
            cardView.resumeCard(false, true)
        }
    }

    @JvmStatic
    fun refreshCardsPauseStateIfNeed(workspace: OplusWorkspace, pre: Int) {
        if (AppFeatureUtils.isLightOSDisableCard()) {
            return
        }
        // Cards on the previous page, and on the screen paired with it in two-panel mode, are
        // paused, except the card currently being dragged.
        LogUtils.d("OplusWorkspace", "refreshCardsPauseStateIfNeed $pre")

        val cellLayouts = ArrayList<CellLayout>()
        val page = workspace.getPageAt(pre)
        if (page == null) {
            return
        }
        // The page at `pre` must be a CellLayout, because this cast throws otherwise.
        val screen = page as CellLayout
        cellLayouts.add(screen)

        val pairScreen = workspace.getScreenPair(screen)
        if (pairScreen != null) {
            cellLayouts.add(pairScreen)
        }
        // The screenshot refresh is posted to the UI helper executor and so runs asynchronously,
        // while `pauseCard` runs at once on the calling thread. The two calls have no set order
        // relative to each other.
        cellLayouts.stream()
            .filter { java.util.Objects.nonNull(it) }
            .map { it.getAreaWidgets(2) }
            .filter { java.util.Objects.nonNull(it) }
            .flatMap { it.stream() }
            .filter {
                val dragController: OplusDragController = workspace.launcher.mDragController
                !LauncherCardUtil.isSameWithDragView(it!!, dragController)
            }
            .forEach { areaWidget: IAreaWidget ->
                OplusExecutors.getUI_HELPER_EXECUTOR().post { (areaWidget as ICardView).refreshViewScreenshot() }
                (areaWidget as ICardView).pauseCard()
            }
    }

    /**
     * 更新级联层指示器状态
     */
    @JvmStatic
    fun updateGroupIndicator(launcher: Launcher, isPageScrolling: Boolean, preIndex: Int) {
        // In toggle bar arrange state, the indicator is left as it is.
        if (launcher.inToggleBarArrangeState()) {
            LogUtils.i(TAG, "updateGroupIndicator: inToggleBarArrangeState")
            return
        }
        val isInCanShowState = (launcher.isInState(LauncherState.TOGGLE_BAR)
                || launcher.isInState(LauncherState.SPRING_LOADED)
                || launcher.isInState(LauncherState.PAGE_PREVIEW))
        val state = launcher.stateManager.state
        LogUtils.d(TAG, "updateGroupIndicator isInCanShowState :$isInCanShowState , isPageScrolling: $isPageScrolling  state:$state")
        // In `NORMAL` state, scrolling sends "JoinLongClick" and not scrolling sends
        // "LongClickExit". In other states the mapping is reversed: scrolling sends
        // "LongClickExit", and "JoinLongClick" is sent only when not scrolling and in
        // `TOGGLE_BAR`, `SPRING_LOADED` or `PAGE_PREVIEW`. Otherwise nothing is sent. Only the
        // attached `GroupCardView` instance, if any, is notified.
        if (launcher.isInState(LauncherState.NORMAL)) {
            if (isPageScrolling) {
                val cardView = GroupCardView.getAttachedInstance()
                cardView?.notifyCardState("JoinLongClick")
            } else {
                val cardView = GroupCardView.getAttachedInstance()
                cardView?.notifyCardState("LongClickExit")
            }
            return
        }
        if (isPageScrolling) {
            val cardView = GroupCardView.getAttachedInstance()
            cardView?.notifyCardState("LongClickExit")
        } else if (isInCanShowState) {
            val cardView = GroupCardView.getAttachedInstance()
            cardView?.notifyCardState("JoinLongClick")
        }
    }

    /**
     * 刷新级联层指示器状态
     */
    @JvmStatic
    fun refreshStacksResumeStateIfNeed(launcher: Launcher, pre: Int) {
        // Each view that is a `StackGroupView` is told that scrolling stopped (false) for page
        // `pre`. The pause variant below passes true instead.
        for (view in launcher.stackHolder.stackGroupViews) {
            val stackGroupView = view as? StackGroupView?
            stackGroupView?.indicatorHelper?.pageScrollStateChange(false, pre)
        }
    }

    /**
     * 刷新级联层指示器状态
     */
    @JvmStatic
    fun refreshStacksPauseStateIfNeed(launcher: Launcher, pre: Int) {
        LogUtils.d("OplusWorkspace", "refreshStacksPauseStateIfNeed! $pre")

        for (view in launcher.stackHolder.stackGroupViews) {
            val stackGroupView = view as? StackGroupView?
            stackGroupView?.indicatorHelper?.pageScrollStateChange(true, pre)
        }
    }

    @JvmStatic
    fun refreshIndicatorForExposure(launcher: Launcher, pre: Int) {
        val cellLayouts = ArrayList<CellLayout>()
        // If there is no page at `pre`, nothing happens. Otherwise the previous page and its
        // paired screen make up the set whose folders will lose exposure.
        val screen = (launcher.workspace.getPageAt(pre)?: return) as CellLayout
        cellLayouts.add(screen)

        val pairScreen = launcher.workspace.getScreenPair(screen)
        if (pairScreen != null) {
            cellLayouts.add(pairScreen)
        }
        launcher.workspace.forEachVisiblePage(page@{ page: View? ->
            if (page is CellLayout) {
                // In two-panel mode each visible page is taken out of that set, so folders still
                // on screen are not marked unexposed by the pass below. Every `FlexibleFolderIcon`
                // on a visible page is marked exposed.
                if (DisplayUtils.isTwoPanelEnabled(launcher)) {
                    cellLayouts.remove(page)
                }
                page.findFolderIcon()?.forEach { icon -> exposeFolderIcon(icon) }
            }
        })

        // 之前页面上的文件夹取消曝光
        cellLayouts
            .stream()
            .filter { screen ->
                screen != null
            }
            .map { it.findFolderIcon() }
            .filter { icons ->
                icons != null
            }.flatMap { icons ->
                icons.stream()
            }.forEach { icon ->
                if (icon is FlexibleFolderIcon) {
                    icon.exposureForWorkspace(false)
                }
            }
    }

    private fun exposeFolderIcon(icon: FolderIcon) {
        if (icon is FlexibleFolderIcon) {
            icon.exposureForWorkspace(true)
        }
    }

    @JvmStatic
    fun refreshStacksStateIfNeed(workspace: OplusWorkspace, pre: Int) {
        // Nothing happens unless the stack function is open, and -1 is rejected as an invalid
        // previous page. Only the resume path runs here.
        if (!StackUtils.Func.isStackFunctionOpen()) {
            return
        }
        LogUtils.d("OplusWorkspace", "refreshStacksStateIfNeed")
        if (pre == -1) {
            LogUtils.w("OplusWorkspace", "refreshStacksStateIfNeed bad prev page index")
            return
        }
        val launcher = workspace.launcher
        refreshStacksResumeStateIfNeed(launcher, pre)
    }

    /**
     * 刷新当前打开文件夹中子图标的角标状态
     */
    @JvmStatic
    fun refreshOpenFolderChildDotStates(launcher: Launcher) {
        // Convenience form that refreshes whichever folder is currently open. With no open folder,
        // nothing happens.
        refreshOpenFolderChildDotStates(Folder.getOpen(launcher))
    }

    @JvmStatic
    fun refreshOpenFolderChildDotStates(openFolder: Folder?) {
        // A missing folder, or a folder without info, is ignored. Dot states here are applied with
        // false, whereas the notification paths pass true.
        if (openFolder == null) {
            return
        }
        if (openFolder.mInfo == null) {
            return
        }

        openFolder.iterateOverItems { info, v -> applyOpenFolderDotState(v, info) }
    }

    private fun applyOpenFolderDotState(v: View?, info: ItemInfo?): Boolean {
        if (info is WorkspaceItemInfo && v is BubbleTextView) {
            (v as BubbleTextView).applyDotState((info as WorkspaceItemInfo?)!!, false)
        }
        return false
    }

    /**
     * 刷新打开文件夹当前页子图标的角标状态
     */
    @JvmStatic
    fun refreshOpenFolderChildDotStatesCurrentPage(openFolder: Folder?) {
        // Only the folder's current page is refreshed. Its grid is scanned row by row, and empty
        // cells are skipped.
        if (openFolder == null) {
            return
        }
        if (openFolder.mInfo == null) {
            return
        }
        val contentView = openFolder.mContent ?: return
        val page = contentView.currentPage
        val currentPageCellLayout = contentView.getPageAt(page) as? CellLayout ?: return
        val cellXCount = currentPageCellLayout.countX
        val cellYCount = currentPageCellLayout.countY
        for (j in 0 until cellYCount) {
            for (i in 0 until cellXCount) {
                val child = currentPageCellLayout.getChildAt(i, j) ?: continue
                val tag = child.tag
                val info = tag as? WorkspaceItemInfo
                if (info != null && child is BubbleTextView) {
                    child.applyDotState(info, false)
                }
            }
        }
    }

    /**
     * 遍历所有child,重新计算文件夹预览尺寸
     */
    @JvmStatic
    fun recomputeAllFolderIconPreviews(workspace: ViewGroup?, hotseatShortcuts: ViewGroup?) {
        // Either argument may be null, in which case that part is skipped. Workspace children that
        // are not CellLayouts are ignored.
        if (workspace != null) {
            for (i in 0 until workspace.childCount) {
                val cellLayout = workspace.getChildAt(i)
                if (cellLayout !is CellLayout) {
                    continue
                }
                WorkspaceHelper
                    .recomputeFolderIconsInContainer(cellLayout.getShortcutsAndWidgets())
            }
        }

        if (hotseatShortcuts != null) {
            WorkspaceHelper.recomputeFolderIconsInContainer(hotseatShortcuts)
        }
    }

    /**
     * 重新计算FolderIcon的预览绘制参数
     */
    private fun recomputeFolderIconsInContainer(shortcuts: ViewGroup) {
        // Only direct children of the container are checked, so folder icons nested inside other
        // views are not recomputed.
        for (i in 0 until shortcuts.childCount) {
            val child = shortcuts.getChildAt(i)
            if (child is FolderIcon) {
                child.getPreviewItemManager().forceRecomputePreviewDrawingParams()
            }
        }
    }

    @JvmStatic
    fun widgetsRestored(context: Launcher, changedInfo: ArrayList<LauncherAppWidgetInfo>) {
        // An empty list does nothing. Otherwise only the first entry decides, for the whole list,
        // whether the provider is available.
        if (changedInfo.isEmpty()) {
            return
        }

        val workspace = context.workspace

        val host: LauncherAppWidgetHost = context.appWidgetHost
        val refresh = workspace.DeferredWidgetRefresh(changedInfo, host)

        // Update the widget view, either on the currently visible workspace page, or on the
        // offscreen change pages.
        val info = changedInfo[0]
        val wm = WidgetManagerHelper(context)
        var provider: LauncherAppWidgetProviderInfo? = null
        // With restore flag 1 the provider is looked up by name and user, and a
        // `NullPointerException` is logged and leaves the provider null. In all other cases the
        // lookup is by app widget id.
        if (info.hasRestoreFlag(1)) {
            try {
                provider = wm.findProvider(info.providerName, info.user)
            } catch (e: NullPointerException) {
                LogUtils.e(TAG, "widgetsRestored e: $e")
            }
        } else {
            provider = wm.getLauncherAppWidgetInfo(info.appWidgetId)
        }
        // When a provider is found, the deferred refresh runs at once for every changed widget.
        // Otherwise each pending widget view whose info is in the list gets `installProgress` 100
        // and reapplies its state.
        if (provider != null) {
            refresh.run()
        } else {
            context.workspace.mapOverItems(match@{ info: ItemInfo?, v: View? ->
                if (v is PendingAppWidgetHostView && changedInfo.contains(info)) {
                    val li = info as LauncherAppWidgetInfo
                    li.installProgress = 100
                    v.applyState()
                }
                return@match false
            }, true)
        }
    }

    /**
     * 移除特定的widget
     */
    @JvmStatic
    fun removeWidget(launcher: Launcher, appWidgetId: Int) {
        // Stack contents are included, and the operator always returns false, so every widget with
        // this id is removed, not just the first.
        launcher.workspace.mapOverItems({ info: ItemInfo, v: View ->
            matchAndRemoveWidget(appWidgetId, launcher, info, v)
        }, true)
    }

    /**
     * A stack item whose container view is a `StackGroupView` is removed from that stack. Any
     * other matching widget is removed through `launcher.removeItem` with a reason string.
     */
    private fun matchAndRemoveWidget(appWidgetId: Int, launcher: Launcher, info: ItemInfo, v: View): Boolean {
        if (info !is LauncherAppWidgetInfo) {
            return false
        }
        val item = info
        if (item.appWidgetId == appWidgetId) {
            var containerChild: View? = null
            val child = v as? IBaseChildView
            if (child != null) {
                containerChild = child.getContainerView(false)
            }
            if (item.mIsStackItem && child is IBaseChildView && containerChild is StackGroupView) {
                containerChild.removeItem(item, false)
            } else {
                launcher.removeItem(v, info, true, "widget is removed in response to widget remove broadcast")
            }
        }
        return false
    }
}
