/*
 * Handles a three-finger swipe that starts over another app by sending each motion event to the
 * recents view dispatcher and a velocity tracker. On the first move past the touch slop it fixes
 * whether the gesture is horizontal (within 21 degrees of the x axis) or vertical, and while
 * fingers move it drives the interaction handler's displacement. Tracking starts on the first down
 * or pointer down, or once the pilfer slop is passed, and ends in finishTouchTracking on up or
 * cancel. If the window slop was passed, the end velocity goes to the swipe handler; otherwise the
 * recents animation is torn down and a delayed cancel runnable is posted.
 */
package com.android.quickstep.inputconsumers

import android.content.Context
import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent

import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.launcher3.Utilities
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.RecentsAnimationCallbacks
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.InputChannelCompat
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.TraceHelper
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.utils.TracePrintUtil

import java.util.function.Consumer
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.min

/**
 * Input consumer for the three finger swipe gesture over another activity.
 */
class OplusOtherActivityThreeFingerInputConsumer(
    base: Context, deviceState: RecentsAnimationDeviceState,
    taskAnimationManager: TaskAnimationManager,
    gestureState: OplusGestureState,
    isDeferredDownTarget: Boolean,
    onCompleteCallback: Consumer<OtherActivityInputConsumer?>,
    inputMonitor: InputMonitorCompat?,
    inputEventReceiver: InputChannelCompat.InputEventReceiver?,
    disableHorizontalSwipe: Boolean,
    handlerFactory: AbsSwipeUpHandler.Factory,
    mayContinueThreeFingerInputConsumer: Boolean
) :
    OplusOtherActivityInputConsumer(
        base, deviceState, taskAnimationManager,
        gestureState, isDeferredDownTarget, Consumer<OtherActivityInputConsumer> { onCompleteCallback.accept(it) },
        inputMonitor, inputEventReceiver, disableHorizontalSwipe,
        handlerFactory
    ), RecentsAnimationCallbacks.RecentsAnimationListener {

    companion object {

        const val THREE_POINTER = 3

        /**
         * Delay in milliseconds, as used by postDelayed, before mCancelRecentsAnimationRunnable
         * runs when a gesture ends without passing the window move slop.
         */
        const val CANCEL_RECENTS_ANIMATION_DELAY = 100L

        private const val TAG = "OplusOtherActivityThreeFingerInputConsumer"
    }

    override fun getType(): Int {
        return 268435456
    }

    override fun getName(): String {
        return "TYPE_OTHER_ACTIVITY_THREE_FINGER"
    }

    // Set when window-animation tracking starts and cleared in finishTouchTracking. While false,
    // down handling may start tracking, and a pointer down is rewritten as ACTION_DOWN for the
    // recents view.
    private var mStartTouchTracking = false

    // Whether the swipe is in horizontal direction or within the deadzone of the vertical
    // direction.
    private var mIsHorizontalMove: Boolean = false

    // Last nonzero velocity, in pixels per millisecond, saved when the active pointer lifts.
    // finishTouchTracking uses it when the final tracker velocity is zero in both axes.
    private var mLastVelocityX = 0f
    private var mLastVelocityY = 0f

    // Copied from the constructor argument; in this class it is only written to the down log.
    private var mMayContinueThreeFingerInputConsumer: Boolean = false

    init {
        mMayContinueThreeFingerInputConsumer = mayContinueThreeFingerInputConsumer
    }

    // Marks tracking as started before the base call, then clears the recents view's tilt angle by
    // passing null, but only when the handler is an Oplus swipe handler with an
    // OplusRecentsViewImpl.
    override fun startTouchTrackingForWindowAnimation(touchTimeMs: Long, event: MotionEvent?) {
        mStartTouchTracking = true
        super.startTouchTrackingForWindowAnimation(touchTimeMs, event)
        val swipeHandler = mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>
        val recentsView = swipeHandler?.recentsView
        if (recentsView is OplusRecentsViewImpl<*, *>) {
            recentsView.setApproximateLineTiltAngle(null)
        }
    }

    override fun finishTouchTracking(ev: MotionEvent?) {
        mStartTouchTracking = false
        // A null handler or a handler of another type falls back to the base implementation, and
        // only the remote-animation flag is cleared here. None of the cleanup below runs in that
        // case.
        if (mInteractionHandler !is OplusBaseSwipeUpHandler<*, *, *>) {
            super.finishTouchTracking(ev)
            DisplayUtils.isRemoteAnimationRunning = false
            return
        }
        if (LogUtils.isLoggableDebug()) {
            val sb = StringBuilder("finishTouchTracking(), mPassedWindowMoveSlop=")
                .append(mPassedWindowMoveSlop).append(", mInteractionHandler null ? ")
                .append(mInteractionHandler == null)
                .append(", action=").append(ev?.actionMasked)
            LogUtils.d("", TAG, sb.toString())
        }
        notifyDragging(false)
        val traceToken = TraceHelper.beginSection("OtherActivityInputConsumer.UP", 4)
        if (mPassedWindowMoveSlop && mInteractionHandler != null) {
            if (ev!!.actionMasked == MotionEvent.ACTION_CANCEL) {
                mInteractionHandler!!.onGestureCancelled()
            } else {
                var velocityX: Float
                var velocityY: Float
                // Units of 1 give velocities in pixels per millisecond.
                mVelocityTracker!!.computeCurrentVelocity(1 /* units */)
                velocityX = mVelocityTracker!!.getXVelocity(mActivePointerId)
                // A horizontal gesture keeps the displacement pinned at 0 and drops the Y
                // velocity, so only the X velocity reaches the handler.
                if (mIsHorizontalMove) {
                    mInteractionHandler!!.updateDisplacement(0f)
                    velocityY = 0f
                } else {
                    velocityY = mVelocityTracker!!.getYVelocity(mActivePointerId)
                    mInteractionHandler!!.updateDisplacement(getDisplacement(ev) - mStartDisplacement)
                }

                // The tracker may have been cleared when an earlier pointer lifted, which can
                // leave both velocities at zero. In that case the velocity saved in onMotionEvent
                // is used instead.
                if (velocityX == 0f && velocityY == 0f) {
                    velocityX = mLastVelocityX
                    velocityY = mLastVelocityY
                }
                // Picks the velocity along the axis the nav bar swipe travels. For example, with a
                // left-edge nav bar and velocityX = 2, the velocity is -2; with a bottom bar it is
                // velocityY.
                val velocity : Float = if (mNavBarPosition.isRightEdge) {
                    velocityX
                } else if (mNavBarPosition.isLeftEdge) {
                    -velocityX
                } else {
                    velocityY
                }
                val swipeHandler = mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>
                if (swipeHandler != null) {
                    Log.d(TAG, "velocity=$velocity, velocityX=$velocityX, velocityY=$velocityY")
                    swipeHandler.onGestureEnded(
                        velocity, PointF(velocityX, velocityY),
                        mDownPos, mLastPos
                    )
                    // Passes the end target the handler chose to the mistouch interceptor.
                    MistouchTracker.interceptor.onGestureEnded(swipeHandler.endTarget)
                }
            }
        } else  {
            // The gesture never passed the window move slop, so any state the handler changed is
            // restored and the recents animation is wound down.
            if (mInteractionHandler != null && mInteractionHandler is OplusBaseSwipeUpHandler<*, *, *>) {
                (mInteractionHandler as OplusBaseSwipeUpHandler<*, *, *>).restoreStateIfNeed()
            }
            // With shell transitions, a running recents animation is finished now. Otherwise the
            // cleanup handler is stamped with the current time and added as a listener on the
            // active callbacks.
            if (TaskAnimationManager.ENABLE_SHELL_TRANSITIONS && mActiveCallbacks != null && mInteractionHandler != null) {
                if (mTaskAnimationManager.isRecentsAnimationRunning) {
                    mTaskAnimationManager.finishRunningRecentsAnimation(false)
                } else {
                    getMCleanupHandler().postTime = System.currentTimeMillis()
                    mActiveCallbacks!!.addListener(getMCleanupHandler())
                }
            }
            onConsumerAboutToBeSwitched()
            onInteractionGestureFinished()
            mTaskAnimationManager.cancelRecentsAnimationIfNeed()
            // Removing the runnable first keeps at most one delayed copy pending. When immediate
            // finishing is enabled, the runnable also runs at once, and the delayed copy is still
            // posted 100 ms later.
            mMainThreadHandler.removeCallbacks(
                mCancelRecentsAnimationRunnable
            )
            if (getFinishRecentsAnimImmediately()) {
                mCancelRecentsAnimationRunnable.run()
            }
            mMainThreadHandler.postDelayed(
                mCancelRecentsAnimationRunnable, CANCEL_RECENTS_ANIMATION_DELAY
            )
            DisplayUtils.isRemoteAnimationRunning = false
        }
        // With the tracker set to null, onMotionEvent returns early for every further event until
        // tracking creates a new one.
        mVelocityTracker!!.recycle()
        mVelocityTracker = null
        mVTrackerWrapper = null
        mMotionPauseDetector.clear()
        TraceHelper.endSection(traceToken)
    }

    override fun onMotionEvent(ev: MotionEvent?) {
        val velocityTracker = mVelocityTracker
        if (velocityTracker == null || ev == null) {
            return
        }
        // Once the window slop is passed, the handler's recents view dispatcher is attached a
        // single time. The current event is sent with its action temporarily set to 254, and the
        // original action is restored afterwards.
        if (mPassedWindowMoveSlop && mInteractionHandler != null && !mRecentsViewDispatcher.hasConsumer()) {
            @Suppress("UNCHECKED_CAST")
            mRecentsViewDispatcher.setConsumer(mInteractionHandler!!.getRecentsViewDispatcher(mNavBarPosition.getRotation()) as Consumer<android.view.MotionEvent>)
            val action = ev.getAction()
            ev.setAction(254)
            mRecentsViewDispatcher.dispatchEvent(ev)
            ev.setAction(action)
        }
        // Bit 0x100 is added to the edge flags only while the event goes to the recents view. The
        // original flags are restored before the velocity tracker and the handling below see the
        // event.
        val edgeFlags = ev.edgeFlags
        ev.edgeFlags = edgeFlags or 0x100
        // Before tracking starts, the recents view is sent a pointer down as ACTION_DOWN so that
        // it sees the start of a gesture; the real action is put back after dispatch.
        if (!mStartTouchTracking && ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            LogUtils.d("", TAG, "transform POINTER_DOWN to DOWN when first detect Consumer")
            val action = ev.action
            ev.action = MotionEvent.ACTION_DOWN
            mRecentsViewDispatcher.dispatchEvent(ev)
            ev.action = action
        } else {
            mRecentsViewDispatcher.dispatchEvent(ev)
        }
        ev.edgeFlags = edgeFlags
        velocityTracker.addMovement(ev)
        // When the active pointer lifts, its velocity is saved first. In a horizontal gesture,
        // only X is kept (when both axes are nonzero), and the tracker and pause detector are
        // cleared so that the remaining fingers start with fresh samples.
        if (ev.actionMasked == MotionEvent.ACTION_POINTER_UP &&
            ev.getPointerId(ev.actionIndex) == mActivePointerId
        ) {
            velocityTracker.computeCurrentVelocity(1 /* units */)
            val velocityX = velocityTracker.getXVelocity(mActivePointerId)
            val velocityY = velocityTracker.getYVelocity(mActivePointerId)
            if (mIsHorizontalMove) {
                if (velocityX != 0f && velocityY != 0f) {
                    mLastVelocityX = velocityX
                    mLastVelocityY = 0f
                }
                LogUtils.d("", TAG, "onMotionEvent() record velocity, mLastVelocityX=" + mLastVelocityX +
                        ", mLastVelocityY=" + mLastVelocityY + ", velocityX=" + velocityX +
                        ", velocityY=" + velocityY)
                velocityTracker.clear()
                mMotionPauseDetector.clear()
            } else if (velocityX != 0f || velocityY != 0f) {
                mLastVelocityX = velocityX
                mLastVelocityY = velocityY
            }
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                OplusInputInterceptHelper.INSTANCE.get().resetState()
                val traceToken = TraceHelper.beginSection("OtherActivityInputConsumer.DOWN", 4)
                val actionIndex = ev.actionIndex
                // Each new finger becomes the active pointer, and both the down and last positions
                // restart at its coordinates.
                mActivePointerId = ev.getPointerId(actionIndex)
                mDownPos[ev.getX(actionIndex)] = ev.getY(actionIndex)
                mLastPos[mDownPos.x] = mDownPos.y

                // Tracking starts here at most once per gesture, because of the
                // mStartTouchTracking check; the non-deferred flag is passed.
                if (shouldStartTouchTrackingForWindowAnimation(!mIsDeferredDownTarget)
                    && !mStartTouchTracking
                ) {
                    startTouchTrackingForWindowAnimation(ev.eventTime, ev)
                }

                TraceHelper.endSection(traceToken)
                val sb = StringBuilder("ACTION_DOWN or ACTION_POINTER_DOWN, mActivePointerId=")
                    .append(mActivePointerId).append(", mMayContinueThreeFingerInputConsumer=")
                    .append(mMayContinueThreeFingerInputConsumer).append(", mDownPos=")
                    .append(mDownPos).append(", mStartTouchTracking=").append(mStartTouchTracking)
                LogUtils.d("", TAG, sb.toString())
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                // A move that does not contain the active pointer is ignored.
                if (pointerIndex == -1) {
                    return
                }
                mLastPos[ev.getX(pointerIndex)] = ev.getY(pointerIndex)
                val displacement = getDisplacement(ev)
                val displacementX = mLastPos.x - mDownPos.x
                val displacementY = mLastPos.y - mDownPos.y

                // For example, with a touch slop of 10: a displacement of -15 gives a start of
                // -15, while 12 gives min(12, -10) = -10. Later updates send displacement minus
                // this start.
                if (!mPassedWindowMoveSlop && !mIsDeferredDownTarget) {
                    if (Math.abs(displacement) > mTouchSlop) {
                        mPassedWindowMoveSlop = true
                        mStartDisplacement = min(displacement, -mTouchSlop.toFloat())
                    }
                }
                val xDist = Math.abs(displacementX)
                val yDist = Math.abs(displacementY)
                // Angle from the x axis, from 0 to 90 degrees. For example, dx = 100 and dy = 30
                // gives atan(0.3) ≈ 16.7°, which is horizontal. A zero xDist with a nonzero yDist
                // gives 90°. When both are zero the result is NaN, and the <= test is false.
                val angle = Math.toDegrees(atan((yDist / xDist).toDouble()))
                val withinSwipeToAllAppsRegion = angle <= 21.0
                // Comparing squared distance with squared slop avoids a square root.
                val movedEnough = Utilities.squaredHypot(displacementX, displacementY) >= mSquaredTouchSlop
                // The direction is latched only the first time the slop is passed in a gesture;
                // later moves do not change mIsHorizontalMove.
                if (!mPassedSlopOnThisGesture && movedEnough) {
                    // Once we pass slop on this gesture, we know which direction the gesture
                    // is heading.
                    mIsHorizontalMove = withinSwipeToAllAppsRegion
                    mPassedSlopOnThisGesture = true
                }
                // True if the pilfer slop was passed before the direction was latched; otherwise
                // it equals the 21-degree region test for this move.
                val predictingVerticalSwipe =
                    if (!mPassedSlopOnThisGesture && mPassedPilferInputSlop) {
                        true
                    } else {
                        withinSwipeToAllAppsRegion
                    }
                // Before the pilfer slop, only moves already classed as horizontal, or moves
                // upward (negative displacementY), are handled.
                val notPastPilferSlop = !mPassedPilferInputSlop &&
                        (mIsHorizontalMove || displacementY < 0)
                if (notPastPilferSlop) {
                    startTouchTrackingForWindowAnimationCustomize(ev)
                    if (movedEnough) {
                        // When horizontal swipes are disabled and |dx| > |dy|, this move returns
                        // without passing the pilfer slop or updating the handler.
                        if (mDisableHorizontalSwipe && abs(displacementX) > abs(displacementY)) {
                            LogUtils.d("", TAG, "horizontal gesture is not allowed in this region, so force cancel gesture")
                            return
                        } else {
                            mPassedPilferInputSlop = true
                            if (
                                shouldStartTouchTrackingForWindowAnimation(
                                    mIsDeferredDownTarget
                                )
                            ) {
                                startTouchTrackingForWindowAnimation(ev.eventTime, ev)
                            } else {
                                startTouchTrackingForWindowAnimationCustomize(ev)
                            }
                        }
                        // A deferred down target skips the earlier slop check, so the window slop
                        // and its clamped start displacement are set here instead.
                        if (!mPassedWindowMoveSlop) {
                            mPassedWindowMoveSlop = true
                            mStartDisplacement = min(displacement, -mTouchSlop.toFloat())
                        }
                        notifyGestureStarted(predictingVerticalSwipe, false)
                    }
                }
                val interactionHandler = mInteractionHandler
                if (interactionHandler != null) {
                    if (mPassedWindowMoveSlop) {
                        if (mIsHorizontalMove) {
                            interactionHandler.updateDisplacement(0f)
                        } else {
                            interactionHandler.updateDisplacement(
                                displacement - mStartDisplacement
                            )
                        }
                    }
                    if (AppFeatureUtils.isHomeGestureLightAnimation() ||
                        !mDeviceState.isFullyGesturalNavMode()
                    ) {
                        notifyDragging(false)
                    } else {
                        notifyDragging(true)
                    }

                    // In fully gestural mode, pausing is disallowed while vertical travel is below
                    // mMotionPauseMinDisplacement or while predictingVerticalSwipe is true. The
                    // same flag is passed to the handler as the likely-new-task hint.
                    if (mDeviceState.isFullyGesturalNavMode()) {
                        mMotionPauseDetector.setDisallowPause(
                            yDist < mMotionPauseMinDisplacement || predictingVerticalSwipe
                        )
                        mMotionPauseDetector.addPosition(ev)
                        interactionHandler.setIsLikelyToStartNewTask(predictingVerticalSwipe)
                    }
                    notifyDragging(false)
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Takes the final position from the active pointer when it is still present, then
                // ends tracking.
                val activeIndex = ev.findPointerIndex(mActivePointerId)
                ev.getPointerId(ev.actionIndex)
                LogUtils.d("", TAG, "onMotionEvent(), ev.actionMasked=" +
                        if (ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                            "cancel"
                        } else {
                            "up"
                        })
                if (activeIndex != -1) {
                    mLastPos[ev.getX(activeIndex)] = ev.getY(activeIndex)
                }
                setMIsExpectStartWindowAnimOfNativeLogic(false)
                finishTouchTracking(ev)
            }

            // When the active pointer lifts, index 0 or 1 takes over, and the down point is
            // shifted so that the travelled offset is kept. For example, down (100,500) and last
            // (100,300) with the new finger at (150,320) give down (150,520) and last (150,320).
            MotionEvent.ACTION_POINTER_UP -> {
                val actionIndex = ev.actionIndex
                if (ev.getPointerId(actionIndex) == mActivePointerId) {
                    // Pick a new pointer to pick up the slack.
                    val index = if (actionIndex == 0) 1 else 0
                    val x = ev.getX(index)
                    val y = ev.getY(index)

                    // Adjust our down point to the correct relative coordinates
                    val offsetX = mLastPos.x - mDownPos.x
                    val offsetY = mLastPos.y - mDownPos.y
                    mDownPos[x - offsetX] = y - offsetY
                    mLastPos[x] = y
                    mActivePointerId = ev.getPointerId(index)
                }
                var msg = "ACTION_POINTER_UP, mActivePointerId=" + mActivePointerId
                msg += ", mDownPos=" + mDownPos
                msg += ", mLastPos=" + mLastPos
                LogUtils.d("", TAG, msg)
            }
        }
        // After up or cancel, and only then, the booster event 426 is released and the drag-window
        // async trace is closed.
        if (ev.actionMasked == MotionEvent.ACTION_CANCEL ||
            ev.actionMasked == MotionEvent.ACTION_UP
        ) {
            LauncherBooster.getGpu().releaseEvent(426)
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_DRAG_WINDOW)
        }
    }
}
