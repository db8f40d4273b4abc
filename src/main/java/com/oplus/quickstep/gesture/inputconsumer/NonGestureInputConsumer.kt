/*
 * Handles touches when normal navigation gestures are off by following one active pointer and,
 * once vertical travel passes the drag slop, feeding positions to a motion-pause detector. A pause
 * sends the launcher overlay a swipe-up where supported and reports false to the swipe callback. A
 * release that crossed the slop with a fast vertical fling reports true instead. A shared
 * intercept helper and a mistouch interceptor may each hold back events first. Up or cancel
 * recycles the tracker, after which every event on this instance takes the drop path.
 */
package com.oplus.quickstep.gesture.inputconsumer

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration

import com.android.launcher.LauncherCallbacksImp
import com.android.launcher3.R
import com.android.launcher3.util.DisplayController
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.util.MotionPauseDetector
import com.android.systemui.shared.system.QuickStepContract
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.systemui.shared.system.RemoteAnimationUtil

import java.util.function.Consumer

import kotlin.math.abs

open class NonGestureInputConsumer(
    private val mContext: Context, private val mSwipeAction: Consumer<Boolean>
) : InputConsumer {

    /**
     * Drag slop in pixels; vertical travel must exceed it before pause tracking starts.
     */
    private val mSlop = QuickStepContract.getQuickStepDragSlopPx()
    /**
     * Minimum upward travel past the slop point before the pause detector may report a pause.
     */
    private val mMotionPauseMinDisplacement = mContext.resources.getDimension(
        R.dimen.motion_pause_detector_min_displacement_from_app
    )

    /**
     * Compared against the absolute vertical velocity in pixels per second when the touch ends.
     */
    private val mFlingThreshold =
        mContext.resources.getDimension(R.dimen.quickstep_fling_threshold_velocity)
    private var mPassedDragSlop = false

    /**
     * Raw displacement at the moment the slop was crossed; later travel is measured from here.
     */
    private var mStartDisplacement = 0f

    /**
     * True after the mistouch interceptor claims the slop-crossing move; every later event but a
     * down is then dropped.
     */
    private var mInMistouch = false

    /**
     * Public so subclasses can replace or clear the listener set in init.
     */
    val mMotionPauseDetector = MotionPauseDetector(mContext)
    private val mDownPos = PointF()
    private val mLastPos = PointF()
    private var mActivePointerId = -1


    /**
     * Set by the first pause; once true, all events go to onDropEvents.
     */
    private var mGoingToOverview = false
    private var mVelocityTracker: VelocityTracker? = null
    private var mMainThreadHandler: Handler? = null
    var recentsAnimationDeviceState: RecentsAnimationDeviceState? = null

    private fun endTouchTracking() {
        mVelocityTracker?.recycle()
        mVelocityTracker = null
        mMotionPauseDetector.clear()
    }

    init {
        // The listener acts only on the first pause: it marks the gesture as going to overview,
        // removes itself, and reports false to the callback.
        mMotionPauseDetector.setOnMotionPauseListener(object :
            MotionPauseDetector.OnMotionPauseListener {
            override fun onMotionPauseChanged(isPaused: Boolean) {
                if (isPaused) {
                    LogUtils.i(TAG, "onMotionPauseChanged")
                    // to launcher overview
                    mGoingToOverview = true

                    (OplusBaseTouchInteractionService.getInstance()?.mOverviewComponentObserver
                        ?.getActivityInterface()?.getCreatedActivity() as? com.android.launcher.Launcher)
                        ?.getOverlayManager()?.run {
                            // Any null link or failed cast in the chain above skips the overlay
                            // call, but the callback below still runs.
                            if (RemoteAnimationUtil.isBackToAssistantSupported()) {
                                (this as? LauncherCallbacksImp)?.onGestureSwipeUp(
                                    "swipe_up_non_gesture"
                                )
                            }
                        }

                    // Detaching stops a later pause-state change from repeating the overlay call
                    // or callback.
                    mMotionPauseDetector.setOnMotionPauseListener(null)
                    mSwipeAction.accept(false)
                }
            }

            override fun onMotionPauseDetected() {

            }
        })
        mVelocityTracker = VelocityTracker.obtain()
        mMainThreadHandler = Handler(Looper.getMainLooper())

        // Hands the shared intercept helper this instance's handler and tracker, plus the display
        // rotation read once at construction.
        OplusInputInterceptHelper.INSTANCE.get().handler = mMainThreadHandler
        (OplusInputInterceptHelper.INSTANCE.get()).velocityTracker = mVelocityTracker
        (OplusInputInterceptHelper.INSTANCE.get())
            .displayRotation = (
                DisplayController.INSTANCE.get(mContext).info.rotation
            )
    }

    override fun getType() = 2097152

    override fun getName() = "TYPE_NON_GESTURE_HOME"

    /**
     * Called on down: in the multi-open animation state, and only when the context is the touch
     * service, the running recents animation is finished first.
     */
    private fun finishRunningRecentsAnimationIfNeed() {
        if (OplusAnimManager.getAnimController().getAnimState() ==
            AnimationController.AnimationState.MULTI_OPEN
        ) {
            if (mContext is OplusBaseTouchInteractionService) {
                mContext.mTaskAnimationManager
                    .finishRunningRecentsAnimation(false)
            }
        }
    }

    /**
     * Velocity is in pixels per second (1000 ms units), capped at the system maximum; the sign is
     * ignored, so a fast downward release also counts.
     */
    private fun isFling(): Boolean {
        mVelocityTracker!!.computeCurrentVelocity(
            1000,
            ViewConfiguration.get(mContext).scaledMaximumFlingVelocity.toFloat()
        )
        val yVelocity = mVelocityTracker!!.getYVelocity(mActivePointerId)
        return abs(yVelocity) > mFlingThreshold
    }

    /**
     * Only up and cancel matter here: they tell the mistouch interceptor the gesture ended in
     * recents and release tracking.
     */
    private fun onDropEvents(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                MistouchTracker.getInterceptor()
                    .onGestureEnded(GestureState.GestureEndTarget.RECENTS)
                endTouchTracking()
            }
        }
    }

    override fun onMotionEvent(ev: MotionEvent) {
        if (mGoingToOverview || mVelocityTracker == null) {
            if (ev.actionMasked == MotionEvent.ACTION_UP) {
                LogUtils.d(TAG, "onMotionEvent: UP, onDropEvents, ${mGoingToOverview}-${mVelocityTracker}")
            }
            onDropEvents(ev)
            return
        }
        mVelocityTracker?.addMovement(ev)
        // The helper sees every live event first, along with whether the slop was crossed; a true
        // result consumes the event.
        if (OplusInputInterceptHelper.INSTANCE.get().interceptAndInjectMotionEvent(ev, mPassedDragSlop)) {
            return
        }
        // 防误触拦截
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            mInMistouch = false
            // An intercepted down still records the pointer and positions so later moves measure
            // from it, but skips the recents-animation check.
            if (MistouchTracker.getInterceptor().interceptDownEvent(ev.x, ev.y)) {
                LogUtils.d(
                    TAG, "onMotionEvent: DOWN, intercepted for mistouc-prevention"
                )
                mActivePointerId = ev.getPointerId(0)
                mDownPos[ev.x] = ev.y
                mLastPos.set(mDownPos)
                return
            }
        }
        // Includes up and cancel, so such a gesture never reports a fling.
        if (ev.actionMasked != MotionEvent.ACTION_DOWN && mInMistouch) {
            LogUtils.d(
                TAG, "drop motion event except DOWN ${ev.actionMasked}"
            )
            return
        }
        // Clearing both before the pointer switch below keeps velocity and pause history from
        // mixing two pointers.
        if (ev.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            mVelocityTracker!!.clear()
            mMotionPauseDetector.clear()
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mInMistouch = false
                mActivePointerId = ev.getPointerId(0)
                mDownPos[ev.x] = ev.y
                mLastPos.set(mDownPos)
                finishRunningRecentsAnimationIfNeed()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val actionIndex = ev.actionIndex
                if (ev.getPointerId(actionIndex) == mActivePointerId) {
                    // With two pointers the other index survives, and the down point shifts to
                    // keep the travel so far: down y 1000, last y 900, new pointer at y 950 gives
                    // down y 1050, last y 950, still 100 px up.
                    val newPointerIndex = if (actionIndex == 0) 1 else 0
                    mDownPos[ev.getX(newPointerIndex) - (mLastPos.x - mDownPos.x)] =
                        ev.getY(newPointerIndex) - (mLastPos.y - mDownPos.y)
                    mLastPos[ev.getX(newPointerIndex)] = ev.getY(newPointerIndex)
                    mActivePointerId = ev.getPointerId(newPointerIndex)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                if (pointerIndex == -1) {
                    return
                }
                mLastPos[ev.getX(pointerIndex)] = ev.getY(pointerIndex)
                val displacement = ev.y - mDownPos.y
                if (!mPassedDragSlop && abs(displacement) > mSlop) {
                    mPassedDragSlop = true
                    mStartDisplacement = displacement
                    // If the interceptor claims this first slop-crossing move, tracking stops for
                    // the gesture; otherwise its state is reset and the move is tracked.
                    if (MistouchTracker.getInterceptor().interceptMoveEvent()) {
                        mInMistouch = true
                        return
                    }
                    MistouchTracker.getInterceptor().reset()
                }
                if (mPassedDragSlop) {
                    // Move
                    val displacementY = displacement - mStartDisplacement
                    // Upward travel past the slop point: start -30 and now -130 give yDist 100,
                    // and pauses stay disallowed until it reaches the minimum displacement.
                    val yDist = -displacementY
                    mMotionPauseDetector.setDisallowPause(yDist < mMotionPauseMinDisplacement)
                    mMotionPauseDetector.addPosition(ev, pointerIndex)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val isFling = isFling()
                LogUtils.d(
                    TAG,
                    "onMotionEvent: UP, $mPassedDragSlop-$mGoingToOverview-$isFling"
                )
                // Only a gesture that crossed the slop and ends with a fast enough vertical
                // release reports true.
                if (mPassedDragSlop && !mGoingToOverview && isFling) {
                    MistouchTracker.getInterceptor().onGestureEnded(GestureState.GestureEndTarget.HOME)
                    mSwipeAction.accept(true)
                }
                endTouchTracking()
            }
        }
    }

    companion object {
        private const val TAG = "NonGestureInputConsumer"
    }
}
