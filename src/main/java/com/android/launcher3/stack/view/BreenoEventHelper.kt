package com.android.launcher3.stack.view

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.constraintlayout.widget.TwoValueLines

import logging.DebugLogger

import com.oplus.basecommon.log.config.LogUtilsConfig

import kotlin.math.abs
import kotlin.math.sign

/**
 * Controls the state switch of Breeno View and the interaction with card animation for the current stack.
 */
class BreenoEventHelper(val context: Context) {
    companion object {
        private const val TAG = "BreenoEventHelper"
    }

    private val mTouchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    private var mIsClick = false
    private var mIsTouching = false

    private var mDownMotionY = 0f
    private var mLastMotionY = 0f
    private var mLastRawMotionY = 0f
    private var mDownMotionYOnPullingDown = 0f
    private var mMotionYDirectionOnPullingDown = 0f
    private var mOnPullingDownDirection = -1 // -1: on top area pull down, 1: on bottom area pull down.

    // Whether there is on stack pulling down right now.
    var mIsOnPullingDownBlocking = false
        private set

    /**
     * Direction 1 means the finger moves down. A downward move opens for a top-area pull (-1) and
     * closes for a bottom-area pull (1); an upward move does the reverse.
     */
    private fun disposeOpenCloseAction(openStack: ((Boolean) -> Unit)?) {
        //用户手指运动是向下的操作,代表向下滑动
        if (mMotionYDirectionOnPullingDown == 1f) {
            //是顶部下拉
            if (mOnPullingDownDirection == -1) {
                openStack?.invoke(true)
            } else {
                openStack?.invoke(false)
            }
        } else {
            //底部还是顶部下拉的展开卡片
            if (mOnPullingDownDirection == -1) {
                openStack?.invoke(false)
            } else {
                openStack?.invoke(true)
            }
        }
    }

    private fun onDownEvent(
        event: MotionEvent,
        isOnPullingDownBlocking: Boolean,
        isAnimatingClosed: (() -> Boolean)?,
        dispatchTouchBlock: ((MotionEvent) -> Unit)?
    ) {
        mDownMotionY = event.y
        mLastMotionY = mDownMotionY
        mLastRawMotionY = event.rawY
        mIsTouching = true
        mIsClick = true
        if (!isOnPullingDownBlocking && isAnimatingClosed?.invoke() == true) {
            dispatchTouchBlock?.invoke(event)
        }
    }

    private fun onMoveEvent(
        event: MotionEvent,
        isOnPullingDownBlocking: Boolean,
        onMoveTouchSlopAction: (Boolean) -> Unit,
        isAnimatingClosed: (() -> Boolean)?,
        dispatchTouchBlock: ((MotionEvent) -> Unit)?
    ) {
        mLastMotionY = event.y
        mLastRawMotionY = event.rawY
        // A gesture stops being a click only once, the first time vertical travel exceeds the
        // touch slop, e.g. slop 8 and moves from y=100 to 109.
        if (mIsClick && abs(mLastMotionY - mDownMotionY) > mTouchSlop) {
            mIsClick = false
            onMoveTouchSlopAction(true)
            if (!isOnPullingDownBlocking && true == isAnimatingClosed?.invoke()) {
                dispatchTouchBlock?.invoke(event)
            }
        }
    }

    /**
     * Clears the pulling down blocking state.
     */
    fun clearPullingDownBlockingCache() {
        mIsOnPullingDownBlocking = false
    }

    fun openStackEditViewByPullingDown(
        direction: Int,
        openOrCloseStackTypeCall: ((Boolean, Stack.OpenStackType) -> Unit)? = null
    ) {
        // Blocking is only entered while a finger is down, so a pull request arriving without an
        // active touch does not start gesture tracking.
        mIsOnPullingDownBlocking = mIsTouching
        mDownMotionYOnPullingDown = mLastRawMotionY
        // A direction of 0 keeps the previous pull-down origin.
        if (direction != 0) mOnPullingDownDirection = direction
        openOrCloseStackTypeCall?.invoke(
            true,
            Stack.OpenStackType.PULL_DOWN
        )
    }

    /**
     * Controls the effect of a touch event of a stack container.
     * @param event the related touch event.
     * @param openOrCloseStackCall the requesting call for open or close stack.
     * @param click the call on a click (up without moving past the touch slop).
     * @param onMoveTouchSlop the action after touch slop on move.
     * @param isAnimatingClosed to judge whether the scene is in the animating closed state.
     * @param dispatchTouchEventOnStackClosing receives the touch event while the stack is animating closed.
     *
     * @return true if touch on stack, false reverse.
     */
    fun dispatchTouchEvent(
        event: MotionEvent?,
        openOrCloseStackCall: ((Boolean) -> Unit)? = null,
        click: ((MotionEvent) -> Unit)? = null,
        onMoveTouchSlop: (Boolean) -> Unit,
        isAnimatingClosed: (() -> Boolean)? = null,
        dispatchTouchEventOnStackClosing: ((MotionEvent) -> Unit)? = null
    ): Boolean {
        // Captured before the event updates mLastRawMotionY, so the sign below compares this
        // event's raw Y against the previous event's.
        val currMotionYOnPullingDown = mLastRawMotionY
        // Snapshot of the state before this event; the UP/CANCEL branch clears the field, and
        // later checks rely on the value this event started with.
        val isOnPullingDownBlocking = mIsOnPullingDownBlocking

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                onDownEvent(event, isOnPullingDownBlocking, isAnimatingClosed, dispatchTouchEventOnStackClosing)
            }
            MotionEvent.ACTION_MOVE -> {
                onMoveEvent(event, isOnPullingDownBlocking, onMoveTouchSlop, isAnimatingClosed, dispatchTouchEventOnStackClosing)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // cancel progress and clean cache
                onMoveTouchSlop(false)
                mIsOnPullingDownBlocking = false
                mIsTouching = false
                if (MotionEvent.ACTION_UP == event.action && !isOnPullingDownBlocking && true == isAnimatingClosed?.invoke()) {
                    dispatchTouchEventOnStackClosing?.invoke(event)
                }
                // Reads the field just cleared above, so a click on UP is not suppressed by
                // blocking from this same gesture.
                if (MotionEvent.ACTION_UP == event.action && mIsClick && !mIsOnPullingDownBlocking) {
                    click?.invoke(event)
                    mIsClick = false
                    return true
                }
            }
            else -> {
            }
        }
        // After UP or CANCEL the field is false, so this branch runs only for DOWN or MOVE events
        // while pulling.
        if (!mIsClick && mIsOnPullingDownBlocking) {
            val raw = mLastRawMotionY
            val diff =
                mLastRawMotionY - mDownMotionYOnPullingDown // the move diff after down.
            // 1. first of all we need exclude some some incorrect direction.
            // 2. check current direction and pre motion direction should be same.
            // 3. judge move diff after direction checked.
            val direction = sign(raw - currMotionYOnPullingDown)
            // 1. first of all we need exclude some some incorrect direction.
            if (direction == 1f || direction == -1f) {
                // 2. check current direction and pre motion direction should be same, or reset event point and direction.
                if (mMotionYDirectionOnPullingDown == direction) {
                    // 3.judge move diff.
                    if (abs(diff) > mTouchSlop) {
                        mDownMotionYOnPullingDown =
                            mLastRawMotionY // reset diff point after open or close action finished.
                        disposeOpenCloseAction(openOrCloseStackCall)
                    }
                } else {
                    // On reversal the first event only records the new direction; the travel is
                    // measured from here.
                    mMotionYDirectionOnPullingDown = direction // set new direction.
                    mDownMotionYOnPullingDown =
                        mLastRawMotionY // reset diff point after direction changed.
                }
            }
            if (LogUtilsConfig.DEBUG_STACK) {
                DebugLogger.appendAndLog(
                    TwoValueLines.startLine(
                        diff,
                        mOnPullingDownDirection,
                        "dispatchTouchEvent: onPullingDownBlocking, pullingDownDirection: ",
                        ", diff: ",
                        ", ev direction: "
                    ),
                    mMotionYDirectionOnPullingDown,
                    TAG
                )
            }
            return true
        }
        // While the stack is animating closed, touches are consumed unless a pull-down was already
        // blocking.
        if (!isOnPullingDownBlocking && isAnimatingClosed?.invoke() == true) {
            return true
        }
        return false
    }
}
