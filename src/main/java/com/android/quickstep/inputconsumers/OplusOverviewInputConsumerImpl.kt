/*
 * Routes touches that arrive while an overview-capable activity is on top. Each event is fed to a
 * velocity tracker, forwarded to the drag layer through proxyTouchEvent, and then handed to the
 * shared OplusInputInterceptHelper for interception and injection. The constructor reads the
 * running task's window configuration once. On an expanded fold screen without a navigation bar, a
 * gesture whose down point falls in the wrong area is marked invalid and is not injected until it
 * ends. The first time the target accepts a touch, overlays and system windows are closed and
 * pointers are pilfered from the input monitor. On up or cancel, the tracker is recycled and the
 * task list filter set on down is cleared, once per consumer.
 */
package com.android.quickstep.inputconsumers

import com.android.quickstep.BaseActivityInterface
import android.app.WindowConfiguration
import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent
import android.view.OplusScreenDragUtil
import android.view.VelocityTracker
import android.view.ViewConfiguration
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.DelayHandleTouchController
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.Utilities
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.testing.TestLogging
import com.android.launcher3.util.DisplayController
import com.android.overlay.OverlayUtils
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.RecentsModel
import com.android.quickstep.TaskUtils
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.uniquelyIdentifies
import com.oplus.quickstep.gesture.helper.OplusGestureHelper
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.utils.OplusLayoutUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil

open class OplusOverviewInputConsumerImpl<S : BaseState<S>, T : StatefulActivity<S>> :
    OverviewInputConsumer<S, T> {

    private companion object {
        private const val TAG = "OplusOverviewInputConsumerImpl"

        /**
         * Sentinel kept when the running task has no window configuration; checkPointInValid
         * treats it as invalid for every point.
         */
        private const val INVALID_ACTIVITY_TYPE = -0x1
    }

    var gestureState: GestureState

    var activity: T

    /**
     * Nullable, so pointers are pilfered only when a monitor was supplied.
     */
    private var inputMonitor: InputMonitorCompat?

    private var deviceState: RecentsAnimationDeviceState

    /**
     * When true, proxyTouchEvent adds an extra edge flag bit to every forwarded event.
     */
    private val isAnimationRunningWhenLauncherNotResumed: Boolean

    private var activityType: Int = INVALID_ACTIVITY_TYPE

    private var appBounds: Rect = Rect()

    private var touchSlop: Int

    /**
     * Reset on each ACTION_DOWN; the slop test for every later event of the gesture measures from
     * here.
     */
    private var downPos: PointF = PointF()

    /**
     * Shared with the intercept helper in the constructor and recycled at most once, guarded by
     * isTrackerRecycled.
     */
    private val velocityTracker: VelocityTracker = VelocityTracker.obtain()

    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture, so later events skip proxy handling
     * of injection and only end tracking.
     */
    private var isPointInValid: Boolean = false

    private var isTrackerRecycled: Boolean = false

    constructor(
        gestureState: GestureState,
        activity: T,
        inputMonitor: InputMonitorCompat?,
        startingInActivityBounds: Boolean,
        deviceState: RecentsAnimationDeviceState,
        isAnimationRunningWhenLauncherNotResumed: Boolean
    ) : super(gestureState, activity, inputMonitor, startingInActivityBounds) {
        this.gestureState = gestureState;
        this.activity = activity;
        this.inputMonitor = inputMonitor;
        this.deviceState = deviceState;
        this.isAnimationRunningWhenLauncherNotResumed = isAnimationRunningWhenLauncherNotResumed;
        touchSlop = ViewConfiguration.get(this.activity).scaledTouchSlop;
        OplusLayoutUtils.updateDefaultContext(this.activity);
        // If any link in this chain is null, activityType stays INVALID_ACTIVITY_TYPE and
        // appBounds stays empty.
        val windowConfig = this.gestureState.runningTask?.topTask?.configuration?.windowConfiguration;
        if (windowConfig != null) {
            this.appBounds = windowConfig.appBounds ?: Rect();
            activityType = windowConfig.activityType;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "init: activityType=" + activityType + ", appBounds=" + this.appBounds.toShortString());
            }
        }
        // The helper is a shared singleton, so its state is reset and given this consumer's
        // tracker before any event reaches it.
        OplusInputInterceptHelper.INSTANCE.get().resetState();
        OplusInputInterceptHelper.INSTANCE.get().setVelocityTracker(velocityTracker);
        RecentsViewAnimUtil.setInGoRecentsAnim(false);
    }

    /**
     * Returns true when the touch should not be injected: the activity type is unknown, the
     * point lies inside the bounds of a home task, or outside the bounds of any other task.
     */
    private fun checkPointInValid(ev: MotionEvent): Boolean {
        return when (activityType) {
            INVALID_ACTIVITY_TYPE -> true
            WindowConfiguration.ACTIVITY_TYPE_HOME -> appBounds.contains(ev.x.toInt(), ev.y.toInt())
            else -> !appBounds.contains(ev.x.toInt(), ev.y.toInt())
        }
    }

    override fun onMotionEvent(ev: MotionEvent) {
        // The tracker always receives the raw event, before any screen-drag offset is applied.
        velocityTracker.addMovement(ev);
        val offsetEv = OplusGestureHelper.offsetEvent(ev);
        // In offset state a copy of the offset event is proxied and then recycled; otherwise the
        // original event is proxied, and proxyTouchEvent restores its location and flags
        // afterwards.
        val handled = if (OplusScreenDragUtil.isOffsetState()) {
            val offEvent = MotionEvent.obtain(offsetEv)
            val offHandled = proxyTouchEvent(offEvent)
            offEvent.recycle()
            offHandled
        } else {
            proxyTouchEvent(ev)
        }
        // mTargetHandledTouch is set here, so this block runs only for the first event the target
        // accepts.
        if (!mTargetHandledTouch && handled) {
            mTargetHandledTouch = true;
            if (!mStartingInActivityBounds) {
                // Overlays are closed only for gestures that started outside the activity bounds.
                // The argument is false only on non-realme-assistant devices that support
                // assistant swipe-up.
                if (FeatureOption.isRLMDevice && FeatureOption.isSupportRealmeHiAssistant()) {
                    gestureState.getActivityInterface<BaseActivityInterface<*, *>>().closeOverlay(true);
                } else if (OverlayUtils.isSupportAssistantSwipeUp()) {
                    gestureState.getActivityInterface<BaseActivityInterface<*, *>>().closeOverlay(false);
                } else {
                    gestureState.getActivityInterface<BaseActivityInterface<*, *>>().closeOverlay(true);
                }
                val launcher: Launcher? = if (activity is Launcher) activity as Launcher else null;
                // System windows are closed only when the activity is a Launcher whose assistant
                // screen is not shown.
                if (launcher != null && !launcher.isAssistScreenShown()) {
                    TaskUtils.closeSystemWindowsAsync("recentapps");
                }
                ActiveGestureLog.INSTANCE.addLog(
                    "startQuickstep: " +
                            (mTarget as? OplusDragLayer)?.run {
                                "activeController=${activeController?.uniquelyIdentifies()}, " +
                                        "proxyTouchController=${proxyTouchController.run {
                                            (this as? DelayHandleTouchController)?.toString() ?: this?.uniquelyIdentifies()
                                        }}"
                            }
                );
            }

            if (inputMonitor != null) {
                TestLogging.recordEvent("Pilfer", "pilferPointers")
                inputMonitor!!.pilferPointers();
            }
        }
        // For an invalid gesture nothing is injected, but up or cancel still recycles the tracker.
        if (isPointInValid && ev.actionMasked != MotionEvent.ACTION_DOWN) {
            endTouchTrackingIfNeed(ev);
            return;
        }
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downPos.set(ev.x, ev.y);
            RecentsModel.INSTANCE.get(activity).mTaskList.setSkipFilterPanoramaTasks(true);
            // Returning here skips injection of the down itself; every accepted down clears
            // isPointInValid, so one rejected gesture does not affect the next.
            if (ScreenUtils.isFoldScreenExpanded() && !DisplayController.hasNavigationBar()) {
                if (checkPointInValid(ev)) {
                    isPointInValid = true;
                    LogUtils.d(TAG, "onMotionEvent: point not in apps bounds, so we should not inject event");
                    return;
                }
            }
            isPointInValid = false;
        }
        // With the spring rect animation disabled, an up the target did not handle, while the
        // Launcher is in BACKGROUND_APP, sends it back to NORMAL.
        if (!AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            if (ev.actionMasked == MotionEvent.ACTION_UP) {
                if (!handled) {
                    val launcher: Launcher? = if (activity is Launcher) activity as Launcher else null;
                    if (launcher?.isInState(LauncherState.BACKGROUND_APP) == true) {
                        (activity as Launcher).stateManager.goToState(LauncherState.NORMAL);
                    }
                }
            }
        }
        // squaredHypot is compared with the squared slop, so a move counts once it reaches the
        // slop distance.
        val handleTouch =
            Utilities.squaredHypot(ev.x - downPos.x, ev.y - downPos.y) >= touchSlop * touchSlop;
        // For example, with touchSlop 24 the threshold is 576. A move of (10, 20) gives 500 and
        // handleTouch is false; (20, 20) gives 800 and it is true.
        OplusInputInterceptHelper.INSTANCE.get().interceptAndInjectMotionEvent(ev, handleTouch);
        endTouchTrackingIfNeed(ev);
    }

    /**
     * Runs its body once per consumer, on the first up or cancel. It recycles the tracker and
     * undoes the panorama-task skip set on ACTION_DOWN.
     */
    private fun endTouchTrackingIfNeed(ev: MotionEvent) {
        val actionMasked = ev.actionMasked;
        if (!isTrackerRecycled &&
            (actionMasked == MotionEvent.ACTION_CANCEL ||
                    actionMasked == MotionEvent.ACTION_UP)) {
            isTrackerRecycled = true;
            try {
                velocityTracker.recycle();
            } catch (exception: IllegalStateException) {
                LogUtils.d(TAG, "tracker recycle exception: $exception");
            }
            RecentsModel.INSTANCE.get(activity).mTaskList.setSkipFilterPanoramaTasks(false);
        }
    }

    /**
     * Forces a one-time task reload when the flag is set, then forwards ev to mTarget in
     * target-local coordinates. It returns whether the target handled it.
     */
    private fun proxyTouchEvent(ev: MotionEvent): Boolean {
        if (RecentsViewAnimUtil.needLoadTaskWhenOverview) {
            RecentsViewAnimUtil.needLoadTaskWhenOverview = false;
            RecentsModel.INSTANCE.get(activity).forceReloadedTasks();
        }

        // Extra edge flags are only set while the event is forwarded to the drag layer.
        val oldEdgeFlags = ev.edgeFlags;
        var edgeFlags = oldEdgeFlags;
        if (!mStartingInActivityBounds) {
            edgeFlags = edgeFlags or 0x100;
        }

        if (isAnimationRunningWhenLauncherNotResumed) {
            edgeFlags = edgeFlags or 0x800000;
        }

        ev.edgeFlags = edgeFlags;
        // Subtracting mLocationOnScreen converts screen to target coordinates. For example, with
        // the target at (0, 100), a touch at y=500 reaches the target at y=400.
        ev.offsetLocation((-mLocationOnScreen[0]).toFloat(), (-mLocationOnScreen[1]).toFloat());
        val handled = mTarget.proxyTouchEvent(ev, mStartingInActivityBounds, false);
        // Location and edge flags are restored after the call, because onMotionEvent keeps using
        // ev in screen coordinates for the slop test and injection.
        ev.offsetLocation(mLocationOnScreen[0].toFloat(), mLocationOnScreen[1].toFloat());
        ev.edgeFlags = oldEdgeFlags;
        return handled;
    }

    /**
     * Does nothing while the target launcher state is OVERVIEW. Otherwise, if an overview panel
     * exists, applies the rotation helper's current touch rotation and display rotation to it.
     */
    override fun setLayoutRotationIfNeed() {
        if (OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW) {
            LogUtils.d("", TAG, "setLayoutRotationIfNeed: LauncherState=" + LauncherState.OVERVIEW);
            return;
        }
        (activity.getOverviewPanel() as RecentsView<*, *>?)?.apply {
            LogUtils.d(
                "", TAG, "setLayoutRotationIfNeed: " +
                        "touchRotation=${deviceState.rotationTouchHelper.currentActiveRotation}, " +
                        "displayRotation=${deviceState.rotationTouchHelper.displayRotation}"
            )
            setLayoutRotation(
                deviceState.rotationTouchHelper.currentActiveRotation,
                deviceState.rotationTouchHelper.displayRotation
            );
        }
    }
}
