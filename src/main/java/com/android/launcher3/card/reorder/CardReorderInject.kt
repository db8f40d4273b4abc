/*
 * Coordinates card reordering on the launcher workspace while items are dragged, dropped, resized
 * or removed. State shared by every caller sits in this single object: the screen a card was
 * dragged from, two assistant-drag flags, a deferred widget-removal flag and a per-screen record
 * of auto-filled item positions. The drag lifecycle callbacks all lead into
 * orderHandleExtrusionList, which asks each cell layout's reorder helper whether to revert or drop
 * and then resets the shared drag flags. Grid helpers find the views a drop would overlap and
 * choose a reorder delay from drag speed. Others pack items toward an empty cell, either at once
 * or with spring animations, keeping the layout's occupancy grids in step.
 */
package com.android.launcher3.card.reorder

import android.graphics.Rect
import android.os.Debug
import android.util.ArrayMap
import android.view.View
import android.view.animation.PathInterpolator

import com.android.common.util.LauncherLayoutUtils
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusHotseat
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.PendingAddItemInfo
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.Workspace
import com.android.launcher3.WrapWidgetViewContainer
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.celllayout.ItemConfiguration
import com.android.launcher3.dragndrop.LauncherDragView
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackViewHelper
import com.android.launcher3.util.CellAndSpan
import com.android.launcher3.util.GridOccupancy
import com.android.launcher3.views.ActivityContext
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.launcher3.widget.PendingAddWidgetInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

object CardReorderInject {
    private const val TAG = "LCR_CardReorderInject"
    /**
     * Event codes passed through orderHandleExtrusionList to each layout's handleExtrusionList;
     * only HANDLE_BY_REMOVE and HANDLE_ACCEPT_DROP are visible outside this object.
     */
    private const val HANDLE_ON_ADD = 1
    const val HANDLE_BY_REMOVE = 2
    private const val HANDLE_RESIZE = 3
    const val HANDLE_ACCEPT_DROP = 4
    /**
     * Keyed by screen id. Written by stepMoveItemsToEmptyCell only in compact arrangement during a
     * batch drag, and emptied by clearResetNestedMap. The concurrent map lets readers and writers
     * on different threads share it.
     */
    val mLastAutoFillCellLayouts:
            ConcurrentHashMap<Int, ItemConfiguration> =
        ConcurrentHashMap()
    /**
     * Milliseconds for the fill-in move of the dragged view in animateItemsToSolution.
     */
    private const val FILLIN_ANIMATION_DURATION = 450
    /**
     * Bounds in milliseconds returned by reorderAlarmTime. Drag speeds between 1 and 2.5 px/ms map
     * linearly from the 400 ms maximum down to 100 ms.
     */
    private const val CARD_REORDER_MIN_TIMEOUT = 100L
    private const val CARD_REORDER_MAX_TIMEOUT = 400L
    /**
     * Longer wait returned whenever the drop could create or join a stack, checked before any
     * other case.
     */
    private const val STACK_CREATE_MAX_TIMEOUT = 700L

    /**
     * Cubic Bézier easing with control points (0.33, 0) and (0.13, 1), exposed to Java as a static
     * field.
     */
    @JvmField
    val extrusionPathInterpolator = PathInterpolator(0.33f, 0f, 0.13f, 1f)

    /**
     * Checked and reset by onDragViewRemoved and consumed by onDragWidgetAdd, which runs an add
     * pass only while it is true.
     */
    @JvmField
    var delayInvokeDragWidgetRemoved = false

    /**
     * Within this object it is only read, by the log line in onDragCardToAssistant.
     */
    @JvmField
    var isDragCardByScroll = false

    /**
     * -1 means no source screen. orderHandleExtrusionList puts it back to -1 at the end of every
     * pass. When DEBUG_ICON_REORDER is on, the setter logs the old and new values with seven
     * caller frames.
     */
    @JvmStatic
    var cardFromScreenId: Int = -1
        set(value) {
            if (LogUtilsConfig.DEBUG_ICON_REORDER) {
                LogUtils.d(
                    "Card", TAG,
                    "cardFromScreenId,set: " + field + " --> " + value + ", caller=" +
                            Debug.getCallers(7)
                )
            }
            field = value
        }

    /**
     * Cleared together with lastDragFromAssistant at the end of every orderHandleExtrusionList
     * pass.
     */
    @JvmStatic
    var lastDragToAssistant: Boolean = false
        set(value) {
            if (LogUtilsConfig.DEBUG_ICON_REORDER) {
                LogUtils.d(
                    "Card", TAG,
                    "mLastDragToAssistant, set: " + field + " --> " + value + ", caller=" +
                            Debug.getCallers(7)
                )
            }
            field = value
        }

    @JvmStatic
    var lastDragFromAssistant: Boolean = false
        set(value) {
            if (LogUtilsConfig.DEBUG_ICON_REORDER) {
                LogUtils.d(
                    "Card", TAG,
                    "mLastDragFromAssistant, set: " + field + " --> " + value + ", caller=" +
                            Debug.getCallers(7)
                )
            }
            field = value
        }

    /**
     * Static entry point so Java callers can use the extension below.
     */
    @JvmStatic
    fun getViewMsg(view: View): String = view.getViewMsg()

    /**
     * Builds a one-line debug description. Card views show their card name; other views show their
     * ItemInfo title. Every cell field prints as null when layoutParams is not a
     * CellLayoutLayoutParams, e.g. "BubbleTextView: Mail, lp cellSpan[1,2,1,1], tmpCell[1,2]".
     */
    @JvmName("viewMsgOf")
    fun View.getViewMsg(): String {
        val lp = layoutParams as? CellLayoutLayoutParams
        val text = if (this is LauncherCardView) {
            launcherCardName?.text
        } else {
            (tag as? ItemInfo)?.title
        }
        return "${javaClass.simpleName}: $text, lp cellSpan[${lp?.cellX},${lp?.cellY},${lp?.cellHSpan}," +
                "${lp?.cellVSpan}], tmpCell[${lp?.tmpCellX},${lp?.tmpCellY}]"
    }

    @JvmStatic
    fun showDragViewAfterCancel(dragView: View) {
        dragView.visibility = View.VISIBLE
        // Only big items in compact arrangement trigger a compact reorder, run on the view's
        // grandparent when that is an OplusCellLayout.
        if (dragView.isBigItems() && LayoutUtilsManager.isCompactArrangement()) {
            (dragView.parent?.parent as? OplusCellLayout)?.cardDragReorder?.reorderInCompact(true)
        }
    }

    @JvmStatic
    fun updateClip(cellLayout: CellLayout, clip: Boolean) {
        cellLayout.setClipChildren(clip)
    }

    /**
     * Treats a view as belonging to the layout either when it sits in the layout's shortcut
     * container directly or when it is wrapped in a LauncherDragView whose content parent is a
     * child of the layout. A null view or any other parent gives false.
     */
    fun isCellLayoutChild(view: View?, cellLayout: CellLayout): Boolean {
        if (view?.parent is LauncherDragView) {
            val contentViewParent = (view.parent as LauncherDragView).contentViewParent
            if (contentViewParent?.parent === cellLayout) {
                return true
            }
        } else if (view?.parent is ShortcutAndWidgetContainer) {
            if ((view.parent as ShortcutAndWidgetContainer).parent === cellLayout) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun canRevertTempState(context: ActivityContext): Boolean {
        // False when the context is not a Launcher, no drag is active or the dragged item is big,
        // so only small items allow reverting.
        val dragInfo = (context as? Launcher)?.dragController?.dragObject?.dragInfo
        return dragInfo != null && !dragInfo.isBigItems()
    }

    @JvmStatic
    fun isDragInLauncher(workspace: Workspace<*>): Boolean {
        val oplusWorkspace = workspace as? OplusWorkspace
        // The drag counts as inside the launcher while the overlay has moved less than a tenth of
        // the workspace width; with a width of 1080 px that means |translation| < 108.
        return oplusWorkspace != null && abs(oplusWorkspace.overlayTranslation) < oplusWorkspace.width * 0.1f
    }

    @JvmStatic
    fun isShortSinceLastReorder(child: View?, cellLayout: CellLayout): Boolean {
        // Icons never count as a recent reorder.
        if (child is BubbleTextView) {
            return false
        }
        // Without a reorder inspector the time falls back to 0, so the elapsed time equals the
        // current epoch time and the 20 ms test is false.
        val preReorderTime =
            (cellLayout as? OplusCellLayout)?.cardDragReorder?.inspector?.preReorderTime ?: 0L
        return System.currentTimeMillis() - preReorderTime < 20L
    }

    @JvmStatic
    fun onDragViewRemoved(launcher: Launcher, info: ItemInfo?) {
        // A flag already set on entry is not recomputed; it only makes this call skip the
        // extrusion pass.
        if (!delayInvokeDragWidgetRemoved) {
            delayInvokeDragWidgetRemoved = launcher.let { la ->
                val isBatchDragging: Boolean =
                    (la as? com.android.launcher.Launcher)?.batchDragViewManager?.isDragging() == true
                val onDropAnimation =
                    launcher.dragLayer?.dragAnim?.isRunning == true ||
                            launcher.dragLayer?.shortcutSmoothAnimationManager?.isAnimating == true
                // && binds tighter than ||, so this is (drop animation running and item is a
                // widget) or (batch drag in progress and item is big).
                onDropAnimation && (info != null && isWidget(info)) || (isBatchDragging && info?.isBigItems() == true)
            }
        }
        // The flag is false whenever this method returns: when set, it is cleared here and the
        // extrusion pass and stack replacement are skipped for this removal.
        if (delayInvokeDragWidgetRemoved) {
            delayInvokeDragWidgetRemoved = false
        } else {
            val dragView = launcher.dragController.dragView as? OplusDragView
            // Pending card drag views end the handling here with no extrusion pass.
            if (dragView?.isPendingCardType == true) {
                return
            }
            // A null info sends screen id -1 to the pass.
            orderHandleExtrusionList(launcher.workspace, info?.screenId ?: -1, HANDLE_BY_REMOVE, info)
            // Runs after the extrusion pass, so stacks are replaced once layouts have reverted or
            // dropped.
            StackViewHelper.replaceAllStackWithFinalItem(launcher)
        }
    }

    @JvmStatic
    fun onDragWidgetAdd(workspace: OplusWorkspace, pendingInfo: PendingAddItemInfo) {
        // The add pass runs only when a removal was deferred and the new item is a widget; the
        // flag is then cleared so a later add does not repeat the pass.
        if (delayInvokeDragWidgetRemoved
            && isWidget(pendingInfo)
        ) {
            orderHandleExtrusionList(workspace, pendingInfo.screenId, HANDLE_ON_ADD)
            delayInvokeDragWidgetRemoved = false
        }
    }

    @JvmStatic
    fun onFolderResize(workspace: OplusWorkspace, itemInfo: ItemInfo) {
        orderHandleExtrusionList(workspace, itemInfo.screenId, HANDLE_RESIZE)
    }

    fun onAcceptDrop(workspace: OplusWorkspace) {
        // The screen id comes from the current drop target layout.
        orderHandleExtrusionList(workspace, workspace.getIdForScreen(workspace.dropToLayout), HANDLE_ACCEPT_DROP)
    }

    /**
     * Works in three passes over the workspace children. First every inspector's onPerformDone
     * runs. Then each layout's handleExtrusionList result is sorted: 0 queues a revert and 1
     * queues a drop, while other values, or null when no reorder helper exists, leave the layout
     * alone. Only after that do all reverts run and then all drops.
     */
    @JvmStatic
    fun orderHandleExtrusionList(
        workspace: OplusWorkspace, screenId: Int, type: Int, itemInfo: ItemInfo? = null,
    ) {
        val childCount = workspace.childCount
        val revertList = ArrayList<OplusCellLayout>()
        val dropList = ArrayList<OplusCellLayout>()
        for (i in 0 until childCount) {
            (workspace.getChildAt(i) as? OplusCellLayout)
                ?.cardDragReorder?.inspector?.onPerformDone()
        }
        // -1 when there is no drop target layout.
        val dropId = workspace.dropToLayout?.screenId ?: -1
        for (i in 0 until childCount) {
            (workspace.getChildAt(i) as? OplusCellLayout)?.let {
                when (it.cardDragReorder
                    ?.handleExtrusionList(screenId, type, itemInfo, workspace.isDropOnFolder, dropId)
                ) {
                    0 -> revertList += it
                    1 -> dropList += it
                }
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Card", TAG,
                "orderHandleExtrusionList, screenId=$screenId, type=$type, revertList=${revertList.size}," +
                        " dropList=${dropList.size}"
            )
        }
        // Every decision above is taken before any revert or drop runs, so no layout's result
        // reflects another layout's revert.
        revertList.forEach { it.cardDragReorder?.onRevert() }
        dropList.forEach { it.cardDragReorder?.onDrop() }
        // Shared drag state is reset only after all layouts have acted, so onRevert and onDrop
        // still see the values from this drag.
        cardFromScreenId = -1
        lastDragFromAssistant = false
        lastDragToAssistant = false
        for (i in 0 until childCount) {
            (workspace.getChildAt(i) as? OplusCellLayout)?.run {
                // Last pass drops each inspector's dragView reference.
                cardDragReorder?.inspector?.dragView = null
            }
        }
    }

    fun canResizeFolderToBig(view: View?): Boolean {
        // A folder can grow unless it already has a 2x2 grid. Icon items can grow when the flag
        // bit in runtimeStatusFlags is set or they are big. Other ItemInfo tags need to be big,
        // and anything else, including a null view, gives false.
        return when (val tag = view?.tag) {
            is FolderInfo -> !tag.hasGrid2x2()
            is ItemInfoWithIcon -> {
                (tag.runtimeStatusFlags.and(0x40000000) != 0
                        || tag.isBigItems())
            }

            else -> {
                tag is ItemInfo && tag.isBigItems()
            }
        }
    }

    @JvmStatic
    fun isNearestDropLocationOccupied(
        dragTargetLayout: CellLayout, pixelX: Int, pixelY: Int, spanX: Int, spanY: Int, dragView: View?,
        result: IntArray, tmp: Boolean
    ): Boolean {
        // findNearestArea writes the chosen cell into result as well as returning it, so the
        // caller gets the target cell back.
        val cellCoordinate = dragTargetLayout.findNearestArea(pixelX, pixelY, spanX, spanY, result)
        val cellX = cellCoordinate[0]
        val cellY = cellCoordinate[1]
        val layout = dragTargetLayout.shortcutsAndWidgets
        // Temporary cell coordinates are compared only when the caller asks for them and the
        // layout's inspector reports a neighbor; otherwise committed cells are used.
        val onExtrusionList = tmp &&
                (dragTargetLayout as? OplusCellLayout)?.cardDragReorder?.inspector?.hasNeighbor == true
        // Fills the layout's shared intersectingViews list as a side effect, leaving out the drag
        // view; callers can read that list afterwards.
        getViewsIntersectingRegion(
            layout,
            cellX,
            cellY,
            spanX,
            spanY,
            dragView,
            null,
            dragTargetLayout.intersectingViews,
            onExtrusionList
        )
        val intersectingViews = dragTargetLayout.intersectingViews
        val occupied = !intersectingViews.isEmpty()
        return occupied
    }

    /** Item types 99 and 5 are handled as widgets. */
    private fun isWidget(itemInfo: ItemInfo?): Boolean {
        return (itemInfo != null && itemInfo.itemType == 99)
                || (itemInfo != null && itemInfo.itemType == 5)
    }

    @JvmStatic
    fun isBigItems(view: View?): Boolean = view.isBigItems()

    /**
     * Big-item test for views, delegated to the squeeze helper; used by the static isBigItems
     * wrapper.
     */
    @JvmName("isBigItemView")
    fun View?.isBigItems(): Boolean {
        return CommonUtils.isBigItemFroSqueeze(this)
    }

    /**
     * Pending widgets and shortcut containers always count as big, whatever the squeeze helper
     * reports.
     */
    @JvmStatic
    fun ItemInfo.isBigItems(): Boolean {
        return if (this is PendingAddWidgetInfo || this is ShortcutContainerInfo) {
            true
        } else CommonUtils.isBigItemFroSqueeze(this)
    }

    @JvmStatic
    fun clearResetNestedMap() {
        mLastAutoFillCellLayouts.clear()
    }

    /**
     * Picks how long to wait before reordering from the drag speed since the previous reorder.
     * Distance is the larger of the x and y moves in pixels, and velocity is px/ms. Example: 300
     * px in 200 ms gives 1.5 px/ms, so 400 − (0.5 × 200) = 300 ms.
     */
    @JvmStatic
    fun reorderAlarmTime(
        dragView: View?, workspace: OplusWorkspace, cellLayout: CellLayout,
        dragCenter: FloatArray, isCanCreateOrAddStack: Boolean
    ): Long {
        // Icons always wait the full 400 ms.
        if (dragView is BubbleTextView) return CARD_REORDER_MAX_TIMEOUT
        // Layouts without a reorder inspector get the shortest wait.
        val cellLayoutNonNull = cellLayout as? OplusCellLayout ?: return CARD_REORDER_MIN_TIMEOUT
        val inspector = cellLayoutNonNull.cardDragReorder?.inspector ?: return CARD_REORDER_MIN_TIMEOUT
        val curTime = System.currentTimeMillis()
        val distance = Math.max(
            abs(dragCenter[0] - inspector.preReorderPixel[0]),
            abs(dragCenter[1] - inspector.preReorderPixel[1])
        )
        val duration = curTime - inspector.preReorderTime
        // A zero duration gives velocity 0, which falls in the slow branch below.
        val velocity = if (duration != 0L) distance / duration else 0f
        val isScrolling = workspace.springLoadedDragController.isAlarmPending
        // Cases are tried in order: stack creation, then workspace scrolling, then a missing drag
        // view, then speed. With no earlier reorder (time 0) the wait is 100 ms.
        val alarmTime = when {
            isCanCreateOrAddStack -> STACK_CREATE_MAX_TIMEOUT
            isScrolling -> {
                CARD_REORDER_MAX_TIMEOUT
            }
            dragView == null -> CARD_REORDER_MAX_TIMEOUT
            inspector.preReorderTime != 0L -> {
                // Less than 50 ms since the last reorder or a speed up to 1 px/ms waits the
                // maximum. A speed of exactly 1 matches this first branch, and anything above 2.5
                // px/ms gets the minimum.
                if (duration < 50L || 0 <= velocity && velocity <= 1f) {
                    CARD_REORDER_MAX_TIMEOUT
                } else if (1 <= velocity && velocity <= 2.5) {
                    CARD_REORDER_MAX_TIMEOUT - ((velocity - 1) * 200.0).toLong()
                } else {
                    CARD_REORDER_MIN_TIMEOUT
                }
            }
            else -> CARD_REORDER_MIN_TIMEOUT
        }
        if (LogUtilsConfig.DEBUG_DRAG || LogUtils.isLoggableVerbose()) {
            val info = "reorderAlarmTime(), isWorkspaceScrolling=$isScrolling, " +
                    "isCanCreateOrAddStack=$isCanCreateOrAddStack, curTime=$curTime, " +
                    "preTime=${inspector.preReorderTime}, duration=$duration, " +
                    "prePixel=${Arrays.toString(inspector.preReorderPixel)}, " +
                    "curPixel=${Arrays.toString(dragCenter)}, distance=${distance}, " +
                    "velocity=${velocity}, alarmTime=$alarmTime"
            if (LogUtilsConfig.DEBUG_DRAG) {
                LogUtils.d(TAG, info)
            } else {
                LogUtils.v(TAG, info)
            }
        }
        return alarmTime
    }

    /**
     * Frees the grid cells a view holds in mOccupied. Null or detached views are ignored.
     */
    @JvmStatic
    fun markCellsAsUnoccupiedForView(cellLayout: OplusCellLayout, view: View?) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "markCellsAsUnoccupiedForView view:$view, caller:${Debug.getCallers(7)}", true)
        }
        if (view == null || view.parent == null) return
        // A widget being dragged is wrapped in an OplusDragView, so its cells come from the drag
        // view's stored content layout params. They are freed only when that content came from
        // this layout's container.
        if ((view is LauncherAppWidgetHostView || view is WrapWidgetViewContainer) && view.parent is OplusDragView) {
            val dragView = view.parent as OplusDragView
            if (dragView.contentViewParent != cellLayout.shortcutsAndWidgets) return
            val lp = dragView.contentViewLayoutParams as? CellLayoutLayoutParams
            if (lp != null) {
                cellLayout.mOccupied.markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false)
            } else {
                LogUtils.e(TAG, "dragView.contentViewLayoutParams not CellLayoutLayoutParams, "
                        + "contentViewLayoutParams:${dragView.contentViewLayoutParams}")
            }
        } else if (view.parent === cellLayout.shortcutsAndWidgets) {
            val lp = view.layoutParams as? CellLayoutLayoutParams
            if (lp != null) {
                // The cells are freed only if the view found at the item's cell is this view, so
                // cells now held by another view stay marked.
                val originalView = cellLayout.shortcutsAndWidgets.getChildAt(lp.cellX, lp.cellY)
                if (view != originalView) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i("Card", TAG, "markCellsAsUnoccupiedForView(), view != originalView return")
                    }
                    return
                }
                cellLayout.mOccupied.markCells(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false)
            } else {
                LogUtils.e(TAG, "view.layoutParams not CellLayoutLayoutParams, layoutParams:${view.layoutParams}")
            }
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "parent is not shortcutsAndWidgets, parent:${view.parent}")
            }
        }
    }

    @JvmStatic
    fun onDragCardToAssistant(launcher: Launcher, workspace: OplusWorkspace) {
        LogUtils.d("Card", TAG, "onDragCardToAssistant(), isDragCardByScroll=$isDragCardByScroll")
    }

    /**
     * Packs items toward the first vacant cell using each item's anotherCellX/anotherCellY
     * position. The result is the list of items whose position changed, possibly empty. It is null
     * when layout switching on rotation is unsupported, the layout is null, or no empty cell
     * remains after skipping passCell.
     */
    @JvmStatic
    fun stepMoveItemsToEmptyCellWhenAnotherScreen(
        cellLayout: OplusCellLayout?, passCell: IntArray?,
        isReverse: Boolean,
    ): List<ItemInfo>? {
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "stepMoveItemsToEmptyCellWhenAnotherScreen, " +
                        "isSupportSwitchLayoutWhenRotation = false")
            }
            return null
        }
        if (cellLayout == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "stepMoveItemsToEmptyCellWhenAnotherScreen, cellLayout == null")
            }
            return null
        }
        val countY = cellLayout.countY
        val countX = cellLayout.countX
        // Cell indices in this method multiply the row by countY, matching the countY-first
        // dimensions given to this grid.
        val occupied = GridOccupancy(countY, countX)
        val views: ArrayList<View> = ArrayList()
        val container = cellLayout.shortcutsAndWidgets
        if (container != null) {
            for (i in 0 until container.childCount) {
                val child = container.getChildAt(i) ?: throw IndexOutOfBoundsException()
                val info: ItemInfo? = child.tag as? ItemInfo
                if (info != null) {
                    views.add(child)
                    occupied.markCells(info, true, true)
                }
            }
        }

        val innerComparator = LauncherLayoutUtils.AnotherCellXYPositionComparator()
        // Views without an ItemInfo sort first; the rest follow the layout comparator.
        views.sortWith { a, b ->
            val ai = a.tag as? ItemInfo
            val bi = b.tag as? ItemInfo
            if (ai == null && bi == null) return@sortWith 0
            if (ai == null) return@sortWith -1
            if (bi == null) return@sortWith 1
            innerComparator.compare(ai, bi)
        }
        val changeItems = ArrayList<ItemInfo>()
        var startCell = intArrayOf(-1, -1)
        if (isReverse) {
            // Reverse mode searches for the vacant 1x1 cell from the end of the grid instead of
            // the start.
            occupied.findVacantCellReverse(startCell, 1, 1)
        } else {
            occupied.findVacantCell(startCell, 1, 1)
        }
        var startCellIdx = startCell[0] + startCell[1] * countY

        var passCellIdx = -1
        if (passCell != null) {
            passCellIdx = passCell[0] + passCell[1] * countY
            // The pass cell may not be the target, so the cursor steps past it and searches again
            // from there.
            if (startCellIdx == passCellIdx) {
                cellLayout.updateCellToNextPos(startCell, isReverse, true)
                startCell = cellLayout.findFirstEmptyCellWithStart(startCell[0], startCell[1], occupied, true)
                startCellIdx = startCell[0] + startCell[1] * countY
                if (startCellIdx < 0) return null
            }
        }
        val emptyCellX = startCell[0]
        val emptyCellY = startCell[1]
        // Keeps only items after the empty cell in reading order, or before it when reversed.
        // Example, non-reverse with the empty cell at (2,1): an item at (3,1) or (0,2) is kept,
        // while one at (2,1) or (4,0) is dropped.
        views.removeAll { child ->
            val info = child.tag as? ItemInfo ?: return@removeAll true
            val x = info.anotherCellX
            val y = info.anotherCellY
            val isInvalidVice = if (isReverse) {
                !(y <= emptyCellY && (y != emptyCellY || x < emptyCellX))
            } else {
                !(y >= emptyCellY && (y != emptyCellY || x > emptyCellX))
            }
            isInvalidVice
        }
        val curLocation = intArrayOf(startCell[0], startCell[1])
        // With no vacant cell found, nothing moves and an empty list is returned.
        if (curLocation[0] < 0 || curLocation[1] < 0) {
            return changeItems
        }
        for (child in views) {
            // Each item restarts its search from the original empty cell, so a freed cell earlier
            // in the order can be reused.
            startCell[0] = curLocation[0]
            startCell[1] = curLocation[1]
            val info = child.tag as? ItemInfo ?: continue
            // The item's own cells are freed first so it can stay where it is if that is the first
            // fit.
            occupied.markCells(info, false, true)
            // Advances while the cursor is inside the grid and the span does not fit, or while it
            // sits on the pass cell. Leaving the grid in the search direction ends the whole
            // method with the changes made so far.
            while (safetyCheckGridOccupancy(
                    startCell,
                    occupied,
                    info.spanX,
                    info.spanY
                ) ||
                startCellIdx == passCellIdx
            ) {
                cellLayout.updateCellToNextPos(
                    startCell,
                    isReverse,
                    true
                )
                if (isReverse) {
                    if (startCell[1] >= countX) return changeItems
                } else {
                    if (startCell[1] < 0) return changeItems
                }
                startCellIdx = startCell[0] + startCell[1] * countY
            }
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "stepMoveItemsToEmptyCellWhenAnotherScreen(), " +
                            "child=${info.title}\uff0c" + " from=, [" +
                            "${info.cellX}, ${info.cellY}], " +
                            "to=${Arrays.toString(startCell)}"
                )
            }
            // Only a real position change is written and reported, so unchanged items stay out of
            // the result.
            if (info.anotherCellX != startCell[0] || info.anotherCellY != startCell[1]) {
                info.setAnotherCellXY(startCell[0], startCell[1])
                changeItems.add(info)
            }
            // The new cells are marked before the next item searches, so items never overlap.
            occupied.markCells(info, true, true)
        }
        return changeItems
    }

    /**
     * Moves views one by one to the first cell where each fits, starting from emptyCell each time
     * and never stopping on passIndex. emptyCell is overwritten and holds the last search position
     * on return. Without animation, layout params change at once; with animation, targets are
     * gathered first and then sprung into place with per-view delays.
     */
    @JvmStatic
    fun stepMoveItemsToEmptyCell(
        launcher: com.android.launcher.Launcher?, cellLayout: OplusCellLayout, emptyCell: IntArray, emptyIndex: Int,
        passIndex: Int, views: List<View>, withAnim: Boolean, isReverse: Boolean,
    ) {
        val countX = cellLayout.countX
        val countY = cellLayout.countY
        // Works on a copy so mOccupied stays unchanged until the results are written back.
        val occupied = GridOccupancy(countX, countY)
        cellLayout.mOccupied.copyTo(occupied)
        val curCell = intArrayOf(emptyCell[0], emptyCell[1])
        var occupiedSolution: ArrayMap<View, CellAndSpan>? = null
        if (withAnim) occupiedSolution = ArrayMap<View, CellAndSpan>()
        var curIdx = emptyIndex
        val autoFillItemConfiguration = ItemConfiguration()
        for (child in views) {
            emptyCell[0] = curCell[0]
            emptyCell[1] = curCell[1]
            val info = child.tag as? ItemInfo ?: continue
            occupied.markCells(info, false)
            while (safetyCheckGridOccupancy(emptyCell, occupied, info.spanX, info.spanY) ||
                curIdx == passIndex
            ) {
                cellLayout.updateCellToNextPos(emptyCell, isReverse, false)
                if (isReverse) {
                    // Running off the grid returns at once: later views stay put and the copied
                    // occupancy is not written back.
                    if (emptyCell[1] >= countY) return
                } else {
                    if (emptyCell[1] < 0) return
                }
                curIdx = emptyCell[0] + emptyCell[1] * countX
            }
            val childInfo = child.tag as? ItemInfo ?: continue
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            occupiedSolution?.set(child, CellAndSpan(emptyCell[0], emptyCell[1], childInfo.spanX, childInfo.spanY))
            if (!withAnim) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(
                        TAG,
                        "stepMoveItemsToEmptyCell(), " +
                                "child=${childInfo.title}\uff0c" + " from=, [" +
                                "${childInfo.cellX}, ${childInfo.cellY}], " +
                                "to=${Arrays.toString(emptyCell)}"
                    )
                }
                // Locks the view to the grid at its new cell and turns off temporary coordinates
                // so the layout uses cellX/cellY.
                lp.isLockedToGrid = true
                lp.cellX = emptyCell[0]
                lp.cellY = emptyCell[1]
                lp.setUseTmpCoords(false)
                cellLayout.shortcutsAndWidgets.setupLp(child)
                child.requestLayout()

                recordOldItemConfiguration(launcher, child, childInfo, autoFillItemConfiguration)
            }
            occupied.markCells(emptyCell[0], emptyCell[1], info.spanX, info.spanY, true)
        }
        if (withAnim) {
            // The grid is rebuilt from the live occupancy, because the first pass's markings were
            // only for planning.
            cellLayout.mOccupied.copyTo(occupied)
            // occupiedSolution is always non-null here because withAnim created it.
            val delay = ReorderAnimationDelayLogic.generateReorderResponseMap(occupiedSolution!!, null)
            for (child in views) {
                val solution = occupiedSolution[child] ?: continue
                val childInfo = child.tag as? ItemInfo ?: continue
                val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
                val replyV = delay?.get(child) ?: 0f
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(
                        TAG,
                        "stepMoveItemsToEmptyCell(), " +
                                "child=${childInfo.title}\uff0c" + " from=, [" +
                                "${childInfo.cellX}, ${childInfo.cellY}], " +
                                "to=[${solution.cellX}, ${solution.cellY}] , delay=$replyV"
                    )
                }
                // Frees the view's recorded cells before marking its target, keeping the grid in
                // step as each view moves.
                occupied.markCells(childInfo, false)
                lp.setUseTmpCoords(false)
                val oldCellX = childInfo.cellX
                val oldCellY = childInfo.cellY
                cellLayout.animateChildToPositionBySpring(
                    child,
                    solution.cellX, solution.cellY, 0f, replyV,
                    true, true, false,
                    null
                )
                // The item's stored cellX/cellY are put back to their values before the animation
                // call, so this method leaves the stored position unchanged.
                childInfo.setCellXY(oldCellX, oldCellY)

                occupied.markCells(solution.cellX, solution.cellY, childInfo.spanX, childInfo.spanY, true)
                // Copied after each view, so mOccupied follows the animation one item at a time.
                occupied.copyTo(cellLayout.mOccupied)

                recordOldItemConfiguration(launcher, child, childInfo, autoFillItemConfiguration)
            }
        } else {
            occupied.copyTo(cellLayout.mOccupied)
        }

        // Keeps this screen's auto-fill record only in compact arrangement during a batch drag; it
        // replaces any earlier record for the screen.
        if (LayoutUtilsManager.isCompactArrangement() && launcher?.batchDragViewManager?.isDragging() == true) {
            mLastAutoFillCellLayouts[cellLayout.screenId] =
                autoFillItemConfiguration
        }
        // Leaves the temporary grid equal to the committed one for the next reorder.
        cellLayout.mOccupied.copyTo(cellLayout.mTmpOccupied)
    }

    /**
     * Rebuilds an occupancy grid from a solution and animates every listed child to its cell.
     * Hotseats in center mode write mOccupied; other layouts write mTmpOccupied. The drag view,
     * children not in the solution and in-grid children on the extrusion list are skipped, so
     * their cells stay unmarked. When commitDragView is set, the drag view's cells are marked
     * last.
     */
    @JvmStatic
    fun animateItemsToSolution(
        cellLayout: OplusCellLayout, solution: ItemConfiguration, dragView: View?,
        commitDragView: Boolean
    ) {
        val childCount = cellLayout.shortcutsAndWidgets.childCount
        val occupied = if (OplusHotseat.needHotseatShowCenterMode(cellLayout)) {
            cellLayout.mOccupied
        } else {
            cellLayout.mTmpOccupied
        }
        occupied.clear()
        val delay = ReorderAnimationDelayLogic.getReorderResponse(solution, dragView)
        val launcher = CommonUtils.getLauncher()
        for (i in 0 until childCount) {
            val child = cellLayout.shortcutsAndWidgets.getChildAt(i)
            if (child === dragView) continue
            val info = child.tag as ItemInfo
            val cellX = info.cellX
            val cellY = info.cellY
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "animateItemsToSolution(), " +
                            "child=${child.getViewMsg()}, to ${solution.map[child]}"
                )
            }
            // Children whose cell lies outside the grid are still animated even when they are on
            // the extrusion list.
            val cellXYIsInvalidVice = cellX < 0 || cellX >= cellLayout.countX || cellY < 0 || cellY >= cellLayout.countY
            if (!cellXYIsInvalidVice && cellLayout.cardDragReorder.isInExtrusionList(child)) {
                continue
            }
            val c = solution.map[child]
            if (c == null) {
                continue
            }
            val replyV = delay?.get(child) ?: 0f
            // Views the batch drag does not need to animate just get their temporary cell set to
            // their current cell and a fresh layout.
            if (launcher != null && launcher.noNeedAnimateToTopLeft(child, c.cellX, c.cellY)) {
                val lp = child.layoutParams as? CellLayoutLayoutParams
                lp?.let {
                    it.isLockedToGrid = true
                    it.setTmpCellXY(it.cellX, it.cellY)
                    cellLayout.shortcutsAndWidgets.setupLp(child)
                    child.requestLayout()
                }
                if(LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "animateItemsToSolution, batch dragging and view is gone, no need animation")
                }
            } else {
                cellLayout.animateChildToPositionBySpring(
                    child,
                    c.cellX, c.cellY, 0f, replyV,
                    false, false, false,
                    null
                )
            }
            if (LogUtilsConfig.DEBUG_ICON_REORDER) {
                occupied.markCellsWithTitle(c, true, (child.tag as ItemInfo).title?.toString())
            } else {
                occupied.markCells(c, true)
            }
        }
        if (commitDragView) {
            // In compact arrangement, on a commit, for layouts of container type 0, the drag view
            // moves to the first vacant cell that fits its span if that cell comes earlier in row
            // order. Example: countX 4, solution at (3,1) is index 7 and a vacant (1,0) is index
            // 1, so the view moves to (1,0).
            if (LayoutUtilsManager.isCompactArrangement()
                && cellLayout.cardDragReorder.inspector.isCommit
                && (cellLayout.isBelongToContainerType(0))
            ) {
                val startCell = intArrayOf(-1, -1)
                occupied.findVacantCell(startCell, solution.spanX, solution.spanY)
                if (startCell[0] != -1 && startCell[1] != -1) {
                    val startCellIdx = cellLayout.countX * solution.cellY + solution.cellX
                    val nextCellIdx = cellLayout.countX * startCell[1] + startCell[0]
                    if (startCellIdx > nextCellIdx) {
                        if(LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "animateItemsToSolution,update dragView CellXY:" +
                                    "[${solution.cellX},${solution.cellY}]-->${Arrays.toString(startCell)} for CompactArrangement")
                        }
                        val replyV: Float? = delay?.get(dragView)
                        cellLayout.animateChildToPosition(
                            dragView, startCell[0], startCell[1],
                            FILLIN_ANIMATION_DURATION, replyV?.toInt() ?: 0, false, false
                        )
                        // The solution is updated so the marking below uses the cell the drag view
                        // moves to.
                        solution.cellX = startCell[0]
                        solution.cellY = startCell[1]
                    }
                }
            }
            if (LogUtilsConfig.DEBUG_ICON_REORDER && (dragView?.tag is ItemInfo)) {
                occupied.markCellsWithTitle(
                    solution, true, (dragView?.tag as ItemInfo).title?.toString()
                )
            } else {
                occupied.markCells(solution, true)
            }
        }
    }

    /**
     * True only when the grid exists, the start cell is inside it and the span does not fit there.
     * A start outside the grid gives false, so search loops stop rather than keep skipping.
     */
    private fun safetyCheckGridOccupancy(
        startCell: IntArray, occupied: GridOccupancy?, spanX: Int, spanY: Int,
    ): Boolean {
        return occupied != null && startCell[0] >= 0 && startCell[1] >= 0
                && startCell[0] < occupied.countX && startCell[1] < occupied.countY
                && !occupied.isAvailable(startCell[0], startCell[1], spanX, spanY)
    }

    /**
     * Fills intersectingViews with children whose cell rectangles overlap the region, in cell
     * units. Rectangles are half-open, so a child at (3,1) span 1x1, i.e. (3,1,4,2), only touches
     * region (1,1,3,3) and is left out. When boundingRect is given, it grows to cover every hit.
     */
    private fun getViewsIntersectingRegion(
        shortcutAndWidget: ShortcutAndWidgetContainer, cellX: Int, cellY: Int,
        spanX: Int, spanY: Int, dragView: View?, boundingRect: Rect?,
        intersectingViews: ArrayList<View>, onExtrusionList: Boolean,
    ) {
        boundingRect?.set(cellX, cellY, cellX + spanX, cellY + spanY)
        intersectingViews.clear()
        val r0 = Rect(cellX, cellY, cellX + spanX, cellY + spanY)
        val r1 = Rect()
        val count = shortcutAndWidget.childCount
        for (i in 0 until count) {
            val child = shortcutAndWidget.getChildAt(i)
            if (child == dragView || child == null) continue
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            // Temporary coordinates are used on the extrusion path because there they hold the
            // positions after reordering.
            val x = if (onExtrusionList) {
                lp.tmpCellX
            } else {
                lp.cellX
            }
            val y = if (onExtrusionList) {
                lp.tmpCellY
            } else {
                lp.cellY
            }
            // Indexed assignment on Rect calls set(left, top, right, bottom).
            r1[x, y, x + lp.cellHSpan] = y + lp.cellVSpan
            if (Rect.intersects(r0, r1)) {
                intersectingViews.add(child)
                boundingRect?.union(r1)
            }
        }
    }

    /**
     * Only in compact arrangement during a batch drag does it add the item's cell and span, as
     * stored in its ItemInfo, to the given configuration under the view.
     */
    private fun recordOldItemConfiguration(
        launcher: com.android.launcher.Launcher?, draggingView: View, dragInfo: ItemInfo,
        recordOldItemConfiguration: ItemConfiguration,
    ) {
        if (LayoutUtilsManager.isCompactArrangement() && launcher?.batchDragViewManager?.isDragging() == true) {
            val cellAndSpan = CellAndSpan()
            cellAndSpan.setCellAndSpan(
                dragInfo.cellX, dragInfo.cellY, dragInfo.spanX, dragInfo.spanY
            )
            recordOldItemConfiguration.add(draggingView, cellAndSpan)
        }
    }
}
