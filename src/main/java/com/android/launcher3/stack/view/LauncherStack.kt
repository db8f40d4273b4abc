/*
 * Opens and closes the expanded view of a stack that sits on the workspace as a StackGroupView. It
 * borrows almost everything it shows from that bound group view: the background, indicator, item
 * size, name, outer radius and item info. animateOpen and animateClosed compute where the group
 * view sits relative to the drag layer's centre and pass that offset and scale to the edit view's
 * animation. While the stack is open, swaps, removals and drags out of it go to the model writer
 * and the stack cache manager. On close the items go back to the group view, or the last remaining
 * item replaces the stack.
 */
package com.android.launcher3.stack.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DropTarget
import com.android.launcher3.LauncherState
import com.android.launcher3.celllayout.CellInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.StackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.edit.LauncherStackEditView
import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.android.launcher3.stack.view.edit.StackEditView

/**
 * The stack of launcher items (apps and widgets) opened from a [StackGroupView] on the workspace:
 * its items, name, indicator and place are read from the group view it is bound to
 * ([setGroupView]), and a [LauncherStackEditView] shows the items while it is open.
 */
class LauncherStack(context: Context) : Stack(context) {

    /**
     * Null until setGroupView is called; until then every getter that reads it gives null or a
     * default.
     */
    private var mStackGroupView: StackGroupView? = null

    init {
        // Called from init because a view built by this constructor gets no inflation callback of
        // its own.
        onFinishInflate()
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
    }

    /** Binds the stack to the group view it opens from. */
    fun setGroupView(groupView: StackGroupView) {
        mStackGroupView = groupView
    }

    override fun createStackEditView(context: Context): StackEditView = LauncherStackEditView(context)

    override fun getBgView(): View? = mStackGroupView?.bgView

    override fun getIndicatorView(): View? = mStackGroupView?.indicatorView

    /**
     * Items take the size of the group view's recycler view as last measured, which is 0 before
     * the first measure; without a group view they fill the parent.
     */
    override fun getItemLayoutParams(): ViewGroup.LayoutParams = FrameLayout.LayoutParams(
        mStackGroupView?.recyclerView?.measuredWidth ?: ViewGroup.LayoutParams.MATCH_PARENT,
        mStackGroupView?.recyclerView?.measuredHeight ?: ViewGroup.LayoutParams.MATCH_PARENT
    )

    override fun getMItemInfo(): ItemInfo? = mStackGroupView?.mInfo

    override fun getOuterRadius(): Float? = mStackGroupView?.getStackViewConfig()?.outerRadius

    override fun getRecyclerView(): View? = mStackGroupView?.recyclerView

    override fun getStackName(): BubbleTextView? = mStackGroupView?.stackName

    override fun getWeight(): Float? = null

    override fun isAnimatingClosed() = mIsAnimatingClosed

    /**
     * Judged by the first item only: a stack whose first item is a widget counts whatever else it
     * holds, and an empty stack does not.
     */
    override fun isWidgetOrBreeno(): Boolean = info?.contents?.firstOrNull() is LauncherAppWidgetInfo

    override fun resetPullDown() {
    }

    override fun onOpenAnimEnd(currentItemView: View?) {
    }

    override fun onSetCurOpenStackGroupView() {
        // Both calls receive null when no group view is bound.
        setCurOpenStackGroupView(mStackGroupView)
        setStackGroupFullPeriod(mStackGroupView)
    }

    /** The name of the stack's item changed: the stack takes it for its name. */
    override fun onTitleChanged(item: ItemInfo, needAnim: Boolean) {
        // The stack info's title and the visible name both change; needAnim is not read.
        info?.title = item.title
        mStackGroupView?.stackName?.text = item.title
    }

    override fun onTransferViewsToStackEditView() {
        // The launcher is cast to the subclass, and null is passed when it is not one.
        StackCacheManager.transferViewsToStackEditView(
            mStackGroupView, mStackEditView, launcher as? com.android.launcher.Launcher, itemLayoutParams
        )
        // The group view is told only after its views have moved into the edit view.
        mStackGroupView?.onOpenStackEditView()
    }

    override fun setupStackGroupView(open: Boolean) {
        // Hides the group view while the stack is open and shows it again when the stack closes.
        StackGroupView.showOrHideStackGroupView(mStackGroupView, !open)
    }

    /** The group view's place on the drag layer, against the middle of the edit view, and its scale. */
    override fun getAnchorViewInfo(isOpen: Boolean): Pair<FloatArray, Float> {
        val toValues = FloatArray(2)
        val dragLayer = launcher?.dragLayer
        val anchor = mStackGroupView?.recyclerView
        // Without a drag layer or a group view, the offset is (0, 0) at scale 1, so the animation
        // runs from the centre.
        if (dragLayer == null || anchor == null) {
            return toValues to 1f
        }
        val rect = Rect()
        // The anchor's bounds are computed in drag-layer coordinates, and the scale they carry is
        // returned along with them.
        val scale = dragLayer.getDescendantRectRelativeToSelf(anchor, rect)
        if (isOpen) {
            // Only on opening does the edit view take the stack type and the valid position.
            info?.let { mStackEditView?.setStackType(it.stackType) }
            mStackEditView?.setValidPosition(mStackValidPosition)
        }
        // This is the offset of the anchor's centre from the drag layer's centre. For example, a
        // drag layer 1080 wide with the anchor centred at x 300 gives an offset of 300 - 540 =
        // -240.
        toValues[0] = rect.exactCenterX() - dragLayer.width / 2f
        toValues[1] = rect.exactCenterY() - dragLayer.height / 2f
        return toValues to scale
    }

    override fun animateOpen() {
        // A stack of one item never opens, nor one that is open already
        if (mIsOpen || (info?.contentsSize ?: 0) <= 1) {
            return
        }
        beforeAnimateOpen()
        val (toValues, scale) = getAnchorViewInfo(isOpen = true)
        val state = launcher?.stateManager?.state
        // When the stack reopens during a close animation, the edit view keeps its state and
        // current item instead of being reset.
        if (!mIsAnimatingClosed) {
            mStackEditView?.onLauncherStateChanged(state, false)
            // Starts at the item the group view showed, or at position 0 when there is no info.
            mStackEditView?.setCurrentPosition(info?.currentPosition ?: 0)
        }
        val animationSet = StackEditAnimationSet()
        val listeners = ArrayList<StackEditAnimationSet.Listener>()
        // onAnimateOpen fills the animation set and listeners that the open animation and
        // afterAnimteOpen then use.
        onAnimateOpen(null, animationSet, listeners)
        mStackEditView?.playOpenOrCloseAnim(true, mIsAnimatingClosed, toValues, scale, listeners,
            mPopupViewInfo, null) {
            updateDeleteIconIfNeed(state, ShowOrHideDeleteReason.STACK_OPEN)
            // The background the edit view's layout (made as it measured) gives the stack: an item
            // carried in it moves against it
            mStackEditView?.run {
                // The x passed is the anchor offset plus half the edit view's width, and the
                // returned rect is shifted so that its top-left corner is at (0, 0).
                setBackgroundRect(mStackEditLayout.getBackgroundRectF(toValues[0] + width / 2f, null).second
                    .apply { offset(-left, -top) })
            }
        }
        afterAnimteOpen(mStackEditView?.getCurrentItemView(), animationSet)
    }

    override fun openStackEditView(openStackType: OpenStackType?, isToggleState: Boolean) {
        // Registers this stack for drag events before it opens.
        mDragController?.addDragListener(this)
        this.openStackType = openStackType
        // Opened from the group view's pop-up: the pop-up closes, and the group view it lifted
        // goes back to its cell, where the stack opens from
        if (openStackType == OpenStackType.CLICK_SHORTCUT_ITEM) {
            closeOpenViews(mActivityContext, false, TYPE_ACTION_POPUP)
        }
        animateOpen()
    }

    override fun animateClosed() {
        beforeAnimateClosed(launcher?.workspace)
        // The same anchor computation as on opening, but without touching the edit view's type or
        // position.
        val (toValues, scale) = getAnchorViewInfo(isOpen = false)
        val listeners = ArrayList<StackEditAnimationSet.Listener>()
        onAnimateClosed(launcher?.workspace, scale, listeners)
        mStackEditView?.playOpenOrCloseAnim(false, false, toValues, scale, listeners, mPopupViewInfo, null, null)
        // The animation starts before the next draw, which nothing else asks for here
        mStackEditView?.requestLayout()
    }

    /** The items go back to the group view; with one item left, that item takes the stack's cell. */
    override fun closeComplete(wasAnimated: Boolean) {
        val group = mStackGroupView
        // During a drag the items stay bound to the edit view.
        if (!mDragInProgress) {
            mStackEditView?.unbindItems()
        }
        super.closeComplete(wasAnimated)
        // The group view hears of the close only after the base class has finished closing.
        group?.onCloseStackEditView()
        // With 0 or 1 item left, the stack is replaced by its final item and marked destroyed;
        // with 2 or more, the group view refreshes its items.
        if ((info?.contentsSize ?: 0) <= 1) {
            replaceFolderWithFinalItem(true, true)
        } else {
            group?.onItemsChanged(false)
        }
    }

    /** The delete icons of the open stack's items show in edit mode (the toggle bar) only. */
    override fun updateDeleteIconIfNeed(state: LauncherState?, updateReason: ShowOrHideDeleteReason) {
        // Nothing happens while the stack is closed.
        if (isOpen()) {
            mStackEditView?.onLauncherStateChanged(state, true)
            // show is true only in the toggle-bar state, and every container view receives the
            // same value.
            val show = StackUtils.ToggleBar.isToggleBarState(state)
            mStackEditView?.getAllContainerViews()?.forEach { it.applySwitchState(show, true) }
        }
    }

    /** Two items of the open stack swapped places: they swap ranks, and their rows follow. */
    override fun onSwap(positionA: Int, positionB: Int, targetItem: ItemInfo, sourceItem: ItemInfo, animate: Boolean) {
        // The swap reads the source's old rank before the also block overwrites it, so ranks 2 and
        // 5 become 5 and 2. positionA, positionB and animate are not read.
        targetItem.rank = sourceItem.rank.also { sourceItem.rank = targetItem.rank }
        // Without a stack info the method returns before writing anything, and only the in-memory
        // ranks stay swapped.
        mLauncherDelegate?.modelWriter?.moveItemsInDatabase(arrayListOf(targetItem, sourceItem), info?.id ?: return, 0)
    }

    /**
     * The item carried in the open stack left it: it leaves the stack (its row stays, for the drop
     * to move), the workspace takes its view as the drag's cell, and the stack closes.
     */
    override fun onDragOutOfStack(d: DropTarget.DragObject) {
        // Only a LauncherStackEditView can hand out its dragging view, so any other edit view
        // makes this a no-op, and so does having no dragging view.
        val editView = mStackEditView as? LauncherStackEditView ?: return
        editView.onDragExit(true)
        val (item, view) = editView.removeDraggingView() ?: return
        // The item leaves the stack info and its view leaves the cache before the view is detached
        // from its parent for the workspace to take.
        info?.remove(item, false, false)
        StackCacheManager.removeItemViewCache(view, item, mStackGroupView?.stackCacheManager, false, false, false)
        (view?.parent as? ViewGroup)?.removeView(view)
        // The workspace treats this view and item as the dragged cell until onDropCompleted clears
        // it.
        launcher?.workspace?.mDragInfo = CellInfo(view, item)
        // The items left go back to the group view when the stack has closed
        clearDragInfo()
        close(true)
    }

    /** The drop is over: the view the stack handed out is the workspace's drag cell no more. */
    override fun onDropCompleted(target: View?, d: DropTarget.DragObject, success: Boolean) {
        super.onDropCompleted(target, d, success)
        // Cleared after the base class has handled the drop, whether the drop succeeded or not.
        launcher?.workspace?.mDragInfo = null
    }

    /** Items taken out of the stack (their delete icon) leave the database. */
    override fun onRemove(removedItem: List<ItemInfo>) {
        // Only the database is written here; the reason string labels the deletion.
        mLauncherDelegate?.modelWriter?.deleteItemsFromDatabase(removedItem, "removed from stack")
    }

    /**
     * Replaces the stack by its last item once at most one item is left: the group view leaves
     * the workspace and the item's view takes its cell. [destroyed] marks the stack destroyed
     * afterwards; [closingEdit] tells that the edit view is being closed (the caller closes it).
     */
    fun replaceFolderWithFinalItem(destroyed: Boolean, closingEdit: Boolean) {
        val group = mStackGroupView
        val stackInfo = group?.tag as? StackInfo
        // Without a bound group view or a StackInfo tag nothing is replaced, but the destroyed
        // flag below is still set.
        if (group != null && stackInfo != null) {
            // The count is taken before removeLast, so a stack of one reports 1 even though its
            // info is then empty.
            val count = stackInfo.contentsSize
            // The last item leaves the stack first, so the stack's row goes without it
            val finalItem = stackInfo.removeLast()?.let { item ->
                group.stackCacheManager.getCachedItemView(item)?.also {
                    StackCacheManager.removeItemViewCache(it, item, group.stackCacheManager, false, false, false)
                }
            }
            // closingEdit is only used in the reason string passed to the delegate.
            mLauncherDelegate?.replaceStackWithFinalItemImpl(
                launcher, group, stackInfo, count, finalItem, false,
                "replaceFolderWithFinalItem closingEdit=$closingEdit"
            )
        }
        if (destroyed) {
            mDestroyed = true
        }
    }

    /** [replaceFolderWithFinalItem] for a stack that is going away. */
    fun replaceFolderWithFinalItemToDestroyed() {
        replaceFolderWithFinalItem(true, false)
    }
}
