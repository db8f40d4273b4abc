package com.android.quickstep

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.hardware.input.InputManager
import android.view.InputDevice
import android.view.InputMonitor
import android.view.MotionEvent
import androidx.lifecycle.LifecycleService
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogUtils
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.folder.Folder
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.quickstep.inputconsumers.OplusOtherActivityThreeFingerInputConsumer
import com.android.quickstep.inputconsumers.OplusOverviewInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusOverviewWithoutFocusInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusResetGestureInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusThreeFingerOverviewInputConsumerImpl
import com.android.quickstep.inputconsumers.TaskbarUnstashInputConsumer
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.android.systemui.shared.system.InputChannelCompat
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.TouchEventUtils
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.OplusInputManager
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.SystemGesturesDetectHelper

abstract class OplusBaseTouchInteractionService : LifecycleService() {

    protected lateinit var mInputMonitorCompat: InputMonitorCompat
    protected lateinit var mInputEventReceiver: InputChannelCompat.InputEventReceiver
    private var lastOtherActivityTouchRotation = 0

    private var mMayContinueThreeFingerInputConsumer = false
    private var isInvalidEvent = false
    private var statusBarHeight = 0
    lateinit var mTaskAnimationManager: TaskAnimationManager

    @JvmField
    protected var mUncheckedConsumer: InputConsumer? = null
    @JvmField
    protected var mConsumer: InputConsumer? = null


    @JvmField
    protected val mLauncherSwipeHandlerFactory: AbsSwipeUpHandler.Factory
    @JvmField
    protected val mFallbackSwipeHandlerFactory: AbsSwipeUpHandler.Factory


    companion object {

        private var sInstance: OplusBaseTouchInteractionService? = null
        @JvmStatic
        fun getInstance() = sInstance

        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event: MotionEvent): Boolean {
            val axis = event.getAxisValue(MotionEvent.AXIS_GESTURE_SWIPE_FINGER_COUNT).toInt()
            val isFromTouch: Boolean = event.getClassification() ==
                MotionEvent.CLASSIFICATION_MULTI_FINGER_SWIPE
            // Needs a tablet and a mouse-source event with either a classified three-finger
            // touchpad swipe or exactly three pointers; a finger count of 3 without the
            // multi-finger-swipe classification does not qualify.
            return AppFeatureUtils.isTablet() && (axis == 3 && isFromTouch || event.getPointerCount() == 3) &&
                event.isFromSource(InputDevice.SOURCE_MOUSE)
        }
    }

    private fun createOplusOverviewInputConsumer(
        previousGestureState: GestureState,
        gestureState: GestureState,
        event: MotionEvent,
        forceOverviewInputConsumer: Boolean,
        consumerSwitchedMethod: java.util.function.Function<Boolean, Unit>,
        zoomWindowOverlayOnLauncher: Boolean
    ): InputConsumer {
        val activity =
            gestureState.getRawActivityInterface().getCreatedActivity()
        // Without a created activity there is nothing to route overview gestures to, so the
        // gesture is reset and reported as not switched.
        if (activity == null) {
            consumerSwitchedMethod.apply(false)
            return mResetGestureInputConsumer
        }
        // A gesture starting within 220 ms of the last task launch, while a recents animation that
        // ended in RECENTS is still running, gets the reset consumer so it cannot disturb the
        // pending launch.
        if (mTaskAnimationManager.isRecentsAnimationRunning() &&
            AnimSeqTimeStamp.getTimeGapToLastLaunchTaskTime() < 220L &&
            previousGestureState.getEndTarget() ===
            GestureState.GestureEndTarget.RECENTS &&
            AppFeatureUtils.enableRecentsViewSpringRectAnim()
        ) {
            consumerSwitchedMethod.apply(false)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "OplusBaseTouchInteractionService",
                    "createOplusOverviewInputConsumer: pending launch, return mResetGestureInputConsumer."
                )
            }
            return mResetGestureInputConsumer
        }
        val isStartActivityBetweenTransitionEndAndFinish: Boolean =
            OplusAnimManager.getAnimController()
                .isStartActivityBetweenTransitionEndAndFinish()
        if (isStartActivityBetweenTransitionEndAndFinish) {
            LogUtils.i(
                "OplusBaseTouchInteractionService",
                "createOplusOverviewInputConsumer: isStartActivityBetweenTransitionEndAndFinish"
            )
        }
        // The focus-less overview consumer is used only when the activity lacks window focus and
        // every listed scene that still needs the regular overview consumer is ruled out; any one
        // of them switches to the branch below.
        return if (!activity.getRootView().hasWindowFocus() &&
            !MultiWindowManager.needOverviewInputConsumer(activity) &&
            !previousGestureState.isRunningAnimationToLauncher() &&
            (!FeatureFlags.ASSISTANT_GIVES_LAUNCHER_FOCUS.get() ||
                    !forceOverviewInputConsumer) &&
            (!FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get() ||
                    !gestureState.getRawActivityInterface()
                        .isInLiveTileMode()) &&
            (!activity.isResumed() ||
                    !TaskbarUtils.isTaskbarAllAppsAndFileMangerShowing(activity)) && OplusBaseTaskAnimationManager.isRecentsAnimRealFinish()
            && !isStartActivityBetweenTransitionEndAndFinish && !previousGestureState
                .isFinishControllerToHome() && !SpecialSceneHelper.get()
                .isInFlexibleTaskView() && !zoomWindowOverlayOnLauncher
        ) {
            consumerSwitchedMethod.apply(false)
            val isInExclusionRegion: Boolean = mDeviceState.isInExclusionRegion(event)
            val anim: TaskAnimationManager = mTaskAnimationManager
            // True when a recents animation is finishing to a target other than home, which the
            // focus-less consumer handles as a recents start during exit.
            val isStartRecentsWithExitFocus: Boolean =
                anim.isRecentsAnimationRunning() && anim.getController().isFinishRequested() &&
                    !anim.getController().mWillFinishToHome
            OplusOverviewWithoutFocusInputConsumerImpl(
                activity, mDeviceState, gestureState,
                mInputMonitorCompat, isInExclusionRegion,
                isStartRecentsWithExitFocus
            )
        } else {
            consumerSwitchedMethod.apply(true)
            // A swipe arriving while the previous gesture is still animating to a launcher that is
            // not yet resumed is treated as a fast window animation.
            val isFastWindowAnim: Boolean = previousGestureState
                .isRunningAnimationToLauncher() && !activity.isResumed()
            if (gestureState.isThreeFingerGesture) {
                OplusThreeFingerOverviewInputConsumerImpl(
                    gestureState, activity,
                    mInputMonitorCompat, false, mDeviceState, isFastWindowAnim
                )
            } else {
                OplusOverviewInputConsumerImpl(
                    gestureState,
                    activity,
                    mInputMonitorCompat,
                    false,
                    mDeviceState,
                    isFastWindowAnim
                )
            }
        }
    }

    /**
     * 根据是否为三指手势（或可继续三指消费者），
     * 创建 【OplusOtherActivityThreeFingerInputConsumer】 或 【OplusOtherActivityInputConsumer】
     */
    private fun createOtherActivityInputConsumer(
        gestureState: OplusGestureState,
        event: MotionEvent,
        newOtherActivityConsumeForFlexibleWindow: Boolean = false
    ): InputConsumer {
        // When home and overview are separate components the fallback handler drives the swipe;
        // shouldDefer below is likewise forced true in that case.
        val swipeHandlerFactory: AbsSwipeUpHandler.Factory =
            if (!mOverviewComponentObserver.isHomeAndOverviewSame()) mFallbackSwipeHandlerFactory else mLauncherSwipeHandlerFactory

        val shouldDefer =
            (!mOverviewComponentObserver.isHomeAndOverviewSame() || gestureState.getRawActivityInterface()
                .deferStartingActivity(mDeviceState, event))

        val isInExclusionRegion: Boolean = mDeviceState.isInExclusionRegion(event)

        // A follow-up gesture may keep the three-finger consumer even when the new event is not
        // itself three-finger, so a continued three-finger swipe is not split across consumer
        // types.
        return if (gestureState.isThreeFingerGesture || mMayContinueThreeFingerInputConsumer) {
            OplusOtherActivityThreeFingerInputConsumer(
                this, mDeviceState, mTaskAnimationManager, gestureState,
                shouldDefer,
                { onConsumerInactive(it) },
                mInputMonitorCompat, mInputEventReceiver,
                isInExclusionRegion, swipeHandlerFactory, mMayContinueThreeFingerInputConsumer
            )
        } else {
            if (OplusSimulateEventUtil.isSimulateEventToOverview(event)) {
                gestureState.setSimulateSlideToRecents(true)
            }
            // Records the touch rotation at the moment a regular other-activity consumer is
            // created.
            lastOtherActivityTouchRotation = mDeviceState.getRotationTouchHelper().currentActiveRotation
            OplusOtherActivityInputConsumer(
                this, mDeviceState, mTaskAnimationManager, gestureState,
                shouldDefer,
                { onConsumerInactive(it) },
                mInputMonitorCompat, mInputEventReceiver,
                isInExclusionRegion,
                swipeHandlerFactory, newOtherActivityConsumeForFlexibleWindow
            )
        }
    }

    private fun forceFinishRecentAnimation() {
        // mTaskAnimationManager is lateinit, so the isInitialized check keeps teardown from
        // throwing before it is assigned.
        if (this::mTaskAnimationManager.isInitialized && mTaskAnimationManager != null && mTaskAnimationManager
                .isRecentsAnimationRunning
        ) {
            LogUtils.d(
                "",
                "OplusBaseTouchInteractionService",
                "we must finish recents animation before gesture service destroyed"
            )
            // A recents animation left running after the service is destroyed would leave the
            // transition unfinished, so it is ended here without going to home.
            mTaskAnimationManager.finishRunningRecentsAnimation(false)
        }
    }

    private fun forceNewConsumer(gestureState: OplusGestureState): OplusOtherActivityInputConsumer {
        val swipeHandlerFactory: AbsSwipeUpHandler.Factory =
            if (!mOverviewComponentObserver.isHomeAndOverviewSame()) mFallbackSwipeHandlerFactory else mLauncherSwipeHandlerFactory


        // Built with deferral and exclusion-region handling both off, whatever the current event
        // would have decided.
        return OplusOtherActivityInputConsumer(
            this,
            mDeviceState,
            mTaskAnimationManager,
            gestureState,
            false ,
            { onConsumerInactive(it) },
            mInputMonitorCompat,
            mInputEventReceiver,
            false ,
            swipeHandlerFactory
        )
    }

    private fun isFolderOpen(): Boolean {
        val activity: StatefulActivity<*>? =
            mOverviewComponentObserver.getActivityInterface().getCreatedActivity()
        var isOpen = false
        if (activity is com.android.launcher.Launcher) {
            isOpen = Folder.isFolderOpened(activity)
        }
        LogControllerWriter.logBoolean("isFolderOpen ", "", "OplusBaseTouchInteractionService", isOpen)
        return isOpen
    }

    @SuppressLint("WrongConstant")
    private fun getInputMonitor(): InputMonitorCompat? {
        LogUtils.i("", "OplusBaseTouchInteractionService", "getInputMonitor()")
        var monitor: InputMonitor? = null
        // Registration failures are logged rather than thrown; callers get null and must handle
        // the absence of a gesture monitor.
        runCatching {
            monitor =
                InputManager.getInstance()
                    .monitorGestureInput("swipe-up", mDeviceState.displayId)
        }.onFailure {
            LogUtils.w(
                "",
                "OplusBaseTouchInteractionService",
                "monitor gesture input failed, msg is $it"
            )
        }
        if (monitor == null) {
            LogUtils.w("", "OplusBaseTouchInteractionService", "failed register gesture monitor")
            return null
        }

        return InputMonitorCompat(monitor)
    }

    private fun inheritLastRecentParams(
        newGestureState: OplusGestureState,
        prevGestureState: GestureState
    ): Boolean {
        // The new gesture continues the previous one only while a recents animation runs and the
        // previous gesture ended at, or was redirected from, the last task.
        newGestureState.setContinueLastTaskRecents(
            mTaskAnimationManager.isRecentsAnimationRunning && (prevGestureState.getEndTarget() === GestureState.GestureEndTarget.LAST_TASK || prevGestureState.lastTaskTargetChangeToHome)
        )
        return newGestureState.continueLastTaskRecents
    }

    private fun initSystemGestureInfo(context: Context) {
        val currentDisplaySize: Point =
            DisplayController.INSTANCE.get(context).getInfo().currentSize
        // Must run before callbacks fire, since bottom-swipe detection depends on the display size
        // and the status bar height.
        SystemGesturesDetectHelper.init(currentDisplaySize, statusBarHeight)
        SystemGesturesDetectHelper.setCallbacks(object : SystemGesturesDetectHelper.Callbacks {
            override fun onSwipeFromBottom() {
                // No toast while the zoom window's bottom intersects the navigation bar zone
                val isZoomBottomIntersectNavZone: Boolean =
                    if (mConsumer is OplusOtherActivityInputConsumer)
                        (mConsumer as OplusOtherActivityInputConsumer).mIsZoomBottomIntersectNavZone
                    else if (mConsumer is OplusResetGestureInputConsumerImpl)
                        (mConsumer as OplusResetGestureInputConsumerImpl).mIsZoomBottomIntersectNavZone
                    else false

                if (!isZoomBottomIntersectNavZone) {
                    LogUtils.d(
                        "",
                        "OplusBaseTouchInteractionService",
                        "swipe from bottom, so we should show toast when we are in game mode"
                    )

                    MistouchTracker.getInterceptor().forceShowToast()
                }
            }
        })
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "OplusBaseTouchInteractionService",
                "initSystemGestureInfo: size = " + currentDisplaySize.flattenToString() + ", statusBarHeight = " + statusBarHeight
            )
        }
    }

    /**
     * 光标悬停事件、任务栏存在且当前 Consumer 不处理任务栏展开时返回 true
     */
    private fun isHoverActionWithoutConsumer(event: MotionEvent): Boolean {
        // A missing consumer type, or one with bit 0x10000000 set (logged as the three-finger
        // case), never counts as a hover without a consumer.
        if (mUncheckedConsumer?.type  == null ||
            (mUncheckedConsumer!!.type and 0x10000000)!= 0) {
            LogUtils.d("OplusBaseTouchInteractionService", "isHoverActionWithoutConsumer(), is three finger return false ")
            return false
        }
        val isTaskbarPresent = TaskbarStateUtils.isTaskbarPresent()
        // True unless the consumer both has bit 0x4000 in its type and is a
        // TaskbarUnstashInputConsumer, so only a real taskbar-unstash consumer keeps hover events.
        val isNotTaskbarUnstash =
            (mUncheckedConsumer != null && (mUncheckedConsumer!!.type and 0x4000) == 0) ||
                mUncheckedConsumer !is TaskbarUnstashInputConsumer
        return TouchEventUtils.isCursorHoverEvent(event) && isNotTaskbarUnstash && isTaskbarPresent
    }

    private fun isInExitFocusMode(gestureState: OplusGestureState): Boolean {
        var isInExitFocusMode = false
        // A continued gesture reuses the stored mode so it does not change mid-gesture; a fresh
        // gesture queries it once and stores it for later continuations.
        if (gestureState.continueLastGesture) {
            isInExitFocusMode = gestureState.isInExitFocusMode
        } else {
            isInExitFocusMode = SpecialSceneHelper.get()
                .isInExitFocusMode(gestureState.getHomeIntent())
            gestureState.setInExitFocusMode(isInExitFocusMode)
            if (LogUtils.isLoggableInfo()) {
                DebugLogUtils.logBoolean(
                    "isInExitFocusMode: inExitFocusMode = ",
                    "OplusBaseTouchInteractionService",
                    isInExitFocusMode
                )
            }
        }
        return isInExitFocusMode
    }

    private fun isMotionEventInvalid(ev: MotionEvent): Boolean {
        // Once a DOWN is judged invalid, every later event of the same gesture is reported invalid
        // too, until the next DOWN re-evaluates it.
        if (isInvalidEvent && ev.action != MotionEvent.ACTION_DOWN) {
            return true
        }
        // Only a DOWN decides validity; the result is cached in isInvalidEvent so MOVE and UP
        // follow the verdict of the DOWN that started them.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (OplusInputManager.get().hasRegistered()) {
                LogUtils.d(
                    "",
                    "OplusBaseTouchInteractionService",
                    "isMotionEventInvalid: oplus input has registered, so we do not intercept event"
                )
                // When the oplus input path is registered, nothing is intercepted here, and the
                // cached flag is cleared so the rest of the gesture is not dropped.
                isInvalidEvent = false
                return false
            }

            var isInvalid = false
            // With no unchecked consumer, or one whose type has bit 4 set, an injected DOWN is
            // checked only when the mistouch interceptor has neither a valid injected DOWN nor a
            // mistouch in progress; otherwise the event is always checked.
            if (mUncheckedConsumer == null || mUncheckedConsumer!!.getType() and
                4
                        != 0
            ) {
                if ((!(MistouchTracker.getInterceptor()
                        .isMisTouchInjectDownValid() || MistouchTracker.getInterceptor()
                        .isMisTouch()))
                ) {
                    isInvalid =
                        OplusInputInterceptHelper.get().interceptInjectEvent(ev)
                }
            } else {
                isInvalid =
                    OplusInputInterceptHelper.get().interceptInjectEvent(ev)
            }

            isInvalidEvent = isInvalid
            return isInvalidEvent
        }
        return false
    }
}
