/*
 * Extends the focus-less overview consumer with the same point-validity filter and
 * intercept-helper injection, plus a one-shot return home. Each event goes to the tracker, then
 * the superclass, then, unless the gesture was marked invalid on an expanded fold screen, to the
 * helper with a slop-based handleTouch flag. When the recents animation was finishing to an app
 * and the superclass has called onInterceptTouch, a move past goHomeImmediatelyTouchSlop calls
 * onSwipeUp directly. onSwipeUp adds cleanup after the superclass swipe-up: system windows, zoom
 * window, file manager and wallpaper animation.
 */
package com.android.quickstep.inputconsumers

import android.app.WindowConfiguration
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.filemanager.FileManagerUtils
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.TaskUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.events.ui.FinishRunningRecentsAnimationEvent
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.zoomwindow.OplusZoomWindowManager

class OplusOverviewWithoutFocusInputConsumerImpl(
    context: Context,
    deviceState: RecentsAnimationDeviceState?,
    gestureState: GestureState?,
    inputMonitor: InputMonitorCompat?,
    disableHorizontalSwipe: Boolean,
    isRecentsAnimationFinishingToApp: Boolean
) :
    OverviewWithoutFocusInputConsumer(
        context, deviceState, gestureState, inputMonitor,
        disableHorizontalSwipe
    ) {

    private companion object {
        private const val TAG = "OplusOverviewWithoutFocusConsumer"

        private const val INVALID_ACTIVITY_TYPE = -0x1

        /**
         * Called only from onSwipeUp on a pool thread, and only when panoramic fold is
         * unsupported.
         */
        private fun hideZoomWindowOnSwipeUp() {
            OplusZoomWindowManager.getInstance()
                .hideZoomWindow(12)
        }
    }


    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Falls back to touchSlop when context has no resources.
     */
    private val goHomeImmediatelyTouchSlop: Int =
        context.resources?.getDimensionPixelSize(R.dimen.oplus_without_foucs_consumer_go_home_immediately_touch_slop)
            ?: touchSlop
    private var activityType = INVALID_ACTIVITY_TYPE
    private var appBounds: Rect = Rect()
    private var downPos: PointF = PointF()
    private val velocityTracker: VelocityTracker = VelocityTracker.obtain()
    private var isPointInValid = false
    private var isTrackerRecycled = false
    /**
     * Set by onInterceptTouch and never cleared, so once the superclass intercepts, every later
     * move is checked for the go-home slop.
     */
    private var onInterceptTouchMove = false
    /**
     * Cleared after the go-home swipe fires, so it fires at most once per consumer.
     */
    private var isRecentsAnimationFinishingToApp = isRecentsAnimationFinishingToApp

    init {
        // Without a window configuration, activityType stays invalid and every down on an expanded
        // fold screen is rejected.
        mGestureState?.runningTask?.topTask?.configuration?.windowConfiguration?.let { windowConfig ->
            appBounds = windowConfig.appBounds ?: Rect()
            activityType = windowConfig.activityType
        }
        // Registers this consumer's tracker with the shared helper before any event arrives.
        OplusInputInterceptHelper.INSTANCE.get().setVelocityTracker(velocityTracker)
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

    override fun onInterceptTouch() {
        super.onInterceptTouch()
        onInterceptTouchMove = true
    }

    override fun onMotionEvent(ev: MotionEvent) {
        velocityTracker.addMovement(ev);
        // The superclass sees every event, including those of a gesture already marked invalid.
        super.onMotionEvent(ev)
        if (isPointInValid && ev.actionMasked != MotionEvent.ACTION_DOWN) {
            endTouchTrackingIfNeed(ev);
            return
        }
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downPos.set(ev.x, ev.y);
            // Unlike the navigation-bar check used elsewhere, this applies on any expanded fold
            // screen. Returning skips injection of the down.
            if (ScreenUtils.isFoldScreenExpanded() && checkPointInValid(ev)) {
                isPointInValid = true;
                LogUtils.d(TAG, "onMotionEvent: point not in apps bounds, so we should not inject event");
                return;
            }
            isPointInValid = false;
        }
        // The squared distance is compared with the squared slop.
        val handleTouch =
            Utilities.squaredHypot(ev.x - downPos.x, ev.y - downPos.y) >= touchSlop * touchSlop
        OplusInputInterceptHelper.INSTANCE.get().interceptAndInjectMotionEvent(ev, handleTouch);
        // Triggers a swipe up at most once per consumer, since the flag is cleared after it fires;
        // the squared distance is compared against the squared slop.
        if (isRecentsAnimationFinishingToApp && onInterceptTouchMove) {
            if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
                val dy = ev.y - downPos.y
                val dx = ev.x - downPos.x
                // For example, with goHomeImmediatelyTouchSlop 40 the threshold is 1600. A move of
                // (30, 30) gives 1800 and triggers the swipe up.
                if (Utilities.squaredHypot(dx, dy) >=
                    (goHomeImmediatelyTouchSlop * goHomeImmediatelyTouchSlop).toFloat()) {
                    LogUtils.i("", TAG, "recentsAnimationFinishingToApp==true, return to home.")
                    // Called with no fling and a zero velocity.
                    onSwipeUp(false, PointF())
                    isRecentsAnimationFinishingToApp = false
                }
            }
        }
        endTouchTrackingIfNeed(ev);
    }

    /**
     * Recycles the tracker once, on the first up or cancel; an IllegalStateException from recycle
     * is logged and swallowed.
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
        }
    }

    /**
     * If mContext is not a StatefulActivity, there is no panel and notifyGoHome is skipped.
     * Otherwise the panel is told to go home before the superclass swipe-up runs.
     */
    override fun onSwipeUp(wasFling: Boolean, finalVelocity: PointF?) {
        val overviewPanel =
            (mContext as? StatefulActivity<*>)?.getOverviewPanel<OplusRecentsViewImpl<*, *>>();
        val springAnimToHome = overviewPanel?.getSpringAnimToRecent();
        LogUtils.i(TAG, "onSwipeUp; ${springAnimToHome}");
        if (springAnimToHome == true) {
            overviewPanel!!.notifyGoHome();
        }
        super.onSwipeUp(wasFling, finalVelocity)

        TaskUtils.closeSystemWindowsAsync("recentapps");
        if (!PanoramaUtil.supportPanoramicFold()) {
            Executors.THREAD_POOL_EXECUTOR.execute { hideZoomWindowOnSwipeUp() };
        }

        FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
            2,
            "endFlag",
            5
        );

        FileManagerUtils.getInstance().closeFileManager();

        EventBus.getDefault().post(FinishRunningRecentsAnimationEvent(true, true));

        // The wallpaper exit animation starts only when mContext is a Launcher with a depth
        // controller.
        val launcher: Launcher? = if (mContext is Launcher) mContext as Launcher else null;
        launcher?.depthController?.startWallpaperAnimation(
            false,
            "app_recent_exit"
        )
    }
}
