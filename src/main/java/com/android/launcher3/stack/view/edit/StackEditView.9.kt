package com.android.launcher3.stack.view.edit

import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewGroup
import com.android.launcher.batchdrag.AngleInterpolationUtils
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.math.abs

open class StackEditView(
    context: Context
) : ViewGroup(context) {

    companion object {

        private const val TAG = "STACK-StackEditView"


        // For determining auto-scrolling in drag
        private const val MIN_SCROLLING_SPEED = 5.0f
        private const val MAX_SCROLLING_SPEED = 30.0f
    }

    enum class StackType {
        TYPE_NONE,
        TYPE_2X1,
        TYPE_2X2,
        TYPE_4X2,
        TYPE_4X4
    }

    private var mStackType = StackType.TYPE_NONE

    enum class EditState {
        NORMAL,
        SCROLLING_X,
        SCROLLING_X_PHASE1,
        SCROLLING_Y,
        DRAGGING,
        INTERCEPT_FROM_FLING;

        val isNormal: Boolean
            get() = this == NORMAL

        val isDragging: Boolean
            get() = this == DRAGGING

        val isScrolling: Boolean
            get() = this == SCROLLING_X || this == SCROLLING_Y
    }

    enum class LayoutState {
        STACK,
        FLAT
    }

    val mProxy: Proxy = Proxy()

    var mLayoutState = LayoutState.STACK

    private var mScrollXView: StackEditContainerView? = null

    // Touch helper
    open inner class TouchEventHelper {
        private val mTouchSlop = viewConfiguration.scaledTouchSlop
        private val mMaximumVelocity = viewConfiguration.scaledMaximumFlingVelocity
        private var mVelocityTracker: VelocityTracker? = null
        private var mLastMotionX = 0f
        private var mLastMotionY = 0f
        private var mDownMotionX = 0f
        private var mDownMotionY = 0f
        private var mLastTotalOffset = 0f
        private var mDownTotalOffset = 0f
        private var mLongClickHelper: StackEditLongClickHelper? = null
        private var mActivePointerId = 0

        /**
         * This method handles the move event of motion event.
         *
         * @param event Event
         * @param pointerIndex Index of the pointer.
         */
        private fun onActionMove(event: MotionEvent, pointerIndex: Int) {
            val state = mEditState

            when (state) {
                // These states have not committed to a direction yet, so movement is used to
                // decide whether a scroll begins.
                EditState.NORMAL,
                EditState.INTERCEPT_FROM_FLING,
                EditState.SCROLLING_X_PHASE1 -> determineScrollingStart(event)
                EditState.SCROLLING_Y -> onScrollingY(event, pointerIndex)

                EditState.SCROLLING_X -> onScrollingX(event, pointerIndex)
                else -> {}
            }
        }

        /**
         * This method handles the up event of motion event.
         *
         * @param event Event
         * @param pointerIndex Index of the pointer.
         */
        private fun onActionUp(event: MotionEvent, pointerIndex: Int) {
            val state = mEditState

            var boResetLayout = true
            when (state) {
                // A drag ends elsewhere; only the layout reset below applies.
                EditState.DRAGGING -> {
                }

                EditState.NORMAL,
                EditState.INTERCEPT_FROM_FLING -> onActionUpAtNormalOrInterceptFromFling()

                EditState.SCROLLING_Y -> boResetLayout = onScrollingYFinished()
                // Phase 1 was not a full horizontal scroll, so the layout is not reset here; the
                // long-click helper is re-enabled first so it sees the up event.
                EditState.SCROLLING_X_PHASE1 -> {
                    boResetLayout = false
                    if (mLongClickHelper != null) {
                        mLongClickHelper!!.enable()
                    }

                    if (mLongClickHelper != null) {
                        mLongClickHelper!!.onTouchEvent(event)
                    }
                    onActionUpAtScrollingXPhase1()
                }

                EditState.SCROLLING_X -> {
                    if (mLongClickHelper != null) {
                        mLongClickHelper!!.enable()
                    }

                    mLongClickHelper?.onTouchEvent(event)

                    // Velocity is in pixels per second, capped at the system maximum fling
                    // velocity; it is 0 when no tracker exists.
                    val velocityX = mVelocityTracker?.run {
                        computeCurrentVelocity(1000, mMaximumVelocity.toFloat())

                        getXVelocity(mActivePointerId)
                    } ?: 0f
                    mLastMotionX = event.getX(pointerIndex)
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(
                            TAG, "onScrollingXFinished: X velocity = " +
                                    "$velocityX, motionX = $mLastMotionX"
                        )
                    }

                    // The container decides whether the layout should reset; with no container the
                    // layout resets.
                    boResetLayout = mScrollXView?.onScrollingXFinished(
                        mLastMotionX, velocityX
                    ) ?: true
                }
            }

            if (boResetLayout) {
                resetLayout()
            }
        }

        /**
         *
         * The method executes scrolling horizontally.
         *
         * @param event motion event
         * @param pointerIndex Index of the pointer.
         */
        private fun onScrollingX(
            event: MotionEvent, pointerIndex: Int
        ) {
            // Without a laid-out width there is nothing to scroll against.
            if (width == 0) {
                return
            }

            mLastMotionX = event.getX(pointerIndex)

            // Set target's TX
            val targetTX = mLastMotionX

            // Once horizontal scrolling is confirmed, parents are told not to steal the gesture.
            mScrollXView?.withScrollXState { requestDisallowInterceptTouchEvent(true) }
            mScrollXView?.onScrollingX(targetTX) { view, transX -> onScrollingXSqueeze(view, transX) }
        }

        /**
         * For edit mode, when dragging horizontally, emulate the stretching and compression
         * effects of springs on the surrounding widget cards after moving them.
         */
        private fun onScrollingXSqueeze(
            srcView: StackEditContainerView,
            targetTX: Float,
            restore: Boolean = false
        ) {
            // The squeeze effect applies neither to the 2x1 type nor to the Breeno container.
            if (mStackType == StackType.TYPE_2X1 || srcView is BreenoStackEditContainerView) {
                // 不适用于2x1
                return
            }

            val proxy = mProxy
            val helper = mAnimationHelper
            // The damping curve saturates at half the valid width.
            val maxMoveDistance = mValidSize[0] / 2.0f
            val dampingCurveFactor = calculateDampingCurveResult(
                1.0f,
                maxMoveDistance,
                targetTX
            )
            val springType = StackEditAnimationHelper.StackSpringType.SQUEEZE
            val maxSpringSwayRate: Float
            when (mLayoutState) {
                // Leftward drags (negative TX) sway twice as far as rightward ones; both layouts
                // currently use the same rates.
                LayoutState.STACK -> maxSpringSwayRate = if (targetTX < 0) 0.2f else 0.1f

                LayoutState.FLAT -> maxSpringSwayRate = if (targetTX < 0) 0.2f else 0.1f
            }
            val srcIndex = proxy.indexOfProxyChild(srcView)
            val srcLayer = proxy.getLayer(srcIndex)
            var scale = 1.0f
            for (index in proxy.firstLayerViewIndex..proxy.lastLayerViewIndex) {
                val indexLayer = proxy.getLayer(index)
                val currentView = proxy.getProxyChildAt(index)
                // Only views on layers above the source view react to the squeeze.
                if (indexLayer > srcLayer) {
                    // With restore set, each affected view springs back to its normal translation
                    // instead of being squeezed.
                    if (restore) {
                        if (currentView != null) {
                            helper.animateSpringTranslationYTo(
                                currentView,
                                mLayoutState.getTranslationYInNormalState(
                                    indexLayer,
                                    proxy.progress
                                ),
                                springType
                            )
                        }
                    } else {
                        if (currentView != null) {
                            val currentOffsetY = AngleInterpolationUtils.getSqueezedTranslationY(
                                dampingCurveFactor,
                                maxSpringSwayRate,
                                scale,
                                mLayoutState.getTranslationYInNormalState(
                                    indexLayer,
                                    proxy.progress
                                )
                            )
                            helper.animateSpringTranslationYTo(
                                currentView, currentOffsetY, springType
                            )
                        }
                        if (mLayoutState == LayoutState.STACK) {
                            // In the stacked layout each further layer moves half as much as the
                            // one before it (1, 0.5, 0.25, ...).
                            scale *= 0.5f
                        }
                    }
                }
            }
        }

        /**
         * The method executes scrolling vertically.
         *
         * @param event motion event
         * @param pointerIndex Index of the pointer.
         */
        private fun onScrollingY(event: MotionEvent, pointerIndex: Int) {
            var f = event.getY(pointerIndex)
            val dy = f - mDownMotionY
            mLastMotionY = f
            // Compute the new absolute motion position and set it as the current motion.
            f = mDownTotalOffset + dy
            mLastTotalOffset = f
            // With no movement the scroll bars are only refreshed, and no spring scroll is issued.
            if (dy == 0f) {
                awakenScrollBars()
            } else {
                mSpringScroller.scrollSpring(f)
            }
        }

        private fun onSecondaryPointerUp(event: MotionEvent) {
            val pointerIndex = event.actionIndex
            val pointerId = event.getPointerId(pointerIndex)
            if (pointerId == mActivePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                val newPointerIndex = if (pointerIndex == 0) 1 else 0
                mDownMotionX = event.getX(newPointerIndex)
                mDownMotionY = event.getY(newPointerIndex)
                // The new pointer's down position is rebased onto the current offset, so vertical
                // scrolling continues without a jump.
                mDownTotalOffset = mLastTotalOffset
                mLastMotionX = mDownMotionX
                mLastMotionY = mDownMotionY
                mActivePointerId = event.getPointerId(newPointerIndex)
                // Velocity gathered from the old pointer would skew the fling, so it is discarded.
                if (mVelocityTracker != null) {
                    mVelocityTracker!!.clear()
                }
            }
        }

        /**
         * The tracker is recycled, so it must be nulled out to avoid reusing a recycled instance.
         */
        private fun releaseVelocityTracker() {
            if (mVelocityTracker != null) {
                mVelocityTracker!!.clear()
                mVelocityTracker!!.recycle()
                mVelocityTracker = null
            }
        }

        internal fun resetLayout() {
            resetTouchState()
            mProxy.onUpdateTotalOffset(false, mLayoutState == LayoutState.STACK)
            // The spring type is chosen from the state as it stands after resetTouchState, so a
            // surviving SCROLLING_X state gets the delete-fill spring and every other state gets
            // the bounce spring.
            val springType =
                if (mEditState == EditState.SCROLLING_X) StackEditAnimationHelper.StackSpringType.DELETE_FILL else StackEditAnimationHelper.StackSpringType.BOUNCE
            onLayoutChildren(springType)
        }

        private fun setLongClickHelper(ev: MotionEvent) {
            // The long-click helper sees events only outside dragging, so a long press cannot
            // start during a drag.
            if (mEditState.isNormal || mEditState.isScrolling) {
                if (mLongClickHelper != null) {
                    mLongClickHelper!!.onTouchEvent(ev)
                }
            }
        }

        /**
         * The trace begun here must be ended by the up/cancel counterpart; hardware layers are
         * kept only for the duration of the touch.
         */
        private fun setTraceTypeOnActionDown() {
            TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.STACK_SCROLLING)
            mAnimationHelper.setViewSpringAnimTraceType(null)
            enableHardwareLayerForCachesIfNeeded(true)
            mIsOnTouchEvent = true
        }

        private fun setTraceTypeOnActionUpOrCancel() {
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.STACK_SCROLLING)
            mAnimationHelper.setViewSpringAnimTraceType(null)
            enableHardwareLayerForCachesIfNeeded(false)
            mIsOnTouchEvent = false
        }

        /**
         * Swaps the dragged view into srcIndex after first stepping it through any slots in
         * between; dragState.index then tracks the dragged view's new slot.
         */
        private fun swapViews(srcIndex: Int, dragState: DragState) {
            swapViewsBetweenIfNeeded(srcIndex, dragState)
            val srcView = mProxy.getProxyChildAt(srcIndex)
            val draggedView = dragState.view
            val dstIndex = mProxy.indexOfProxyChild(draggedView)
            // Either index may be -1 if the view is no longer a proxy child; nothing is swapped in
            // that case.
            if (srcView == null || srcIndex == -1 || dstIndex == -1) {
                LogUtils.e(
                    TAG, "swapViews: Failed to swap!" +
                            " srcView: " + srcView +
                            ", srcIndex: " + srcIndex +
                            ", dstIndex: " + dstIndex + "!"
                )
                return
            }

            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "swapViews: srcIndex: $srcIndex, dstIndex: $dstIndex!")
            }
            mProxy.swapTwoView(srcIndex, dstIndex)
            dragState.index = srcIndex
            mProxy.onLayoutChildrenInFlatState()
        }

        private fun swapViewsBetweenIfNeeded(srcIndex: Int, dragState: DragState) {
            // Swaps are done one step at a time: a target more than one slot away first swaps
            // through the neighbour next to it (recursively), so each view moves by a single
            // position and the intermediate views shift in order.
            if (srcIndex - dragState.index > 1) {
                swapViews(srcIndex - 1, dragState)
            } else if (dragState.index - srcIndex > 1) {
                swapViews(srcIndex + 1, dragState)
            }
        }

        /**
         * Handle drag event. The following function does two things:
         * 1. Dragging the view.
         * 2. Sense and swap around two views if needed.
         *
         * @param motionX x-coordinate of dragging event
         * @param motionY y-coordinate of dragging event
         * @return true if swap orders.
         */
        fun dragAndSwapViews(motionX: Float, motionY: Float): Boolean {
            val dragState = mDragState ?: return false
            // Translation is relative to the touch-down point, so the view keeps its grab offset
            // under the finger.
            dragState.view.translationX = dragState.run { downTranslationX + motionX - downX }
            dragState.view.translationY = dragState.run { downTranslationY + motionY - downY }

            // The direction flags and lastY change only after movement beyond the touch slop, so
            // the direction sticks until the pointer clearly reverses.
            if (motionY > dragState.lastY + mTouchSlop) {
                dragState.hasScrolledUp = false
                dragState.hasScrolledDown = true
                dragState.lastY = motionY
            } else if (motionY < dragState.lastY - mTouchSlop) {
                dragState.hasScrolledUp = true
                dragState.hasScrolledDown = false
                dragState.lastY = motionY
            }

            // Depend on the drag direction and the location of the lifted pointer, calculate
            // the target index to exchange which is the index in the list.
            val orderChangedPosition = getSwapTargetInFlat(dragState)
            // A swap happens only when the target lies in the direction of the last movement that
            // exceeded the touch slop, stays within the first and last layer, and no auto-scroll
            // is running; this keeps small jitter from swapping back and forth.
            if (((dragState.hasScrolledUp
                        && orderChangedPosition < dragState.index)
                        || (dragState.hasScrolledDown
                        && orderChangedPosition > dragState.index))
                && orderChangedPosition != -1
                && orderChangedPosition >= mProxy.firstLayerViewIndex
                && orderChangedPosition <= mProxy.lastLayerViewIndex
                && !mSpringAutoScroller.isRunning) {
                swapViews(orderChangedPosition, dragState = dragState)
                // If touch Explore enabled, report the latest position of
                // the widget to the end-user.
                if (AccessibilityManagerCompat.isTouchExplorationEnabled(mContext)) {
                    announceSwapPosition(
                        dragState.view, orderChangedPosition + 1
                    )
                }
                return true
            }

            return false
        }

        // Auto-scrolls while the dragged view is held near the bottom edge.
        fun autoScrollIfNeededAtBottom(motionY: Float): Boolean {
            val dragState = mDragState ?: return false
            // Zero marks "not yet captured", so the first move after the drag starts records the
            // starting pointer translation; a genuine starting translation of exactly zero is
            // re-captured on every call.
            if (dragState.downPointerTranslationY == 0f) {
                dragState.downPointerTranslationY =
                    getDraggingTranslationY(motionY)
            }
            dragState.pointerTranslationY =
                getDraggingTranslationY(motionY)
            if (dragState.pointerTranslationY >= dragState.accelerateStartTranslationY) {
                if (!dragState.isAutoScrollStarted) {
                    mSpringAutoScroller.apply {
                        resetSpeed()
                        start()
                    }
                    dragState.isAutoScrollStarted = true
                    dragState.isAutoScrollingUp = true
                    dragState.isAutoScrollingDown = false
                    // The total offset is refreshed when auto-scroll starts so later layout uses
                    // the current scroll position.
                    mProxy.onUpdateTotalOffset(true, false)
                }
                if (dragState.isAutoScrollStarted) {
                    // Past the end threshold the speed is pinned at the maximum and overscroll is
                    // allowed.
                    if (dragState.pointerTranslationY >= dragState.accelerateEndTranslationY) {
                        mSpringAutoScroller.apply {
                            this.overScroll = true
                            this.speed = -MAX_SCROLLING_SPEED
                        }
                    } else {
                        val speedRatio =
                            (dragState.pointerTranslationY - dragState.accelerateStartTranslationY) / (dragState.accelerateEndTranslationY - dragState.accelerateStartTranslationY)
                        // Linear ramp between the two thresholds: with start 100, end 300 and
                        // pointer 200, ratio 0.5 gives 0.5 * (30 - 5) + 5 = 17.5, applied as -17.5
                        // so content scrolls up. Equal start and end thresholds would divide by
                        // zero, but the branch above catches that case first.
                        val speed = speedRatio * (MAX_SCROLLING_SPEED - MIN_SCROLLING_SPEED) + MIN_SCROLLING_SPEED
                        mSpringAutoScroller.apply {
                            this.overScroll = false
                            this.speed = -speed
                        }
                    }
                    return true
                }
            } else if (dragState.pointerTranslationY < dragState.accelerateStartTranslationY) {
                // Only the bottom-edge routine stops a scroll it started, so leaving this zone
                // does not cancel a scroll begun at the top edge.
                if (mSpringAutoScroller.isRunning && dragState.isAutoScrollingUp) {
                    mSpringAutoScroller.stop()
                    dragState.isAutoScrollStarted = false
                }
            }
            return false
        }

        fun autoScrollIfNeededAtTop(motionY: Float): Boolean {
            val dragState = mDragState ?: return false

            // 检查是否开始翻页
            if (dragState.downPointerTranslationY == 0f) {
                dragState.downPointerTranslationY = getDraggingTranslationY(motionY)
            }
            dragState.pointerTranslationY = getDraggingTranslationY(motionY)
            // The top threshold is the bottom threshold negated, so one pair of accelerate values
            // serves both edges.
            if (dragState.pointerTranslationY <= -dragState.accelerateStartTranslationY) {
                if (!dragState.isAutoScrollStarted) {
                    mSpringAutoScroller.apply {
                        resetSpeed()
                        start()
                    }
                    dragState.isAutoScrollStarted = true
                    dragState.isAutoScrollingUp = false
                    dragState.isAutoScrollingDown = true
                    mProxy.onUpdateTotalOffset(true, false)
                }
                if (dragState.isAutoScrollStarted) {
                    if (dragState.pointerTranslationY <= -dragState.accelerateEndTranslationY) {
                        mSpringAutoScroller.apply {
                            this.overScroll = true
                            this.speed = MAX_SCROLLING_SPEED
                        }
                    } else {
                        val speedRatio =
                            (abs(dragState.pointerTranslationY) - dragState.accelerateStartTranslationY) / (dragState.accelerateEndTranslationY - dragState.accelerateStartTranslationY)
                        val speed = speedRatio * (MAX_SCROLLING_SPEED - MIN_SCROLLING_SPEED) + MIN_SCROLLING_SPEED
                        mSpringAutoScroller.apply {
                            this.overScroll = false
                            this.speed = speed
                        }
                    }
                    return true
                }
            } else if (dragState.pointerTranslationY > -dragState.accelerateStartTranslationY) {
                // Only stops a scroll begun by the top-edge routine.
                if (mSpringAutoScroller.isRunning && dragState.isAutoScrollingDown) {
                    mSpringAutoScroller.stop()
                    dragState.isAutoScrollStarted = false
                }
            }
            return false
        }

        /**
         * Swaps the dragged view with the current swap target while auto-scrolling.
         */
        fun dragAndSwapViewsDuringAutoScrolling() {
            val dragState = mDragState ?: return

            val swappedPosition = getSwapTargetInFlat(dragState)
            // No swap while an animation set is running, so a swap during auto-scrolling never
            // starts on top of the previous swap animation.
            if (mAnimationHelper.isAnimSetRunning || swappedPosition == -1) {
                return
            }

            swapViews(swappedPosition, dragState = dragState)
            // If touch Explore enabled, report the latest position of the widget to the end-user.
            if (AccessibilityManagerCompat.isTouchExplorationEnabled(mContext)) {
                announceSwapPosition(dragState.view, swappedPosition + 1)
            }
        }

        fun disableLongClickHelper() {
            cancelLongPressEffect()
            mLongClickHelper?.cancelLongClickEvent()
            mLongClickHelper?.disable()
        }

        fun cancelLongPressEffect() {
            mLongClickHelper?.run {
                cancelLongPressEffect()
                cancelAnim()
            }
        }

        /**
         * Moves the focus between the proxy children on key navigation.
         */
        fun dispatchKeyEvent(event: KeyEvent?): Boolean {
            if (event?.action == KeyEvent.ACTION_DOWN) {
                val targetView = findFocus()
                // Without a focused proxy child, navigation is based on index 0, so DPAD_DOWN
                // moves to index 1 and DPAD_UP to index -1.
                val targetIndex = if (targetView is StackEditContainerView) {
                    mProxy.indexOfProxyChild(targetView)
                } else {
                    0
                }

                when (event?.keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        navigationToPosition(targetIndex - 1)
                        return true
                    }

                    // Tab moves forward just like DPAD_DOWN.
                    KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_TAB -> {
                        navigationToPosition(targetIndex + 1)
                        return true
                    }

                    else -> {}
                }
            }
            return false
        }
    }
}
