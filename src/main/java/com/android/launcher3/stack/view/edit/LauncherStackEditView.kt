/*
 * Turns touches on a stack being edited in the launcher into card drags, removals and close
 * requests, using spring animations. A long press builds a StackEditLongClickHelper. On a card,
 * that helper fills mDragState and sets mEditState to DRAGGING. onDragStart then hides the drag
 * view and springs the card into its dragging look. onDragOver swaps cards or auto-scrolls.
 * onDragExit plays the exit animations and clears mDragState once they finish. removeDraggingView
 * pulls the dragged item out of the proxy for the caller. The inner touch helper follows a tap on
 * a card's delete icon from down to up and drops it if scrolling starts.
 */
package com.android.launcher3.stack.view.edit

import android.content.Context
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringMaskAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringScale
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringShadowAlpha
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.mode.IGroupListener
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.statistics.StackGroupStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.quickstep.utils.TracePrintUtil.Type
import kotlin.math.abs
import kotlin.math.sign

/**
 * Launcher side stack edit view: handles long click to drag, drag start/over/exit and delete icon taps.
 */
class LauncherStackEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : StackEditView(context, attrs, defStyle) {

    /**
     * The launcher subclass of the touch helper, so delete-icon taps are followed alongside the
     * normal touch handling.
     */
    override val mTouchEventHelper: TouchEventHelper = LauncherStackTouchEventHelper()

    companion object {
        private const val TAG = "STACK-LauncherStackEditView"

        private const val DRAG_EXIT_PHASE2_ANIM_UPDATE_LAYERS_FACTOR = 1.0f
    }

    override fun createContainerInstance(): StackEditContainerView {
        return LauncherStackEditContainerView(context)
    }

    init {
        // Items whose view tag is not an ItemInfo are ignored. Otherwise the info is removed while
        // SuppressStackInfoChanges is open, so the group view, as IGroupListener, gets no change
        // callbacks during the removal. The cached view is then dropped from the group view's
        // cache manager.
        setOnChildRemoveEvent { item ->
            if (item == null) {
                return@setOnChildRemoveEvent
            }
            val itemView = item.view.itemView
            val itemInfo = itemView?.tag
            if (itemInfo is ItemInfo) {
                // Suppress stack info change notifications while removing the item.
                StackInfo.Companion.SuppressStackInfoChanges(
                    mStack?.info,
                    *listOfNotNull(mStack?.groupView as? IGroupListener).toTypedArray()
                ).use {
                    mStack?.info?.remove(itemInfo, false, true)
                }
                StackCacheManager.removeItemViewCache(
                    item.view, (mStack?.groupView as? StackGroupView)?.stackCacheManager
                )
            }
        }

        // The info swap is called with the arguments reversed (to, from). mStack.onSwap is told in
        // the original order, and only when both returned entries are non-null.
        setOnChildSwapEvent { from, to ->
            mStack?.info?.swap(to, from, false, false)?.let {
                val first = it.first
                val second = it.second
                if (first != null && second != null) {
                    mStack?.onSwap(from, to, first, second, false)
                }
            }
        }
    }

    override fun initLongClickHelper(
        event: MotionEvent,
        downMotionX: Float,
        downMotionY: Float
    ): StackEditLongClickHelper? {
        fun isLongClickAllowed(): Boolean {
            // Long press is allowed when mIsOpen is true or mIsAnimatingClosed is exactly false.
            // For example, an open stack passes, and a closed stack that is still animating closed
            // fails. A null mStack also fails, since both null checks come out true.
            val allowed = !(mStack?.mIsOpen != true && mStack?.mIsAnimatingClosed != false)
            if (!allowed) {
                LogUtils.i(TAG, "initLongClickHelper: Stack is not open or closing, return")
            }
            return allowed
        }

        // The check is passed to the helper as ::isLongClickAllowed, so it can be run again when
        // the long press fires, not only on the down event.
        if (!isLongClickAllowed()) return null
        // Two lookups at the same point: mClickedItemView is kept for the up handlers, which
        // scroll to it and close the stack, while itemView drives the drag.
        mClickedItemView = findView(downMotionX, downMotionY, true)
        val itemView: StackEditContainerView? = findView(downMotionX, downMotionY)
        val itemId = mProxy.indexOfProxyChild(itemView)
        val itemInfo = mProxy.getItemAt(itemId)
        // With no card or no item info under the press, the helper gets no view, and the long
        // press hands the stack to the toggle bar and records statistics instead. It stops early
        // when there is no launcher or when the launcher is in split screen. Either way the down
        // event is fed to the new helper at once.
        return if (itemView == null || itemInfo == null) {
            StackEditLongClickHelper(
                null, null, null, false, mAnimationHelper, ::isLongClickAllowed
            ) {
                val launcher = CommonUtils.getLauncher()
                if (launcher == null) {
                    return@StackEditLongClickHelper
                }
                if (mStack != null) {
                    if (launcher.isInSplitScreenMode()) {
                        LogUtils.d(TAG, "onLongClick, is minimized.")
                        return@StackEditLongClickHelper
                    }
                    ToggleBarUtils.handleToToggleBarForStack(
                        launcher,
                        mStack!!
                    )
                    StackGroupStatisticsManager.statsOpenStackEdit(Stack.OpenStackType.LONG_CLICK.description)
                }
            }
        } else {
            // The scale before the drag is captured now. The helper receives it as its fixed scale
            // only while no animation set is running, and gets null otherwise.
            val fixedScaleX = itemView.scaleX
            StackEditLongClickHelper(
                itemView,
                if (mAnimationHelper.isAnimSetRunning()) null else fixedScaleX,
                null,
                true,
                mAnimationHelper,
                ::isLongClickAllowed
            ) {
                // Dragging starts only from the normal state or INTERCEPT_FROM_FLING; in any other
                // edit state the long press does nothing.
                val shouldStartDrag = mEditState.isNormal() ||
                        mEditState == EditState.INTERCEPT_FROM_FLING

                if (shouldStartDrag) {
                    // Running sets are cancelled before the total offset is refreshed and the drag
                    // state is built, so old animations don't move the card while it is dragged.
                    mAnimationHelper.cancelAndClearSets(1)
                    mProxy.onUpdateTotalOffset(
                        isStack = mLayoutState == LayoutState.STACK
                    )
                    mEditState = EditState.DRAGGING
                    // The last float is half the background height. For example, a rect from top
                    // 100 to bottom 900 gives 400. The accelerate bounds are stored as absolute
                    // values, and the down Y is stored twice, as two starting values.
                    mDragState = DragState(
                        itemId,
                        itemInfo,
                        null,
                        fixedScaleX,
                        mStackEditLayout.mDraggingScale,
                        downMotionX,
                        downMotionY,
                        downMotionY,
                        itemView.translationX,
                        itemView.translationY,
                        0f,
                        0f,
                        0f + abs(mStackEditLayout.accelerateStartTranslationY),
                        0f + abs(mStackEditLayout.accelerateEndTranslationY),
                        (mBackgroundRect.bottom - mBackgroundRect.top) / 2f,
                        false,
                        false,
                        false,
                        false,
                        false
                    )
                    // The stack is notified only after the drag state exists, then touch tracking
                    // and hardware layers are turned on; onDragExit turns both off.
                    mStack?.onLongClick(itemView)
                    mIsOnTouchEvent = true
                    enableHardwareLayerForCachesIfNeeded(true)
                }
            }
        }.apply {
            // 特别需要按下就响应
            onTouchEvent(event)
        }
    }

    /**
     * One step per move event: a swap wins, otherwise bottom auto-scroll is tried, and the top is
     * checked only if the bottom did not scroll.
     */
    override fun onDragOver(x: Float, y: Float) {
        if (mTouchEventHelper.dragAndSwapViews(x, y)) {
            return
        }
        if (mTouchEventHelper.autoScrollIfNeededAtBottom(y)) {
            return
        }
        mTouchEventHelper.autoScrollIfNeededAtTop(y)
    }

    /**
     * Each widget card in the proxy switches its background for the toggle-bar state; other
     * children are left as they are.
     */
    override fun onLauncherStateChanged(state: LauncherState?) {
        val isToggleBarState = StackUtils.ToggleBar.isToggleBarState(state)
        for (i in 0 until mProxy.childCount) {
            val view = mProxy.getProxyChildAt(i)?.itemView
            if (view is CustomLauncherAppWidgetHostView) {
                view.applySwitchStateForBackground(isToggleBarState, 0, true)
            }
        }
    }

    override fun onDragExit(isExitStack: Boolean) {
        // Returns early only for a non-null stack that is closed; with a null mStack the exit
        // still runs.
        if (mStack?.isOpen() == false) {
            LogUtils.i(TAG, "mStack?.isOpen = false, return.")
            return
        }

        mIsOnTouchEvent = false
        enableHardwareLayerForCachesIfNeeded(false)

        val itemView = mDragState?.view
        val contentView = mDragState?.view?.itemView

        // Gives the dragged widget back the background for the current toggle-bar state, undoing
        // the false forced in onDragStart.
        val isToggleBarState = StackUtils.ToggleBar.isToggleBarState()
        (contentView as? CustomLauncherAppWidgetHostView)?.applySwitchStateForBackground(isToggleBarState, 0, true)

        // Running animation sets, spring scrolling and auto-scrolling are stopped before the new
        // layout is computed.
        mAnimationHelper.cancelAndClearSets(0, Type.STACK_CLOSE)
        mSpringScroller.abortAnimation()
        mSpringAutoScroller.stop()

        if (mLayoutState == LayoutState.STACK) {
            mTouchEventHelper.fixDraggingView()
        }

        // The total offset is recomputed and the view redrawn before touch state is reset and the
        // exit animations are built.
        mProxy.onUpdateTotalOffset(false, mLayoutState == LayoutState.STACK)
        invalidate()

        mTouchEventHelper.resetTouchState()

        if (!isExitStack && mLayoutState == LayoutState.STACK) {
            // Example: with mRevisionAbsoluteLayer 2 and centerLayerViewIndex 5, a layer of 3
            // scrolls to 5 + 3 - 1 = 7. A layer of -3 scrolls to 5 - 3 + 1 = 3. A layer of 2 or
            // less does not scroll.
            val draggingLayer = mProxy.getLayer(mProxy.indexOfProxyChild(itemView))
            // Scroll toward the dragged card when its layer is beyond the revision range
            if (abs(draggingLayer) > mStackEditLayout.mRevisionAbsoluteLayer) {
                scrollToPosition(mProxy.centerLayerViewIndex + draggingLayer - draggingLayer.sign)
            }
        }

        mDraggingExitAnimationSet = StackEditAnimationSet()
        // Phase-two layout animations are built for every child. Only the dragged card in STACK
        // layout gets a progress callback, so mDragState can be cleared as soon as that card
        // settles, before the whole set ends.
        val secondAnimationSet = mProxy.getOnLayoutChildrenAnimList(
            StackEditAnimationHelper.StackSpringType.DRAG_EXIT_PHASE2,
            StackEditAnimationHelper.StackSpringType.DRAGGING_END_MASK_ALPHA,
            null, !Stack.isTabletInPortrait(), false
        ) { itemViewBound, _ ->
            if (itemViewBound == itemView && mLayoutState == LayoutState.STACK) {
                // Clears the drag state once the dragged card's animation completes
                val onProgress: (Float) -> Unit = { progress ->
                    if (progress >= 1f) {
                        mDragState = null
                        mProxy.onUpdateTotalOffset(false, true)
                    }
                }
                onProgress
            } else {
                null
            }
        }

        mAnimationHelper.onDestroy()
        // The dragged card's shadow fades to zero as part of the same exit set.
        if (itemView != null) {
            mDraggingExitAnimationSet?.play(
                itemView.getSpringShadowAlpha(itemView.mShadowAlpha, 0f,
                    StackEditAnimationHelper.StackSpringType.DRAGGING_END_MASK_ALPHA
                )
            )
        }
        mDraggingExitAnimationSet?.playTogether(secondAnimationSet.filterNotNull())
        // A cancel is routed to the end handler, so cleanup always happens: the drag state is
        // cleared, offsets are recomputed, a final layout is run and the set reference is
        // released.
        mDraggingExitAnimationSet?.addListener(
            object : StackEditAnimationSet.Listener {
                override fun onAnimationCancel(set: StackEditAnimationSet, finishArg: Int) {
                    onAnimationEnd(set)
                }

                override fun onAnimationEnd(set: StackEditAnimationSet) {
                    mDragState = null
                    mProxy.onUpdateTotalOffset(false, mLayoutState == LayoutState.STACK)
                    onLayoutChildren(
                        StackEditAnimationHelper.StackSpringType.DRAG_EXIT_PHASE2,
                        StackEditAnimationHelper.StackSpringType.DRAGGING_END_MASK_ALPHA
                    )
                    mDraggingExitAnimationSet = null
                }
            }
        )
        mDraggingExitAnimationSet?.let {
            mAnimationHelper.playSet(it, Type.STACK_DRAGGING_FINISH)
        }
        // Pairs with playDragDstViewAnim(true) in onDragStart.
        playDragDstViewAnim(false)
    }

    override fun onDragStart(dragView: View?) {
        mIsOnTouchEvent = true
        enableHardwareLayerForCachesIfNeeded(true)
        // Nothing happens without a drag view. Without mDragState, which is filled by the long
        // press, an empty animation set is still played.
        dragView?.also {
            val dragAnimType = StackEditAnimationHelper.StackSpringType.DRAG_START
            val animationSet = StackEditAnimationSet()
            // 取消可能存在的longPress动画（如有）
            mTouchEventHelper.cancelLongPressEffect()
            mProxy.updateDrawingCenterLayerViewIndexInFlatState()

            val animations = ArrayList<StackEditAnimationWrapper>()
            mDragState?.also { dragState ->
                dragState.dragView = dragView
                if (LogUtilsConfig.DEBUG_STACK) {
                    LogUtils.d(
                        TAG,
                        "onDragStart dragView.alpha:${dragView.alpha}," +
                                "dragView:$dragView,content:${(dragView as? OplusDragView)?.contentView}"
                    )
                }
                (dragView as? OplusDragView)?.also {
                    // Widget content is returned through reattachToPreviousParent;
                    // removeDraggingView calls reattachToDragView to undo this.
                    if (it.contentView is LauncherAppWidgetHostView) {
                        it.reattachToPreviousParent()
                    }
                }

                (dragState.view.itemView as? CustomLauncherAppWidgetHostView)?.applySwitchStateForBackground(false, 0, true)
                // The drag view is made invisible, and the card inside the stack shows the drag
                // through its own spring animations instead.
                dragView.alpha = 0f

                val itemView = dragState.view
                // Three springs: scale to the dragging scale, plus shadow and mask alpha to the
                // layout values for layer 0 at offset 0.
                animations.add(
                    itemView.getSpringScale(itemView.scaleX, dragState.draggingScale, dragAnimType
                    )
                )
                animations.add(
                    itemView.getSpringShadowAlpha(itemView.mShadowAlpha,
                        mStackEditLayout.getShadowAlpha(0, 0f), dragAnimType
                    )
                )
                animations.add(
                    itemView.getSpringMaskAlpha(itemView.mMaskAlpha,
                        mStackEditLayout.getMaskAlpha(0, 0f), dragAnimType
                    )
                )

                val translationY = dragState.view.translationY
                val indexOfChild = mProxy.indexOfProxyChild(dragState.view)
                val layer: Int = mProxy.getLayer(indexOfChild)
                // In STACK layout the flat-state offset is derived from the card's layer, index
                // and current translationY; in other layouts the computed offset is kept
                // unchanged.
                mProxy.onUpdateTotalOffset(
                    false, false
                ) { totalOffset ->
                    if (mLayoutState == LayoutState.STACK) {
                        mStackEditLayout.getTotalOffsetInFlatState(
                            layer, indexOfChild, translationY
                        )
                    } else {
                        totalOffset
                    }
                }
                mAnimationHelper.onDestroy()

                // Children are laid out in flat state with the DRAG_START spring type, before the
                // springs above are played.
                mProxy.onLayoutChildrenInFlatState(dragAnimType, null, !Stack.isTabletInPortrait())
                invalidate()
            }
            animationSet.playTogether(animations)
            mAnimationHelper.playSet(animationSet, Type.STACK_DRAG_START)
            playDragDstViewAnim(true)
        }
    }

    /**
     * Returns the dragged item's info with its view, or null when there is no drag state or no
     * info can be found. The drag view is made fully opaque again in every case where a drag state
     * exists.
     */
    fun removeDraggingView(): Pair<ItemInfo, View?>? {
        if (mDragState == null) {
            LogUtils.e(TAG, "on drag exit, removeDraggingView failed, mDragState is null!")
            return null
        }
        mDragState?.also {
            val dragView = it.dragView
            var itemContainerView: View? = it.view
            dragView?.alpha = 1.0f

            val contentView = (it.dragView as? OplusDragView)?.let { dragView ->
                val contentView = dragView.contentView
                if (contentView is LauncherAppWidgetHostView) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(
                            TAG,
                            "removeDraggingView dragContentView:$contentView, its.parent:${contentView.parent}"
                        )
                    }
                    // The content is moved back into the drag view only while it still hangs under
                    // the card container rather than under the drag view.
                    if (contentView.parent != dragView && contentView.parent == it.view) {
                        dragView.reattachToDragView()
                    }
                    return@let contentView
                }
                null
            }
            if (contentView != null) {
                itemContainerView = contentView
            }

            // Item info comes from the widget content when there is one, otherwise from the card
            // container.
            val itemInfo = itemContainerView?.let { view -> CommonUtils.getItemInfo(view) }
            if (itemInfo != null) {
                // Take the dragged item out of the proxy, preferring its real item view
                val itemViewBound = mProxy.removeItemAt(mProxy.indexOfItem(itemInfo))
                val realContainerView = itemViewBound?.view?.itemView
                itemContainerView = realContainerView ?: itemContainerView
                // For a card view, the drag view keeps hold of its original view, if that is a
                // View, and the card updates its drag content.
                if (itemContainerView is LauncherCardView) {
                    (dragView as? OplusDragView)?.also {
                        val originView = it.mOriginView
                        it.holdOriginalView(if (originView is View) originView else null)
                    }
                    itemContainerView.updateDragContent(true)
                }
                // The proxy entry has already been removed by index here; removeItem also removes
                // its view and recomputes the offset.
                removeItem(itemViewBound)
                return itemInfo to itemContainerView
            }
            LogUtils.e(
                TAG,
                "on drag exit, removeDraggingView failed, itemInfo is null! " +
                        "itemContainerView:$itemContainerView, itemView:${it.view.itemView}"
            )
        }
        return null
    }

    /**
     * Null is ignored. Springs on both the content view and its container are cleared before the
     * container is removed from this view and the proxy, then the stack offset is recomputed.
     */
    private fun removeItem(remove: StackItem?) {
        if (remove == null) {
            return
        }

        // 删除操作，提前结束动画
        val containerView: View? = remove.view.itemView
        if (containerView != null) {
            mAnimationHelper.clearViewSpringAnim(containerView)
        }
        // 容器View也要结束动画
        mAnimationHelper.clearViewSpringAnim(remove.view)
        removeView(remove.view)
        mProxy.removeItem(remove)
        // 重新计算Stack的总偏移
        mProxy.onUpdateTotalOffset(isStack = true)

        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(TAG, "removeItem: id:${remove.itemInfo.id}, itemInfo:${remove.view.tag}")
        }
    }

    inner class LauncherStackTouchEventHelper : TouchEventHelper() {

        /**
         * Set on a down event only in toggle-bar state when the touch hits a delete icon. Cleared
         * when scrolling starts or after the up event. While it is non-null, an up event deletes
         * the card instead of closing the stack.
         */
        private var mDelIconTouchedItemView: StackEditContainerView? = null

        override fun onActionDown(event: MotionEvent) {
            super.onActionDown(event)
            onTouchDelIconActionDown(event)
        }

        /**
         * A tap on a card scrolls to that card, stores its index in mOnClickToClosePosition and
         * closes. A tap elsewhere just closes.
         */
        override fun onActionUpAtNormalOrInterceptFromFling() {
            if (mDelIconTouchedItemView != null) {
                onTouchDelIconActionUp()
            } else {
                mClickedItemView?.also {
                    val index: Int = mProxy.indexOfProxyChild(it)
                    scrollToPosition(index)
                    mOnClickToClosePosition = index
                    mStack?.close(true)
                } ?: // don't cancel close operation if click on card, and simulate the click is handled.
                mStack?.close(true)
            }
        }

        /**
         * In scrolling phase one, the stack closes only when no card was under the press.
         */
        override fun onActionUpAtScrollingXPhase1() {
            if (mDelIconTouchedItemView != null) {
                onTouchDelIconActionUp()
            } else if (mClickedItemView == null) {
                // don't cancel close operation if click on card, and simulate the click is handled.
                mStack?.close(true)
            }
        }

        override fun onScrollingStart(
            diffX: Int,
            diffY: Int,
            motionX: Float,
            motionY: Float
        ) {
            super.onScrollingStart(diffX, diffY, motionX, motionY)
            onTouchDelIconActionMove()
        }

        fun onTouchDelIconActionDown(event: MotionEvent) {
            if (StackUtils.ToggleBar.isToggleBarState()) {
                mDelIconTouchedItemView = findDelContainer(event)
            }
        }

        fun onTouchDelIconActionMove() {
            if (mDelIconTouchedItemView != null) {
                LogUtils.i(TAG, "[DeleteIconClick] onTouchDelIconActionMove, click cancel!")
                mDelIconTouchedItemView = null
            }
        }

        fun onTouchDelIconActionUp() {
            // When the launcher is locked, the check shows a toast and the method returns without
            // deleting anything.
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(
                    CommonUtils.getLauncher()
                )
            ) {
                return
            }
            LogUtils.i(TAG, "[DeleteIconClick] Delete icon is clicked !")

            // A tag that is not an ItemInfo reaches onRemoveWithAnim as null.
            val itemInfo = mDelIconTouchedItemView?.tag as? ItemInfo
            onRemoveWithAnim(itemInfo)
            StackGroupStatisticsManager.statsRemoveCard(
                StackGroupStatisticsManager.RemoveCardWayType.CLICK_DEL_ICON.description
            )
            mDelIconTouchedItemView = null
        }

        private fun findDelContainer(event: MotionEvent): StackEditContainerView? {
            // Scans from the first to the last layer view index inclusive and returns the first
            // container whose delete-icon rect holds the touch, or null.
            for (position in mProxy.firstLayerViewIndex..mProxy.lastLayerViewIndex) {
                mProxy.getLayer(position)
                val containerView = mProxy.getProxyChildAt(position)
                if (containerView?.isTouchInDeleteIconRect(event) == true) {
                    LogUtils.i(
                        TAG,
                        "[DeleteIconClick] Touch delete icon for container at index: ${mProxy.indexOfProxyChild(
                            containerView
                        )} "
                    )
                    return containerView
                }
            }
            return null
        }
    }
}
