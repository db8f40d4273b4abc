/*
 * Decides for each touch stream handed in by a gesture handler whether it is a quick swipe-up to
 * keep, or a failed swipe whose recorded events are injected back as input.
 * interceptAndInjectMotionEvent is the entry point. On DOWN it copies the event and arms a timeout
 * on the supplied Handler. On MOVE it checks elapsed time and velocity in detectSwipe. On UP or
 * CANCEL it injects whatever the current state requires and then calls resetState. The timeout
 * runnable, the forbid runnable and the public force methods all change the same gestureState,
 * recorded events and inject flags. Separate methods filter DOWN events that repeat an earlier
 * one, which they treat as injected copies.
 */
package com.oplus.quickstep.gesture.helper

import android.os.Handler
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.Surface
import android.view.VelocityTracker
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher.controller.DualBoolLogHelper
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.hooks.OplusCameraSceneHooks
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.OplusInputInjectorUtils
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.SingletonHolder

/**
 * The constructor is private, so the single instance is obtained through the companion
 * SingletonHolder's get().
 */
class OplusInputInterceptHelper private constructor() {
    /**
     * When true, resetThreshold uses 800 ms for both timeouts and adjustThreshold keeps the
     * default thresholds. MistouchTracker's forbid result is also ignored on DOWN and on MOVE.
     */
    var mIsCUICase = false
    /**
     * This is a copy taken on ACTION_DOWN and recycled in resetState. The injectors read it, and
     * runTimeout falls back to it when no up event exists.
     */
    var downEvent : MotionEvent? = null
        private set
    /**
     * Copy of the final UP or CANCEL. It is set in that branch and cleared by the resetState that
     * ends the same branch.
     */
    private var upEvent : MotionEvent? = null
    /**
     * Once this list is non-empty, injection switches from notifyInjectEvent to
     * notifyInjectAllEvent so the pointer events go out too.
     */
    private val pointerEvent = mutableListOf<MotionEvent>() // 存储多点操作事件

    /**
     * Uptime at ACTION_DOWN. detectSwipe measures elapsed time from here only until a first MOVE
     * is recorded.
     */
    private var downTime = 0L

    /**
     * Only SWIPE_DETECTING runs detectSwipe and lets the timeouts fail the gesture. A MOVE that
     * leaves this at SWIPE_FAIL makes the entry point return true.
     */
    var gestureState: State = State.SWIPE_DETECTING

    /**
     * Id of the first pointer at DOWN. Velocities are read for this pointer only.
     */
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    fun setVelocityTracker(value: VelocityTracker?) {
        velocityTracker = value
    }

    /**
     * The property's own setter is renamed for the JVM so it doesn't clash with setVelocityTracker
     * above. A null tracker makes detectSwipe fail the swipe and stops onSwipeFailed from being
     * called.
     */
    @set:JvmName("setVelocityTrackerProp")
    var velocityTracker : VelocityTracker? = null

    fun setHandler(value: Handler?) {
        handler = value
    }

    /**
     * Every timeout is posted through this handler. While it is null nothing is posted, so only
     * MOVE events can end detection.
     */
    @set:JvmName("setHandlerProp")
    var handler : Handler? = null

    fun setListener(value: IGestureStateChangeListener?) {
        listener = value
    }

    @set:JvmName("setListenerProp")
    var listener : IGestureStateChangeListener? = null

    /**
     * Makes the camera preview hook fire at most once per gesture. It is cleared on DOWN and in
     * resetState.
     */
    private var cameraPreviewPausedOnPassedMoveSlop = false

    fun setDisplayRotation(value: Int) {
        displayRotation = value
    }

    @set:JvmName("setDisplayRotationProp")
    var displayRotation : Int = Surface.ROTATION_0

    /**
     * Latched to true by the first MOVE over the velocity threshold. It stays true even if the
     * finger slows, until the next DOWN or reset.
     */
    private var passedMinimumVelocitySlop = false
    /**
     * Limits the main injection in injectAllEvent to once per gesture.
     */
    private var hasInjectEvent = false
    fun setNeedInject(value: Boolean) {
        needInject = value
    }

    /**
     * Nothing is injected unless a caller has set this. resetState clears it for every gesture.
     */
    @set:JvmName("setNeedInjectProp")
    var needInject: Boolean = false
    var lastInjectDownTime : Long = 0
    /**
     * Uptime of the last main injection. resetState does not clear it.
     */
    private var injectTime : Long = 0L
    /**
     * Holds -1 until the first MOVE of a gesture stores its uptime.
     */
    private var firstMoveTime = FIRST_MOVE_DEFAULT_TIME
    /**
     * The three thresholds below are switched between default and game values by resetThreshold
     * and adjustThreshold.
     */
    private var mSwipeUpTimeoutMs = SWIPE_TIMEOUT_MS
    private var mSwipeUpNoMoveTimeoutMs = SWIPE_TIMEOUT_MS_WITHOUT_MOVE
    private var mVelocityThreshold = VELOCITY_MINIMUM_THRESHOLD
    /**
     * The three fields below remember the last trackpad DOWN or HOVER_EXIT seen by
     * needInterceptTrackpadInjectEvent.
     */
    private var lastEventAction = MotionEvent.ACTION_CANCEL
    private var lastEventTime = 0L
    private var lastDownTime = 0L
    /**
     * Event time of the last ACTION_DOWN. Both interceptInjectEvent overloads read and update it.
     */
    private var lastActionDownEventTime = 0L

    /**
     * Kept as fields so removeCallbacks matches the exact instance that postDelayed scheduled.
     */
    private val forceForbidSwipeRunnable = Runnable { forceForbidSwipe() }
    private val timeoutRunnable = Runnable { runTimeout() }

    /**
     * finishAnimBeforeInject is true only for UP or CANCEL arriving while still detecting. It is
     * false when called from the timeout or after the swipe has already failed.
     */
    interface IGestureStateChangeListener {
        fun onSwipeFailed(ev: MotionEvent, finishAnimBeforeInject: Boolean)
    }

    /**
     * DETECTING moves to SUCCESS or FAIL through detectSwipe, the timeout, the forbid runnable or
     * a mistouch MOVE. SUCCESS_BUT_NEED_INJECT is set only by notifyInjectEventWhenSwipeSuccess,
     * and resetState returns to DETECTING.
     */
    enum class State {
        SWIPE_DETECTING, // 正在断定手势是否可以被划上去 （默认状态）
        SWIPE_SUCCESS, // 手势由被快速划上去的手势，后面不再拦截后面的事件的状态，但是事件可以给到 Launcher
        SWIPE_FAIL, // 当前手势不被判定为用户想要划上去的手势，不把后面的事件给到 Launcher
        SWIPE_SUCCESS_BUT_NEED_INJECT, // ?相当于SWIPE_SUCCESS，唯一区别是 不再把事件给到 Launcher
    }

    companion object INSTANCE : SingletonHolder<OplusInputInterceptHelper>(::OplusInputInterceptHelper) {
        private const val TAG = "OplusInputInterceptHelper"
        private const val VELOCITY_MINIMUM_THRESHOLD = 200 // px/s
        private const val VELOCITY_MINIMUM_THRESHOLD_GAME = 500 // px/s
        private const val SWIPE_TIMEOUT_MS_GAME = 100L
        private const val SWIPE_TIMEOUT_MS_WITHOUT_MOVE = 600L
        private const val SWIPE_TIMEOUT_MS_WITHOUT_MOVE_QUICK = 350L
        private const val SWIPE_TIMEOUT_MS_WITHOUT_MOVE_CUI = 800L
        // if move event is slower than this value will also cause swipe fail
        private const val SWIPE_TIMEOUT_MS_WITHOUT_MOVE_GAME = 150L
        /**
         * Evaluated once, when the class is loaded. It gives 400 ms on tablets or level B
         * animation configs, and 250 ms everywhere else.
         */
        private val SWIPE_TIMEOUT_MS = if (AppFeatureUtils.isTablet()
            || LauncherAnimConfig.isLevelBOrBPlus()) {
            400L
        } else {
            250L
        }
        private const val FIRST_MOVE_DEFAULT_TIME = -1L
    }

    /**
     * Runs synchronously from ACTION_DOWN when MistouchTracker forbids the swipe. Setting FAIL
     * makes onGestureStateChange inject the recorded down and pointer events at once. It has no
     * effect once the state has left DETECTING.
     */
    private fun forceForbidSwipe() {
        if (gestureState == State.SWIPE_DETECTING) {
            if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "forbid swipe")
            gestureState = State.SWIPE_FAIL
            onGestureStateChange(downEvent)
        }
    }

    /**
     * Fires mSwipeUpNoMoveTimeoutMs after the last reschedule if no MOVE has decided the gesture,
     * for example 350 ms on a phone. It fails the gesture, injects, counts the timeout and
     * notifies the listener. With a null tracker it returns before resetState, so FAIL stays in
     * place until UP or CANCEL.
     */
    private fun runTimeout() {
        if (gestureState == State.SWIPE_DETECTING) {
            if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "swipe fail, time out")
            gestureState = State.SWIPE_FAIL
            onGestureStateChange(downEvent)
            GestureFailedStatisticHelper.INSTANCE.get()
                    .timeOutInc(displayRotation)
            if (velocityTracker == null) {
                return
            }
            val lastEventFromUp = upEvent
            val lastEventFromDown = downEvent
            if (lastEventFromUp == null && lastEventFromDown == null) {
                return
            }
            // The non-null assertion holds because both events were checked for null just above.
            listener?.onSwipeFailed(lastEventFromUp ?: lastEventFromDown!!, false)
            resetState()
        }
    }

    /**
     * Game thresholds apply only in game mode, in landscape or on an expanded fold, outside CUI,
     * and when long click is not allowed. In that case a swipe must pass 500 px/s within 100 ms of
     * its first move, and the no-move timeout drops to 150 ms.
     */
    private fun adjustThreshold() {
        if (!MistouchTracker.gestureMistouchModeObserver.isInGame() || !(MistouchTracker.isLandscape()
            || ScreenUtils.isFoldScreenExpanded()) || mIsCUICase) {
            resetThreshold()
            return
        }
        if (TaskbarUtils.canLongClickInGameMode()) {
            LogUtils.d(TAG, "canLongClickInGameMode()")
            resetThreshold()
            return
        }
        if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "adjustThreshold()")
        mSwipeUpTimeoutMs = SWIPE_TIMEOUT_MS_GAME
        mSwipeUpNoMoveTimeoutMs = SWIPE_TIMEOUT_MS_WITHOUT_MOVE_GAME
        mVelocityThreshold = VELOCITY_MINIMUM_THRESHOLD_GAME
    }

    /**
     * Runs on each MOVE while detecting. Simulated events succeed at once, and a swipe that is too
     * slow fails. Success otherwise needs both the move slop and the velocity latch. If neither
     * outcome is reached the state stays DETECTING, and a later MOVE or the timeout decides it. On
     * failure the caller's onGestureStateChange does the injecting.
     */
    private fun detectSwipe(passedMinimumMoveSlop: Boolean,
                            squaredMinimumTouchSlop: Float?,
                            interactionHandler: AbsSwipeUpHandler<*, *, *>?,
                            isSimulate: Boolean
    ) {
        if (isSimulate) {
            if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "detectSwipe ->isSimulate set gestureState to SWIPE_SUCCESS")
            handler?.removeCallbacks(timeoutRunnable)
            gestureState = State.SWIPE_SUCCESS
            return
        }
        // Example with the 250 ms default: first move at 1000 and a MOVE at 1260 gives elapsed
        // 260, which is over 250, so the swipe fails.
        val realDownTime = if (firstMoveTime > 0) firstMoveTime else downTime
        val elapsed = SystemClock.uptimeMillis() - realDownTime
        // A handler whose gesture has started, with the slop passed and a positive squared slop,
        // is exempt from the elapsed-time failure.
        val isTwoFingerSwipeAndSwipeSucceed =
            (interactionHandler?.hasGestureStart() == true
                && passedMinimumMoveSlop
                && squaredMinimumTouchSlop != null
                && squaredMinimumTouchSlop > 0f
            )
        if (elapsed > mSwipeUpTimeoutMs && !isTwoFingerSwipeAndSwipeSucceed) {
            LogUtils.i(TAG, "swipe fail, passedMinimumMoveSlop=" + passedMinimumMoveSlop
                    + ", firstMoveTime=" + firstMoveTime
                    + ", downTime=" + downTime
                    + ", elapsed=" + elapsed
                    + ", mSwipeUpTimeoutMs=" + mSwipeUpTimeoutMs)
            gestureState = State.SWIPE_FAIL
            if (passedMinimumMoveSlop) {
                GestureFailedStatisticHelper.INSTANCE.get()
                        .speedFailedInc(displayRotation)
            } else {
                GestureFailedStatisticHelper.INSTANCE.get()
                        .moveDistanceFailedInc(displayRotation)
            }
            handler?.removeCallbacks(timeoutRunnable)
            return
        }

        val velocityTracker = velocityTracker
        if (velocityTracker == null) {
            if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "detectSwipe: velocityTracker is null, will set as SWIPE_FAIL")
            gestureState = State.SWIPE_FAIL
            handler?.removeCallbacks(timeoutRunnable)
            return
        }
        // The 1000 ms unit makes velocities px/s, matching the thresholds. Either axis alone can
        // latch the flag.
        velocityTracker.computeCurrentVelocity(1000)
        if (Math.abs(velocityTracker.getXVelocity(activePointerId)) > mVelocityThreshold
            || Math.abs(velocityTracker.getYVelocity(activePointerId)) > mVelocityThreshold) {
            if (!passedMinimumVelocitySlop) {
                if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "detectSwipe -> velocity greater than ${mVelocityThreshold} px/s")
                passedMinimumVelocitySlop = true
            }
        }

        // Clearing the timeout here keeps runTimeout from later turning a successful swipe into a
        // failure.
        if (passedMinimumMoveSlop && passedMinimumVelocitySlop) {
            if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "detectSwipe -> set gestureState to SWIPE_SUCCESS")
            handler?.removeCallbacks(timeoutRunnable)
            gestureState = State.SWIPE_SUCCESS
        }
    }

    /**
     * Nothing is injected when the recorded down lies outside the intercept region. The main
     * branch runs once per gesture. The second branch only re-injects pointer events that arrived
     * before the last injection, when the caller asks with injectPointerDownIfNeed.
     */
    private fun injectAllEvent(injectPointerDownIfNeed: Boolean = false) {
        val lastDownEvent = downEvent
        if (lastDownEvent != null && !NavigationController.INSTANCE.get()
                        .isPositionInInterceptRegion(lastDownEvent.x, lastDownEvent.y)) {
            if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "injectAllEvent: down no need inject, not in InterceptRegion")
            return
        }
        DualBoolLogHelper.log("injectAllEvent: needInject=", needInject, ", hasInjectEvent=", hasInjectEvent, TAG)
        if (needInject && !hasInjectEvent) {
            hasInjectEvent = true
            lastInjectDownTime = downEvent?.eventTime ?: 0L
            injectTime = SystemClock.uptimeMillis()
            if (pointerEvent.isEmpty()) {
                // Called during MOVE, upEvent is still null here, so only the down goes out.
                OplusInputInjectorUtils.notifyInjectEvent(downEvent, upEvent)
            } else {
                OplusInputInjectorUtils.notifyInjectAllEvent(downEvent, upEvent, pointerEvent)
            }
        } else if (injectPointerDownIfNeed && pointerEvent.isNotEmpty()
            && pointerEvent[0].eventTime < injectTime) {
            LogUtils.i(TAG, "injectAllEvent inject pointer down if need pointerEv: "
                    + pointerEvent[0] + " injectTime: " + injectTime)
            OplusInputInjectorUtils.notifyInjectAllEvent(null, null, pointerEvent)
        }
    }

    /**
     * Applies the same region check as the down, so an up whose down was skipped is never
     * injected.
     */
    private fun injectUpEventIfNeed() {
        if (needInject && upEvent != null) {
            val lastDownEvent = downEvent
            if (lastDownEvent != null && !NavigationController.INSTANCE.get()
                            .isPositionInInterceptRegion(lastDownEvent.x, lastDownEvent.y)) {
                if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "injectUpEventIfNeed: down no need inject, so up no need")
                return
            }
            LogUtils.i(TAG, "injectUpEventIfNeed: inject up event")
            OplusInputInjectorUtils.notifyInjectEvent(null, upEvent)
        }
    }

    /**
     * A null event is ignored. Only SWIPE_FAIL triggers injection, and injectAllEvent's once-only
     * flag stops repeated MOVEs from injecting again.
     */
    private fun onGestureStateChange(ev: MotionEvent?) {
        ev ?: return
        when (gestureState) {
            State.SWIPE_DETECTING -> return
            State.SWIPE_FAIL -> {
                injectAllEvent()
            }

            else -> {}
        }
    }

    /**
     * The camera hook runs once per gesture, after the move slop is passed, and only while
     * detecting or succeeded.
     */
    private fun pauseCameraPreviewIfPassedMinimumMoveSlop(passedMinimumMoveSlop: Boolean,
                                                          runningPackageName: String?) {
        if (!passedMinimumMoveSlop || cameraPreviewPausedOnPassedMoveSlop) {
            return
        }
        if (gestureState != State.SWIPE_DETECTING && gestureState != State.SWIPE_SUCCESS) {
            return
        }
        cameraPreviewPausedOnPassedMoveSlop = true
        OplusCameraSceneHooks.onRecentsGesturePassedMinimumMoveSlopForCameraPreview(runningPackageName)
    }

    /**
     * Recycles and drops every recorded copy, then resets the flags and the state. If a handler
     * exists with no timeout pending, it returns early and keeps the handler, tracker, listener
     * and thresholds. Otherwise, such as UP while a timeout is still pending, it clears all of
     * these too.
     */
    fun resetState() {
        if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "resetState()")
        firstMoveTime = FIRST_MOVE_DEFAULT_TIME
        downEvent?.recycle()
        upEvent?.recycle()
        pointerEvent.forEach {
            it.recycle()
        }
        downEvent = null
        upEvent = null
        pointerEvent.clear()

        passedMinimumVelocitySlop = false
        cameraPreviewPausedOnPassedMoveSlop = false
        hasInjectEvent = false
        needInject = false
        gestureState = State.SWIPE_DETECTING

        if (handler != null && !handler!!.hasCallbacks(timeoutRunnable)) {
            return
        }
        velocityTracker = null
        handler?.removeCallbacks(timeoutRunnable)
        handler = null
        listener = null
        resetThreshold()
    }

    /**
     * With CUI, both timeouts are 800 ms. Otherwise the move timeout is SWIPE_TIMEOUT_MS, and the
     * no-move timeout is 600 ms on tablets or expanded folds and 350 ms elsewhere. The velocity
     * threshold always returns to 200 px/s.
     */
    fun resetThreshold() {
        mSwipeUpTimeoutMs = if (mIsCUICase) {
            SWIPE_TIMEOUT_MS_WITHOUT_MOVE_CUI
        } else {
            SWIPE_TIMEOUT_MS
        }
        mSwipeUpNoMoveTimeoutMs = if (mIsCUICase) {
            SWIPE_TIMEOUT_MS_WITHOUT_MOVE_CUI
        } else if (AppFeatureUtils.isTablet()
            || ScreenUtils.isFoldScreenExpanded()
        ) {
            SWIPE_TIMEOUT_MS_WITHOUT_MOVE
        } else {
            SWIPE_TIMEOUT_MS_WITHOUT_MOVE_QUICK
        }
        mVelocityThreshold = VELOCITY_MINIMUM_THRESHOLD
        if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "resetThreshold: mSwipeUpNoMoveTimeoutMs: $mSwipeUpNoMoveTimeoutMs, mSwipeUpTimeoutMs: $mSwipeUpTimeoutMs, mVelocityThreshold: $mVelocityThreshold")
    }

    fun hasInjected(): Boolean {
        return hasInjectEvent
    }

    /**
     * Removing the pending runnable before posting keeps at most one timeout queued.
     */
    fun rescheduleTimeoutRunnable() {
        handler?.removeCallbacks(timeoutRunnable)
        handler?.postDelayed(timeoutRunnable, mSwipeUpNoMoveTimeoutMs)
    }

    fun isDownEventValid(): Boolean {
        return downEvent != null
    }

    /**
     * Shortcut without the touch slop and without threshold adjustment.
     */
    fun interceptAndInjectMotionEvent(ev: MotionEvent, passedMinimumMoveSlop: Boolean): Boolean {
        return interceptAndInjectMotionEvent(ev, passedMinimumMoveSlop, null, false)
    }

    /**
     * Returns true only for a MOVE that leaves the state at SWIPE_FAIL, and false for every other
     * event.
     */
    fun interceptAndInjectMotionEvent(ev: MotionEvent,
                                      passedMinimumMoveSlop: Boolean,
                                      squaredMinimumTouchSlop: Float?,
                                      dynamicThreshold: Boolean,
                                      isMisTouchDownValid: Boolean = false,
                                      interactionHandler: AbsSwipeUpHandler<*, *, *>? = null,
                                      runningPackageName: String? = null): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Thresholds are chosen once at DOWN and kept for the rest of the gesture.
                if (dynamicThreshold) {
                    adjustThreshold()
                }
                activePointerId = ev.getPointerId(0)
                downTime = SystemClock.uptimeMillis()
                // Copied so the event stays usable after the caller's object is reused. resetState
                // recycles it.
                downEvent = MotionEvent.obtain(ev)
                cameraPreviewPausedOnPassedMoveSlop = false
                // A forbidden DOWN fails at once and injects the down. Otherwise the no-move
                // timeout is armed.
                val needForbidSwipe = MistouchTracker.needForbidSwipe(ev)
                if (needForbidSwipe && !mIsCUICase) {
                    forceForbidSwipeRunnable.run()
                } else {
                    rescheduleTimeoutRunnable()
                }
                if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "interceptAndInjectMotionEvent, needForbidSwipe=$needForbidSwipe")
                passedMinimumVelocitySlop = false
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "interceptAndInjectMotionEvent: event finished, and action is ${ev.actionMasked}")
                upEvent = MotionEvent.obtain(ev)

                when (gestureState) {
                    // A successful swipe injects nothing and falls through to resetState.
                    State.SWIPE_SUCCESS -> {

                    }

                    // The earlier events were injected by notifyInjectEventWhenSwipeSuccess, so
                    // only the up remains to inject.
                    State.SWIPE_SUCCESS_BUT_NEED_INJECT -> {
                        if (ev.actionMasked == MotionEvent.ACTION_UP) {
                            injectUpEventIfNeed()
                        }
                    }

                    // The down went out when the state turned FAIL, so only the up is injected
                    // here.
                    State.SWIPE_FAIL -> {
                        if (ev.actionMasked == MotionEvent.ACTION_UP) {
                            injectUpEventIfNeed()
                        }

                        if (velocityTracker != null) {
                            listener?.onSwipeFailed(ev, false)
                        }
                    }

                    else -> { //case State.SWIPE_DETECTING
                        // A mouse CANCEL on a tablet only drops the timeout, with no callback and
                        // no injection.
                        if (ev.actionMasked == MotionEvent.ACTION_CANCEL
                                && ev.isFromSource(InputDevice.SOURCE_MOUSE)
                                && AppFeatureUtils.isTablet()) {
                            handler?.removeCallbacks(timeoutRunnable)
                        } else {
                            if (velocityTracker != null) {
                                listener?.onSwipeFailed(ev, true)
                            }

                            // With isMisTouchDownValid only the up is injected. Otherwise
                            // injectAllEvent sends the down, pointer and up events together.
                            if (isMisTouchDownValid && ev.actionMasked == MotionEvent.ACTION_UP) {
                                injectUpEventIfNeed()
                            } else {
                                injectAllEvent()
                            }
                        }
                    }
                }

                // Every UP or CANCEL ends the gesture here, whatever the state.
                resetState()
            }

            MotionEvent.ACTION_MOVE -> {
                if (firstMoveTime == FIRST_MOVE_DEFAULT_TIME) {
                    firstMoveTime = SystemClock.uptimeMillis()
                }
                // A mistouch MOVE can fail a gesture even after it has succeeded.
                if (MistouchTracker.needForbidSwipe(ev) && !mIsCUICase) {
                    gestureState = State.SWIPE_FAIL
                }

                if (gestureState == State.SWIPE_DETECTING) {
                    detectSwipe(passedMinimumMoveSlop, squaredMinimumTouchSlop, interactionHandler,
                        OplusSimulateEventUtil.isSimulateEvent(ev))
                }

                pauseCameraPreviewIfPassedMinimumMoveSlop(passedMinimumMoveSlop, runningPackageName)
                onGestureStateChange(ev)
                if (gestureState == State.SWIPE_FAIL) {
                    LogUtils.i(TAG, "interceptAndInjectMotionEvent, gestureState is SWIPE_FAIL")
                    handler?.removeCallbacks(timeoutRunnable)
                    return true
                }
            }

            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                // Pointer events don't affect detection; they are stored only for later injection.
                pointerEvent.add(MotionEvent.obtain(ev)) // 存储当前事件
            }
        }

        return false
    }

    /**
     * Injects the down and any pointer events recorded so far. upEvent is normally null at this
     * point.
     */
    fun injectWhenMisTouchDown() {
        LogUtils.i(TAG, "injectWhenMisTouchDown ")
        injectAllEvent()
    }

    fun forceResetStateIfNeed() {
        if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "forceResetStateIfNeed()")
        // Resets only gestures left in SWIPE_SUCCESS_BUT_NEED_INJECT; every other state is kept.
        if (gestureState != State.SWIPE_SUCCESS_BUT_NEED_INJECT) return
        resetState()
    }

    /**
     * Injects what was recorded, then clears everything. byPointerDown lets stored pointer events
     * be injected again after an earlier injection.
     */
    fun forceCancelGesture(byPointerDown: Boolean = false) {
        if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "forceCancelGesture($byPointerDown)")
        injectAllEvent(byPointerDown)
        resetState()
    }

    /**
     * The following UP then injects only the up event, through the SWIPE_SUCCESS_BUT_NEED_INJECT
     * branch.
     */
    fun notifyInjectEventWhenSwipeSuccess() {
        if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "notifyInjectEventWhenSwipeSuccess()")
        injectAllEvent()
        gestureState = State.SWIPE_SUCCESS_BUT_NEED_INJECT
    }

    /**
     * 判断是否是由两个手指在触摸板上进行的滑动事件
     */
    fun isTwoFingerSwipeTrackpadEvent(ev: MotionEvent) : Boolean {
        // This is an exact source comparison, so a source with additional flags does not match.
        return ev.source == InputDevice.SOURCE_MOUSE
                && ev.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER
                && ev.classification == MotionEvent.CLASSIFICATION_TWO_FINGER_SWIPE
    }

    /**
     * Returns true for a two-finger trackpad DOWN whose eventTime and downTime equal those of the
     * qualifying HOVER_EXIT just before it. Only qualifying events update the remembered values.
     */
    fun needInterceptTrackpadInjectEvent(ev: MotionEvent): Boolean {
        if (!(ev.actionMasked == MotionEvent.ACTION_DOWN || ev.actionMasked == MotionEvent.ACTION_HOVER_EXIT)) {
            return false
        }
        // INSTANCE.get() returns this same singleton.
        if (!INSTANCE.get().isTwoFingerSwipeTrackpadEvent(ev)) {
            return false
        }

        val intercept = ev.actionMasked == MotionEvent.ACTION_DOWN
                && lastEventAction == MotionEvent.ACTION_HOVER_EXIT
                && ev.eventTime == lastEventTime
                && ev.downTime == lastDownTime
        lastEventTime = ev.eventTime
        lastDownTime = ev.downTime
        lastEventAction = ev.actionMasked
        return intercept
    }

    /**
     * Example: a DOWN with eventTime 5001 and downTime 5000, after a last DOWN at 4000, is
     * intercepted. A repeated eventTime is also intercepted, except for a trackpad two-finger DOWN
     * whose time difference is not 1.
     */
    fun interceptInjectEvent(ev: MotionEvent): Boolean {
        if(ev.actionMasked != MotionEvent.ACTION_DOWN) return false
        val currentT = ev.eventTime
        val isDoubleInject = currentT - ev.downTime == 1L
        val isTwoFingerSwipeTrackpadEv = isTwoFingerSwipeTrackpadEvent(ev)

        val lastT = lastActionDownEventTime
        lastActionDownEventTime = currentT
        // 如果注入的同一个事件，则拦截
        if ((isDoubleInject && lastT != currentT) || (lastT == currentT && (!isTwoFingerSwipeTrackpadEv || isDoubleInject))) {
            LogUtils.i(TAG, "interceptInjectEvent(MotionEvent) --> the event is injected event $ev" +
                ", isTwoFingerSwipeTrackpadEvent = $isTwoFingerSwipeTrackpadEv")
            return true
        }
        return false
    }

    /**
     * Calls valid(true) for each DOWN, then valid(false) when intercepting, and records the
     * downTime as invalid. There is no trackpad exception in this overload.
     */
    fun interceptInjectEvent(ev: MotionEvent, valid: (Boolean) -> Unit): Boolean {
        if(ev.actionMasked == MotionEvent.ACTION_DOWN) {
            val lastT = lastActionDownEventTime
            lastActionDownEventTime = ev.eventTime
            valid(true)
            if (((ev.eventTime - ev.downTime == 1L) && lastT != lastActionDownEventTime)
                || (lastT == lastActionDownEventTime)) {
                LogUtils.i(TAG, "interceptInjectEvent -> the event is injected event $ev")
                OplusInputInjectorUtils.mInvalidDownTime = ev.downTime
                valid(false)
                return true
            }
        }
        return false
    }
}
