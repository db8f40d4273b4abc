package com.android.launcher3.stack.view.edit

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup
import com.android.common.util.VibrationUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

open class StackEditView(
    context: Context
) : ViewGroup(context) {
    companion object {
        private const val TAG = "STACK-StackEditView"
    }
    private var mLayerHeight = 0
    private var mScrollXView: StackEditContainerView? = null
    lateinit var mLayoutState: LayoutState
    lateinit var mEditState: EditState

    enum class EditState {
        /**
         * DRAGGING and the two SCROLLING_X states are not counted by isScrolling; only SCROLLING_X
         * and SCROLLING_Y are.
         */
        NORMAL, SCROLLING_X, SCROLLING_X_PHASE1, SCROLLING_Y, DRAGGING, INTERCEPT_FROM_FLING;

        fun isDragging() = this == DRAGGING

        fun isNormal() = this == NORMAL

        fun isScrolling() = this == SCROLLING_X || this == SCROLLING_Y
    }

    enum class LayoutState {
        STACK, FLAT
    }

    enum class ScrollDirection {
        X, Y
    }

    open inner class TouchEventHelper {
        private var mActivePointerId = 0
        private val invalidPointer = -1
        private var mLongClickHelper : StackEditLongClickHelper? = null
        private var mDownMotionX = 0f
        private var mDownMotionY = 0f
        private var mLastMotionX = 0f
        private var mLastMotionY = 0f
        private var mDownTotalOffset = 0f
        private var mLastTotalOffset = 0f
        private var mScrollDirection: ScrollDirection? = null

        /**
         * Moves the dragged view back inside the layer range when it has reached the first or last layer.
         */
        fun fixDraggingView() {
            mDragState?.let { dragState ->
                mProxy.onUpdateTotalOffset()
                val layer = mProxy.getLayer(dragState.index)
                // At or beyond the last layer, the dragged view is swapped with the view two
                // before the last layer view.
                if (layer >= mStackEditLayout.mMaxLayer) {
                    swapViews(mProxy.lastLayerViewIndex - 2, dragState)
                } else if (layer <= mStackEditLayout.mMinLayer) {
                    // At the first layer the swap target depends on progress: one past the first
                    // layer view when progress is 0, otherwise two past.
                    if (mProxy.progress == 0f) {
                        swapViews(mProxy.firstLayerViewIndex + 1, dragState)
                    } else {
                        swapViews(mProxy.firstLayerViewIndex + 2, dragState)
                    }
                }
            }
        }

        fun onInterceptTouchEvent(event: MotionEvent): Boolean {
            // With no children there is nothing to scroll or drag, so events are left to other
            // handlers.
            if (childCount <= 0) return false
            mScrollXView?.let { scrollXView ->
                val deleteView = scrollXView.mDeleteView
                // Touches on the visible delete view are not intercepted so the delete view
                // receives its own click.
                if (deleteView != null && deleteView.isInViewRect(event.x, event.y)) {
                    return false
                }
            }
            acquireVelocityTrackerAndAddMovement(event)
            setLongClickHelper(event)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    setTraceTypeOnActionDown()
                    onActionDown(event)
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    onSecondaryPointerUp(event)
                    releaseVelocityTracker()
                }
                MotionEvent.ACTION_MOVE -> {
                    when (mEditState) {
                        // In these states the gesture type is already decided, so moves are not
                        // re-examined for a scroll start.
                        EditState.DRAGGING, EditState.SCROLLING_X, EditState.SCROLLING_Y -> {
                        }
                        else -> {
                            // determineScrollingStart runs only while a pointer is tracked;
                            // resetTouchState sets the id to invalid after up or cancel.
                            if (mActivePointerId != invalidPointer) {
                                determineScrollingStart(event)
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    setTraceTypeOnActionUpOrCancel()
                    resetTouchState()
                }
            }
            // Every event reaches this view's onTouchEvent once there are children and the delete
            // view is not hit.
            return true
        }

        fun onTouchEvent(event: MotionEvent): Boolean {
            if (childCount <= 0) return false
            acquireVelocityTrackerAndAddMovement(event)
            setLongClickHelper(event)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_POINTER_UP -> {
                    onSecondaryPointerUp(event)
                    releaseVelocityTracker()
                }
                MotionEvent.ACTION_MOVE -> {
                    val activePointerIndex = event.findPointerIndex(mActivePointerId)
                    // Moves or ups from a pointer no longer tracked are consumed without acting on
                    // them.
                    if (activePointerIndex == -1) {
                        return true
                    }
                    onActionMove(event, activePointerIndex)
                }
                MotionEvent.ACTION_UP -> {
                    setTraceTypeOnActionUpOrCancel()
                    val activePointerIndex = event.findPointerIndex(mActivePointerId)
                    if (activePointerIndex == -1) {
                        return true
                    }
                    onActionUp(event, activePointerIndex)
                }
                MotionEvent.ACTION_CANCEL -> {
                    setTraceTypeOnActionUpOrCancel()
                    // A cancel during dragging leaves the drag state and layout untouched.
                    if (mEditState == EditState.DRAGGING) {
                        return true
                    }
                    // Cancel stops every running spring and animation before resetting, then lays
                    // children out again with a bounce from the updated offset.
                    mSpringScroller.abortAnimation()
                    mSpringAutoScroller.stop()
                    mAnimationHelper.cancelAndClearSets()
                    resetTouchState()
                    mProxy.onUpdateTotalOffset(false, true)
                    onLayoutChildren(StackEditAnimationHelper.StackSpringType.BOUNCE)
                }
            }
            return true
        }

        open fun onActionDown(event: MotionEvent) {
            initTouchState(event)
            if (LogUtilsConfig.DEBUG_STACK) {
                Log.d(TAG, "onActionDown: mSpringScroller.diff = ${mSpringScroller.getDiff()}")
            }
            // A down during a running fling stops it and enters INTERCEPT_FROM_FLING, so the touch
            // catches the stack instead of starting a long click.
            if (mSpringScroller.isRunning()) {
                mSpringScroller.abortAnimation()
                mSpringAutoScroller.stop()
                mEditState = EditState.INTERCEPT_FROM_FLING
            }
            // Any long click pending from an earlier gesture is cancelled before a new helper is
            // created for this down.
            mLongClickHelper?.cancelLongPressEffect()
            mLongClickHelper?.cancelLongClickEvent()
            mLongClickHelper = initLongClickHelper(event, mDownMotionX, mDownMotionY)
            // FLAT layout uses a stiffness factor ten times smaller than STACK (0.01 versus 0.1).
            val springStiffnessFact = if (mLayoutState == LayoutState.FLAT) 0.01f else 0.1f
            mSpringScroller.initBeforeScrollSpring(
                mProxy.totalOffset,
                velocity = 0f,
                springStiffnessFact = springStiffnessFact
            )
            // While an item is in the first horizontal phase, a new press must not trigger a long
            // click.
            if (mEditState == EditState.SCROLLING_X_PHASE1) {
                mLongClickHelper?.cancelLongClickEvent()
            }
        }

        open fun onActionUpAtNormalOrInterceptFromFling() {}

        open fun onActionUpAtScrollingXPhase1() {}

        open fun onScrollingStart(
            diffX: Int,
            diffY: Int,
            motionX: Float,
            motionY: Float
        ) {
            disableLongClickHelper()
            // A tie (diffX equal to diffY) is treated as a vertical scroll.
            val direction = if (diffX > diffY) {
                mProxy.onUpdateTotalOffset(false, mLayoutState == LayoutState.STACK)
                val touchedView = findView(mDownMotionX, mDownMotionY)
                // A horizontal start that lands on no child abandons the gesture: touch state is
                // reset and children bounce back to their layout.
                if (touchedView == null) {
                    resetTouchState()
                    onLayoutChildren(StackEditAnimationHelper.StackSpringType.BOUNCE)
                    return
                }

                setupViewOnScrollingStart(touchedView)

                // Only one item may be scrolled horizontally at a time; a previously scrolled item
                // is recovered before the new one takes over.
                if (mScrollXView != touchedView) {
                    mScrollXView?.onScrollingXFinishedToRecover()
                }
                mScrollXView = touchedView
                ScrollDirection.X
            } else {
                // A vertical scroll recovers any horizontally scrolled item so it does not stay
                // offset while the stack moves.
                mScrollXView?.onScrollingXFinishedToRecover()
                mScrollXView = null
                ScrollDirection.Y
            }.also { mScrollDirection = it }
            mEditState = when (direction) {
                ScrollDirection.X -> {
                    EditState.SCROLLING_X
                }
                ScrollDirection.Y -> {
                    EditState.SCROLLING_Y
                }
            }
            // Motion and offset baselines are reset to the point where scrolling was detected, so
            // later moves are measured from here, not from the original down event.
            mDragState = null
            mLastMotionX = motionX
            mLastMotionY = motionY
            mDownMotionX = motionX
            mDownMotionY = motionY
            mDownTotalOffset = mProxy.totalOffset
            mLastTotalOffset = mDownTotalOffset
            // Once a scroll direction is chosen, ancestors must not steal the rest of the gesture.
            requestDisallowInterceptTouchEvent(true)
            mAnimationHelper.cancelAndClearSets(1)
        }

        fun setupViewOnScrollingStart(view: StackEditContainerView) {
            view.onScrollingXStartInit(mValidSize[0], mStackEditLayout.getDeleteItemViewPhase1TransX(view),
                mStackEditLayout.getDeleteViewPhase1TransX(view), mStackEditLayout.getDeleteViewPhase2TransX(view), mAnimationHelper)
            view.onScrollingXStart(mStackEditLayout, mDownMotionX,
                onAlphaUpdate = {
                    mProxy.updateDivider(true)
                },
                onSpringUpdate = { transX: Float, transY: Float ->
                    setRightMargin(transX)
                }, onSpringEnd = {

                }, onDownMotionXStatusChange = { postValue ->
                })
        }

        fun resetTouchState() {
            releaseVelocityTracker()
            mScrollXView?.onScrollingXFinishedToRecover()
            mScrollXView = null
            mEditState = EditState.NORMAL
            // Clearing the pointer id also stops onInterceptTouchEvent from checking for a scroll
            // start until the next down.
            mActivePointerId = invalidPointer
            mLongClickHelper?.onDestroy()
            mLongClickHelper = null
        }

        private fun onScrollingYFinished(): Boolean {
            // With no layer height there is nothing to fling against, so the view only redraws and
            // reports the gesture as handled.
            if (mLayerHeight == 0) {
                invalidate()
                return true
            }
            val currentVelocity = mSpringScroller.getCurrentVelocity()
            if (LogUtilsConfig.DEBUG_STACK) {
                Log.d(TAG, "onScrollingYFinished: Y velocity = $currentVelocity")
            }
            // A running spring is stopped first so the fling or overscroll below starts from the
            // current offset rather than competing with it.
            if (mSpringScroller.isRunning()) {
                mSpringScroller.abortAnimation()
                mSpringAutoScroller.stop()
            }
            val total = mProxy.totalOffset
            val maxOffset = mProxy.maxOffset
            val minOffset = mProxy.minOffset
            val offset = total

            // Overscroll past either bound with velocity still pointing outward (or zero) skips
            // the fling and springs back with OVERSCROLL, after a vibration.
            if (offset > maxOffset && currentVelocity >= 0 || offset < minOffset && currentVelocity <= 0) {
                VibrationUtils.vibrate(context, 68, 65, true)
                resetTouchState()
                mProxy.onUpdateTotalOffset(false, true)
                onLayoutChildren(StackEditAnimationHelper.StackSpringType.OVERSCROLL)
                return false
            }
            resetTouchState()
            when(mLayoutState) {
                LayoutState.STACK -> {
                    mSpringScroller.flingSpring(currentVelocity, offset, minOffset, maxOffset,
                        { initialValue, value ->
                            mDockEraser.updateInStackEditWithLimit(value - initialValue)
                        }, {
                    })
                }
                LayoutState.FLAT -> {
                    mSpringScroller.flingAndBackSpring(currentVelocity, offset, minOffset, maxOffset,
                        null,
                        { initialValue, value ->
                            mDockEraser.updateInStackEditWithLimit(value - initialValue)
                        }, {
                            // The freeze flag is cleared only when the FLAT fling-and-back spring
                            // ends; the STACK fling passes an empty end callback.
                            stackEditCallback.onFreezeFlagRequested(false)
                        })
                }
            }
            return false
        }
    }
}
