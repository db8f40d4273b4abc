/*
 * Finishes any running recents animation when a new touch starts, then decides for each touch
 * stream whether its down and up should be re-injected through OplusInputInjectorUtils. The first
 * down of a stream also settles the end target of the animation: home, or the app, or for a
 * recents end target either a home finish or nothing when the last task launch was too recent.
 * processMotionEvent reads the down position against the navigation intercept region, the
 * panoramic avoid zone and the zoom-window/nav-bar overlap, and these checks can stop injection.
 * isValidTouchEvent decides which later events are handled, and needInjectEvent decides whether
 * anything is injected. Up or cancel returns needInjectEvent to true, and injectTime marks when
 * the down was injected so that later pointer events can be compared against it.
 */
package com.android.quickstep.inputconsumers

import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.quickstep.GestureState
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusInputInjectorUtils

class OplusResetGestureInputConsumerImpl(taskAnimationManager: TaskAnimationManager) :
    ResetGestureInputConsumer(taskAnimationManager) {

    /**
     * Recomputed on each up or cancel as whether the move from downPos to lastPos passed the zoom
     * observer's minimum slop.
     */
    private var mCleanZoomNavZone = false
    /**
     * Set on a down only while no quick-settings or notification panel is visible; while it is
     * true, the down and the closing up or cancel return without injecting.
     */
    var mIsZoomBottomIntersectNavZone = false
    
    /**
     * Recorded on a down that is accepted; the up or cancel position is taken relative to it.
     */
    private var downPos = PointF()
    private var lastPos = PointF()
    /**
     * Copied from the touch service on each down; together with isSystemUiExcavateDragHotArea it
     * makes down, up and cancel return early without injecting.
     */
    var panoramicHotAreaAvoidZone = false
    /**
     * The explicit setter exists because the property setter is renamed with JvmName, which avoids
     * a clash between two JVM methods of the same signature.
     */
    fun setNeedInjectEvent(value: Boolean) {
        needInjectEvent = value
    }

    @set:JvmName("setNeedInjectEventProp")
    var needInjectEvent = true
    /**
     * Once a down is accepted, every later event goes through processMotionEvent until an up, a
     * cancel, an injected pointer-down or a rejected down clears this flag.
     */
    private var isValidTouchEvent = false
    /**
     * Uptime in milliseconds of the last injected down, and 0 until the first injection, so
     * eventTime < injectTime is false before then.
     */
    private var injectTime: Long = 0

    override fun onMotionEvent(ev: MotionEvent) {
        // A new touch interrupts the previous gesture's recents animation, and the last gesture's
        // end target decides whether it finishes to home or to the app.
        if (ev.action == MotionEvent.ACTION_DOWN && mTaskAnimationManager.isRecentsAnimationRunning) {
            val baseQuickstepLauncher =
                Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? com.android.launcher.Launcher
            val depthController = baseQuickstepLauncher?.depthController
            mTaskAnimationManager.resetDividerShownState(true)
            val gestureState = mTaskAnimationManager.lastGestureState
            if (gestureState != null) {
                if (gestureState.endTarget == GestureState.GestureEndTarget.HOME) {
                    mTaskAnimationManager.controller?.setWillFinishToHome(true)
                    mTaskAnimationManager.finishRunningRecentsAnimation(true /* toHome */)
                    depthController?.startWallpaperAnimation(
                        false, "app_set_scale"
                    )
                } else if (AppFeatureUtils.enableRecentsViewSpringRectAnim() && gestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                    // 距上次启动任务的时间过短时，这里做一次拦截
                    if (AnimSeqTimeStamp.getTimeGapToLastLaunchTaskTime() < 220L) {
                        // If the last task launch was less than 220 units ago, the recents
                        // animation is left running rather than finished.
                        LogUtils.i(TAG, "pending launch task, block recents finish.")
                    } else {
                        mTaskAnimationManager.controller?.setWillFinishToHome(true)
                        // With the interrupt spring animation, the recents view schedules the
                        // finish after its spring aligns instead of finishing now.
                        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                            val launcher =
                                Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? com.android.launcher.Launcher
                            val rv = launcher?.getOverviewPanel<View>() as? OplusRecentsViewImpl<*, *>
                            rv?.scheduleFinishRecentsAfterInterruptSpringAlign(mTaskAnimationManager)
                        } else {
                            mTaskAnimationManager.finishRunningRecentsAnimation(true /* toHome */)
                        }
                    }
                } else {
                    // Any other end target finishes back to the app.
                    mTaskAnimationManager.controller?.setWillFinishToHome(false)
                    mTaskAnimationManager.finishRunningRecentsAnimation(false /* toHome */)
                }
            } else {
                // No previous recents gesture, assume same as new task
                mTaskAnimationManager.controller?.setWillFinishToHome(false)
                mTaskAnimationManager.finishRunningRecentsAnimation(false /* toHome */)
            }
        }

        // Outside an accepted stream, only a pointer-up older than the last injection is
        // forwarded, and it goes as the up half of the injection.
        if (isValidTouchEvent || ev.action == MotionEvent.ACTION_DOWN) {
            processMotionEvent(ev)
        } else if (ev.actionMasked == MotionEvent.ACTION_POINTER_UP && ev.eventTime < injectTime) {
            LogUtils.d("", TAG, "processMotionEvent ACTION_POINTER_UP")
            OplusInputInjectorUtils.notifyInjectEvent(null, ev)
        }
    }

    private fun processMotionEvent(ev: MotionEvent) {
        // Up and cancel first pass through the zone checks, and either zone ends the stream
        // without injecting while still resetting needInjectEvent.
        if ((ev.actionMasked == MotionEvent.ACTION_CANCEL || ev.actionMasked == MotionEvent.ACTION_UP)) {
            if (PanoramaUtil.supportPanoramicHotAreaAvoid(this) && panoramicHotAreaAvoidZone && PanoramaUtil.isSystemUiExcavateDragHotArea()) {
                if (ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                    isValidTouchEvent = false
                }
                needInjectEvent = true
                return
            }

            lastPos.set(ev.x, ev.y)
            // Example: a down at (100, 500) and an up at (100, 380) pass deltas (0, -120) to the
            // slop check.
            mCleanZoomNavZone = ZoomWindowChangeObserver.isPassedMinMoveSlop(lastPos.x - downPos.x,
            lastPos.y - downPos.y, mTaskAnimationManager.mCtx)

            // 缩放窗口底边框上滑到导航栏热区，重置手势区域
            if (mIsZoomBottomIntersectNavZone && !ZoomWindowChangeObserver.mIsKeyBoardHiden && mCleanZoomNavZone) {
                LogUtils.d("", TAG, "processMotionEvent actionMasked=" + ev.actionMasked + " reset gesture region")
                ZoomWindowChangeObserver.resetZoomBottomIntersectNavZone()
            }
            // The keyboard flag is reset after every up or cancel, whether or not the zoom region
            // was reset.
            ZoomWindowChangeObserver.resetIsKeyBoardHiden()
            if (mIsZoomBottomIntersectNavZone) {
                if (ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                    isValidTouchEvent = false
                }
                needInjectEvent = true
                return
            }
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger that lands before the injection time cancels the stream: it is
                // passed as the down half of the injection and all later events are ignored.
                if (ev.eventTime < injectTime && needInjectEvent) {
                    LogUtils.d("", TAG, "processMotionEvent ACTION_POINTER_DOWN")
                    OplusInputInjectorUtils.notifyInjectEvent(ev, null)
                    isValidTouchEvent = false
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                LogUtils.d("", TAG, "processMotionEvent ACTION_CANCEL")
                isValidTouchEvent = false
                // needInjectEvent is restored here so that a down outside the intercept region
                // affects only its own stream.
                needInjectEvent = true;
            }
            MotionEvent.ACTION_UP -> {
                LogUtils.d("", TAG, "processMotionEvent ACTION_UP inject up event needInject: $needInjectEvent")
                // The up is injected only if the down was injected or allowed, and needInjectEvent
                // returns to true either way for the next stream.
                if (needInjectEvent) {
                    OplusInputInjectorUtils.notifyInjectEvent(null, ev)
                    isValidTouchEvent = false
                }
                needInjectEvent = true;
            }
            MotionEvent.ACTION_DOWN -> {
                // Inside the panoramic avoid zone the down returns before isValidTouchEvent is set
                // and before anything is injected.
                if (PanoramaUtil.supportPanoramicHotAreaAvoid(this)){
                    panoramicHotAreaAvoidZone =
                        OplusBaseTouchInteractionService.getInstance()?.mIsPanoramicHotAreaAvoidZone ?: false
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "point = (" + ev.x.toInt() + ", " + ev.y.toInt() + ") " +
                                "panoramicHotAreaAvoidZone = " + panoramicHotAreaAvoidZone + ", " +
                                "isSystemUiExcavateDragHotArea = " + PanoramaUtil.isSystemUiExcavateDragHotArea())
                    }
                    if (panoramicHotAreaAvoidZone && PanoramaUtil.isSystemUiExcavateDragHotArea()) {
                        return
                    }
                }
                // A down outside the navigation intercept region turns off injection until this
                // stream's up or cancel.
                if (!NavigationController.INSTANCE.get().isPositionInInterceptRegion(ev.x, ev.y)){
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "processMotionEvent ACTION_DOWN. no need inject, " +
                                "because not in InterceptRegion, downPos=[${ev.x}, ${ev.y}]")
                    }
                    needInjectEvent = false
                }
                LogUtils.d("", TAG, "processMotionEvent ACTION_DOWN needInject: $needInjectEvent")
                isValidTouchEvent = true
                // A down whose eventTime is exactly one after its downTime (for example downTime
                // 1000, eventTime 1001) is dropped and the stream is marked invalid.
                if (ev.eventTime - ev.downTime == 1L) {
                    isValidTouchEvent = false
                    return
                }
                downPos.set(ev.x, ev.y)
                
                val touchInteractionService = OplusBaseTouchInteractionService.getInstance()
                // The zoom-overlap check is skipped when either the quick-settings panel or the
                // notification panel is visible, or when the service or its device state is
                // missing.
                val isPanelVisible = touchInteractionService?.mDeviceState?.let {
                    it.isQuickSettingPanelVisible || it.isNotificationPanelVisible
                } ?: false

                if (!isPanelVisible) {
                    // 判断按下点是否在缩放窗口底边框与导航栏热区的相交区域
                    mIsZoomBottomIntersectNavZone = ZoomWindowChangeObserver.isZoomBottomIntersectNavZone(ev)
                    LogUtils.i(TAG, "point = (" + ev.x.toInt() + ", " + ev.y.toInt() + ") " +
                            "mIsZoomBottomIntersectNavZone = " + mIsZoomBottomIntersectNavZone +
                            ", zoomBottomIntersectNavZone=" + ZoomWindowChangeObserver.zoomBottomIntersectNavZone +
                            ", ev=" + ev + "， notificationPanelVisible=" + isPanelVisible)
                    if (mIsZoomBottomIntersectNavZone) {
                        return
                    }
                }
                // Injecting the down and recording the time opens the window in which pointer-down
                // and pointer-up events are compared against injectTime.
                if (needInjectEvent) {
                    OplusInputInjectorUtils.notifyInjectEvent(ev, null)
                    injectTime = SystemClock.uptimeMillis()
                }
            }
        }
    }

    companion object {
        private const val TAG = "OplusResetGestureInputConsumer"
    }
}
