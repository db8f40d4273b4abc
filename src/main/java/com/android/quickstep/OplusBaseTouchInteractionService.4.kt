package com.android.quickstep

import android.view.InputDevice
import android.view.InputEvent
import android.view.MotionEvent
import androidx.lifecycle.LifecycleService
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher3.dragndrop.GlobalInputReceiverClient
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.inputconsumer.TaskbarTISEventInterceptor
import com.android.launcher3.util.DisplayController
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.quickstep.inputconsumers.TaskbarStashInputConsumer
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusInputInjectorUtils
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.SystemGesturesDetectHelper
import java.util.concurrent.CopyOnWriteArrayList

abstract class OplusBaseTouchInteractionService() : LifecycleService() {

    // action_down 手势落在app上触发应用拖拽事件
    // 在action_down时记录downTime 遇到down time相同的事件则表示拖拽结束
    private var downTimeOfAppBeingDragged = 0L
    /**
     * Copy-on-write lets listeners be added while forEach is running without a
     * ConcurrentModificationException; the copy being walked is not affected by the add.
     */
    private val appDragEndListenerList = CopyOnWriteArrayList<Runnable>()
    private val taskbarTISEventInterceptor: TaskbarTISEventInterceptor
    private var mCheckRunnable: Runnable? = null

    @JvmField
    protected var mUncheckedConsumer: InputConsumer? = null
    @JvmField
    protected var mConsumer: InputConsumer? = null
    @JvmField
    protected var mLastConsumer: InputConsumer? = null
    lateinit var mOverviewCommandHelper: OplusOverviewCommandHelperImpl
    @JvmField
    var mGestureState: GestureState? = null

    private fun onInputEvent(ev: InputEvent?) {
        if (ev is MotionEvent) {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                // A new DOWN means any drag that never saw its own UP or CANCEL is gone, so its
                // state and listeners are dropped without running them. Otherwise a stale downTime
                // could match nothing and the listeners would pile up.
                if (downTimeOfAppBeingDragged != 0L || !appDragEndListenerList.isEmpty()) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG, "onInputEvent; downTimeOfAppBeingDragged:$downTimeOfAppBeingDragged" +
                                    "; appDragEndListenerList:${appDragEndListenerList.size}"
                        )
                    }
                    downTimeOfAppBeingDragged = 0L
                    appDragEndListenerList.clear()
                }
            }
        }
        // The reset happens before dispatch and the end listeners run after it, so a drag recorded
        // while this event is handled is still seen when its closing event arrives.
        onInputEventInternal(ev)
        if (ev is MotionEvent) {
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL
            ) {
                // A drag ends only on the UP or CANCEL that belongs to the same gesture as the
                // recorded DOWN, so events from other gestures never fire the listeners. Resetting
                // the time first keeps a listener that starts a new drag from being cleared by
                // this same pass.
                if (ev.downTime == downTimeOfAppBeingDragged) {
                    downTimeOfAppBeingDragged = 0L
                    appDragEndListenerList.forEach { it.run() }
                    appDragEndListenerList.clear()
                }
            }
        }
    }

    private fun onInputEventInternal(ev: InputEvent?) {
        if (ev !is MotionEvent) {
            LogUtils.e(TAG, "Unknown event $ev")
            return
        }
        val event = ev
        // Both a full UP and a POINTER_UP reset the assistant trigger, so lifting any finger ends
        // it.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            NavigationController.get().setAssistantTrigger(false)
        }
        // forward the event to the global input receiver
        if (mUncheckedConsumer is GlobalInputReceiverClient) {
            (mUncheckedConsumer as GlobalInputReceiverClient).onMotionEvent(event)
        }
        // Button navigation without gestures is not handled here
        val navigationMode = DisplayController.getNavigationMode(baseContext)
        if (mDeviceState.isButtonNavMode() && !navigationMode.hasGestures) {
            return
        }
        if (isMotionEventInvalid(event)) {
            if (SystemGesturesDetectHelper.canRetryDetect() && event.actionMasked == MotionEvent.ACTION_DOWN) {
                initSystemGestureInfo(this)
            }
            // An injected down is handed to the detector as a copy and cancelled for the rest of the flow
            val isInjectedDown = event.actionMasked == MotionEvent.ACTION_DOWN
                    && (OplusInputInterceptHelper.get().hasInjected()
                    || (mUncheckedConsumer.let { it == null || it.type and 4 != 0 }
                    && event.eventTime == OplusInputInterceptHelper.get().lastInjectDownTime))
            if (isInjectedDown) {
                val event1 = MotionEvent.obtain(event)
                SystemGesturesDetectHelper.onMotionEvent(event1)
                // The detector gets its own copy because this event is turned into a CANCEL here,
                // and the rest of the pipeline then treats the injected DOWN as cancelled rather
                // than as a new gesture.
                event.action = MotionEvent.ACTION_CANCEL
            } else {
                // 上拉隐藏taskbar需要拦截,防误触放行后续通知栏事件
                val taskbarManager = TaskbarUtils.getTaskbarManager()
                val taskbarStashController =
                    taskbarManager?.mTaskbarActivityContext?.controllers?.taskbarStashController
                val isStashed = taskbarStashController?.isStashed ?: false
                val hasSwipeAnim =
                    mLastConsumer is TaskbarStashInputConsumer && (mLastConsumer as TaskbarStashInputConsumer).hasStarted
                // On a tablet with the taskbar stashed and a stash swipe already started, the
                // event is kept from the system gesture detector so the swipe can keep the stream.
                // In every other case an invalid DOWN stops here.
                if (!AppFeatureUtils.isTablet() || !isStashed || !hasSwipeAnim) {
                    SystemGesturesDetectHelper.onMotionEvent(event)
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        LogUtils.i(TAG, "ev.actionMasked == MotionEvent.ACTION_DOWN  return")
                        RecentsViewAnimUtil.setInDraggingAnimFromLauncher(false)
                        return
                    }
                }
            }
        }
        // 防误触不进处理
        if (mUncheckedConsumer.let { it == null || it.type and 4 != 0 }) {
            if (MistouchTracker.interceptor.isMisTouchInjectDown(event)
                || (event.actionMasked == MotionEvent.ACTION_DOWN && MistouchTracker.interceptor.isMisTouch)
            ) {
                LogUtils.i("", TAG, "onInputEvent misTouch down inject return")
                MistouchTracker.interceptor.setMisTouchState(false)
                return
            }
        }
        // Nothing past this point runs before the user unlocks; all earlier steps, including the
        // global receiver forward, still run.
        if (!mDeviceState.isUserUnlocked()) {
            LogUtils.i("", TAG, "onInputEvent(), mDeviceState user is not unlocked")
            return
        }
        if (taskbarTISEventInterceptor.onInterceptInputEvent(event, mGestureState)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "onInputEvent(), taskbarTISEventInterceptor intercepted")
            }
            return
        }
        onInjectDispatchInputEvent(event)
        OplusInputInjectorUtils.checkAndInjectMotionEvent(event)
    }

    /**
     * Decides whether the consumer is switched after an overview consumer may have been created,
     * and notifies the current consumer when it is.
     */
    private fun checkNeedConsumerSwitched(
        prevGestureState: GestureState,
        ev: MotionEvent,
        isCreatedOverviewConsumer: Boolean
    ): Boolean {
        // The switch is skipped only when an overview consumer was just created and
        // needSkipConsumerSwitched agrees. The current consumer hears about a switch before it
        // happens, never after.
        val needConsumerSwitched = !(isCreatedOverviewConsumer
                && needSkipConsumerSwitched(mLastConsumer, prevGestureState, ev, isCreatedOverviewConsumer))
        if (needConsumerSwitched) {
            mConsumer?.onConsumerAboutToBeSwitched()
        }
        return needConsumerSwitched
    }

    /**
     * Shows or hides the overview, either by a simulated swipe, by an overview command or by
     * starting the recents activity.
     */
    private fun handleOverviewToggle(
        fromKeyEvent: Boolean,
        runningTask: TopTaskTracker.CachedTaskInfo?,
        launcher: Launcher?,
        useActivityCommand: Boolean
    ) {
        closeIntegrationUI()
        // A key toggle with no panoramic window always opens recents through the activity and
        // never simulates a swipe or queues a command.
        if (fromKeyEvent && !PanoramaUtil.hasPanoramicWindow()) {
            RecentsActivityCommand(this, mDeviceState, mOverviewComponentObserver).run()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onOverviewToggle fromKeyEvent with out panoramic window")
            }
            return
        }
        if (needSimulateToOverview(fromKeyEvent, runningTask)) {
            simulateUpSlideToOverview()
        } else {
            // A launcher that is started but not resumed, with every app transition done, is set
            // to alpha 0 with no animation so it does not show before recents comes up.
            if (launcher != null && !launcher.isStarted()
                && launcher.appTransitionManager.checkAllTransitionEnded()
            ) {
                launcher.dragLayer.animationImpl.setAlphaWithoutAnim(0.0f)
            }
            if (AppFeatureUtils.isSupportMultiTapMenu()) {
                val recentsView = this.recentsView
                if (recentsView != null && !recentsView.isRecentTasksEmpty() && !useActivityCommand) {
                    LogUtils.i(TAG, "onOverviewToggle: use command to response menu")
                    if (!mTaskAnimationManager.isRecentsAnimationRunning()) {
                        // When a recents animation is pending but not yet running, a command
                        // inside the 1000 ms window is dropped so the same request does not reach
                        // recents twice.
                        if (OplusBaseTaskAnimationManager.isRecentsAnimPendingRunning()
                            && OplusBaseTaskAnimationManager.skipCommand(1000L)
                        ) {
                            LogUtils.i(
                                TAG,
                                "onOverviewToggle: the user may want to go to the recent, but the recents animation is already waiting to run, so this command is not needed"
                            )
                            return
                        }
                    }
                    if (OplusSimulateEventUtil.realSimulateUpSupportedFromMenuKey()) {
                        if (mConsumer?.activeConsumerInHierarchy is OplusOtherActivityInputConsumer) {
                            mOverviewCommandHelper.interactionHandler = mConsumer?.interactionHandler
                            // The interaction handler is lent to the command helper only for one
                            // gesture; the end callback clears it so a later command does not
                            // reuse a finished handler.
                            mOverviewCommandHelper.interactionHandler?.setGestureEndCallback {
                                mOverviewCommandHelper.interactionHandler = null
                            }
                        }
                    }
                    mOverviewCommandHelper.addCommand(4)
                    return
                }
            }
            RecentsActivityCommand(this, mDeviceState, mOverviewComponentObserver).run()
        }
    }

    /**
     * Runs [runnable] once the launcher is resumed if it is started but not resumed yet,
     * otherwise runs it right away.
     */
    private fun runWhenLauncherResumed(launcher: Launcher, runnable: Runnable) {
        // A launcher that is neither started nor resumed runs the task right away; waiting is only
        // for the started-but-not-resumed state.
        if (!launcher.isResumed() && launcher.isStarted()) {
            launcher.addOplusOnResumeCallback { runnable.run() }
        } else {
            runnable.run()
        }
    }

    private fun recreateInputConsumerIfNeed(event: MotionEvent, retryEveryTimes: Boolean): Boolean {
        if (!mInputConsumer.shouldRecreate()) {
            return false
        }
        // At most one check can be pending on the main handler; while it is queued, further calls
        // do nothing and return false.
        if (mCheckRunnable != null
            && Executors.MAIN_EXECUTOR.handler.hasCallbacks(mCheckRunnable!!)
        ) {
            LogUtils.i(
                TAG,
                "recreateInputConsumerIfNeed mCheckRunnable = null ? " + (mCheckRunnable == null) + " "
            )
            return false
        }
        LogUtils.i(
            TAG,
            "recreateInputConsumerIfNeed: maybe recreateInputConsumerIfNeed, retryEveryTimes: $retryEveryTimes"
        )
        // The event time is read now so the delayed check still uses this event's time 300 ms
        // later, whatever has been dispatched since.
        val rawTime = event.eventTime
        val checkRunnable = Runnable {
            mInputConsumer.recreateInputConsumerIfNeed(
                rawTime,
                Executors.MAIN_EXECUTOR.handler,
                retryEveryTimes
            )
        }
        mCheckRunnable = checkRunnable
        Executors.MAIN_EXECUTOR.handler.postDelayed(checkRunnable, 300)
        return true
    }

    companion object {

        private const val TAG = "OplusBaseTouchInteractionService"

        private var sInstance: OplusBaseTouchInteractionService? = null

        @JvmStatic
        val instance: OplusBaseTouchInteractionService?
            get() = sInstance

        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event: MotionEvent): Boolean {
            val pointerCount = event.getAxisValue(MotionEvent.AXIS_GESTURE_SWIPE_FINGER_COUNT)
                .toInt()
            val classification = event.classification
            val isSwipeThreeFinger =
                pointerCount == 3 && classification == MotionEvent.CLASSIFICATION_MULTI_FINGER_SWIPE
            val hasThreePointer =
                (event.pointerCount == 3)
            // Only a tablet mouse-source event counts. Either the axis reports three fingers with
            // a multi-finger swipe classification, or the event carries exactly three pointers.
            return AppFeatureUtils.isTablet() && (isSwipeThreeFinger || (hasThreePointer)) && event.isFromSource(
                InputDevice.SOURCE_MOUSE
            )
        }
    }

}
