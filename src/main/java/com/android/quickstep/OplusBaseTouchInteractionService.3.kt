package com.android.quickstep

import android.content.Intent
import android.os.Debug
import android.provider.Settings
import android.view.InputDevice
import android.view.MotionEvent
import androidx.lifecycle.LifecycleService
import com.android.common.util.AppFeatureUtils
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher.guide.side.SideSlipGesturesGuideHelper
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.SettingsCache
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.helper.OplusGestureHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewAnimationUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.PanoramaLayoutAnimUtil
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import kotlin.jvm.JvmStatic

abstract class OplusBaseTouchInteractionService : LifecycleService() {
    private val TAG: String = "OplusBaseTouchInteractionService"

    @JvmField
    protected var mLastOtherActivityConsumer: InputConsumer? = null
    @JvmField
    protected var mConsumer: InputConsumer? = null
    @JvmField
    var mGestureState: GestureState? = null

    private fun isTileCardFirstAnimInProgress(): Boolean {
        return SlideUpInterruptManager.getInterruptHelper().isCardFirstAnimInProgress(recentsView)
    }

    private fun isValidGestureState(newGestureState: OplusGestureState, previousGestureState: GestureState): Boolean {
        var isValid: Boolean = newGestureState.isGestureValid()
        mDeviceState.ignoreNavHidden = newGestureState.isThreeFingerGesture
        // A gesture that continues the previous one keeps its own validity and skips every
        // restriction check below. The three-finger flag is still recorded first.
        if (newGestureState.continueLastGesture) {
            return isValid
        }
        isValid = false
        //1. 自定义隐藏导航栏
        val isCustomizeNavigationBarDisabled = if (OplusGestureHelper.isAppLunchAnimationRunning()) false else CustomizeRestrictionManager.isCustomizeNavigationBarDisabled()
        val isGestureDisabled = NavigationController.INSTANCE.get().isGestureDisabled()
        //2.用户设置未完成时，桌面首屏已加载则更新用户设置完成状态
        if (!mDeviceState.isUserSetupComplete()) {
            val launcher = mOverviewComponentObserver.getActivityInterface().getCreatedActivity() as? Launcher
            if (launcher != null && launcher.hasFirstLoaded()) {
                mDeviceState.setIsUserSetupComplete(SettingsCache.INSTANCE.get(this).updateValue(Settings.Secure.getUriFor("user_setup_complete"), 0))
                LogUtils.w(TAG, "isUserSetupComplete " + mDeviceState.isUserSetupComplete() + ", after update")
            }
        }
        //3.用户设置完成状态
        val isUserSetupCompleted = mDeviceState.isUserSetupComplete()
        //4.锁定角标状态
        val launcherInterface = mOverviewComponentObserver.getActivityInterface().getCreatedActivity() as? Launcher
        val isLocateIcon = launcherInterface?.getDragLayer()?.isLocationIcon ?: false
        //5.手势指导状态
        val isInGesturesGuide = SideSlipGesturesGuideHelper.isDisableGesturesGuideHomeMenuKey()
        //6.是否处于全景模式下的最小化状态
        val isInMinimizedDuringPanoramic = isInMinimizedDuringPanoramic(previousGestureState)
        val rotationTouchHelper = mDeviceState.getRotationTouchHelper()
        val isRotationInProgress = rotationTouchHelper.isRotationInProgress()
        // All of these conditions must hold for a new gesture to be valid. Any one of them blocks
        // it: custom nav bar restriction, gesture disabled, setup incomplete, gesture guide, icon
        // location mode, multi-task start, canStartGesture, short-time zen exit, panoramic
        // minimized state or rotation in progress.
        if (!isCustomizeNavigationBarDisabled && !isGestureDisabled && isUserSetupCompleted && !isInGesturesGuide && !isLocateIcon && !TaskViewAnimationUtil.TaskViewOpenCloseAnimation.isStartingMultipleTasks() && canStartGesture() && !mOverviewComponentObserver.isShortTimeExitZenMode() && !isInMinimizedDuringPanoramic && !isRotationInProgress) {
            isValid = true
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "isValidGestureState , isNavBarDisabled=$isCustomizeNavigationBarDisabled" +
                    ", isGestureDisabled=$isGestureDisabled" +
                    ", isUserSetupCompleted=$isUserSetupCompleted" +
                    ", isInGesturesGuide=$isInGesturesGuide" +
                    ", isLocateIcon=$isLocateIcon" +
                    ", isValidGestureState=$isValid" +
                    ", ignoreNavHidden=" + mDeviceState.ignoreNavHidden +
                    ", isInMinimizedDuringPanoramic=" + isInMinimizedDuringPanoramic +
                    ", isRotationInProgress=" + isRotationInProgress)
        }
        return isValid
    }

    private fun maybeTaskViewInterruptAnimRunning(): Boolean {
        val launcherInterface = this.mOverviewComponentObserver.getActivityInterface().getCreatedActivity() as? com.android.launcher.Launcher
        return launcherInterface != null && launcherInterface.getAppTransitionManager()?.getRecentAnimRecord() != null
    }

    private fun needSimulateToOverview(
        fromKeyEvent: Boolean = false,
        runningTask: TopTaskTracker.CachedTaskInfo?,
    ): Boolean {
        var canStartSystemGesture = false
        var useSpecialInputConsumer = false
        val gestureState = mGestureState
        if (gestureState is OplusGestureState && gestureState.getRunningTask() != null && mDeviceState.isFullyGesturalNavMode()) {
            useSpecialInputConsumer = useSpecialInputConsumer(mGestureState as OplusGestureState)
        }
        val createdActivity = mOverviewComponentObserver?.getActivityInterface()?.getCreatedActivity()
        val launcherInterface = (createdActivity as? com.android.launcher.Launcher)
        val specialCondition: Boolean = OplusSimulateEventUtil.realSimulateUpSupportedFromMenuKey()
                || AppFeatureUtils.enableRecentsViewSpringRectAnim()
                || !mTaskAnimationManager.isRecentsAnimationRunning() || !OplusAnimManager.getAnimController().isReverseOpen()
                || (mGestureState as? OplusGestureState)?.simulateSlideToRecents != true

        val supportInterruptionNaviMode = OplusAnimManager.supportInterruptionNaviMode()
                && (OplusAnimManager.getAnimController().isOpeningAnim()
                || OplusAnimManager.getAnimController().getAnimState() === AnimationController.AnimationState.MULTI_WAITING)
        // The interruption nav mode only leads to overview when the opening animation or
        // multi-waiting state is active, and also at least one special condition holds.
        val overToOverview = supportInterruptionNaviMode && specialCondition
        val isTopWindowZoom = ZoomWindowChangeObserver.getTopWindowZoom()
        // False when the launcher is in overview or background-app state, or when the flexible
        // window is animating to gone.
        val isNotInOverviewOrBgAppAndFGesture = !(launcherInterface != null && launcherInterface.isInState(LauncherState.OVERVIEW)) &&
                !(launcherInterface != null && launcherInterface.isInState(LauncherState.BACKGROUND_APP)) &&
                mGestureState?.isFlexibleAnimateToGone != true
        val launcherNotVisible = !(mOverviewComponentObserver.getActivityInterface() is OplusBaseActivityInterface && (mOverviewComponentObserver.getActivityInterface() as OplusBaseActivityInterface).isLauncherVisible())
        val panoramicWindowToOverview = PanoramaUtil.supportPanoramic() && (isTopWindowZoom && isNotInOverviewOrBgAppAndFGesture || launcherNotVisible)
        val taskViewInterruptGestureToOverview = AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                && DisplayController.hasNavigationBar() && !(mOverviewComponentObserver.getActivityInterface() is OplusBaseActivityInterface && (mOverviewComponentObserver.getActivityInterface() as OplusBaseActivityInterface).isLauncherVisible())
        val openFloatingCardToOverView = fromKeyEvent && (PanoramaUtil.hasPanoramicWindow())
        // A swipe made during a tile card's first animation goes to overview only while a recents
        // animation is running.
        val slideFullScreenCardToOverview = mTaskAnimationManager.isRecentsAnimationRunning() && isTileCardFirstAnimInProgress()

        val needSimulateToOverview = overToOverview || panoramicWindowToOverview || taskViewInterruptGestureToOverview
                || openFloatingCardToOverView || slideFullScreenCardToOverview

        // True only when panoramic mode is supported and a flexible window is on screen. It is
        // also true when there is no active flexible app, or when the first one is not animating
        // to dismiss.
        val simulatingToGoneWindow =  if (PanoramaUtil.supportPanoramic() && FlexibleWindowReflectManager.hasFlexibleWindowOnScreen()) {
            val taskId = ZoomWindowChangeObserver.getActiveFlexibleApps().firstOrNull()?.taskId
            taskId?.let { !PanoramaLayoutAnimUtil.isTaskAnimatingToDismiss(it) } ?: true
        } else {
            false
        }

        // The drag path wins over overview simulation. It needs panoramic support, no window on
        // the way out, and float-to-zoom.
        val needSimulateToDragging = PanoramaUtil.supportPanoramic() && !simulatingToGoneWindow
                && FlexibleWindowReflectManager.isFloatToZoom()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "needSimulateToOverview: simulateToOverview=" + needSimulateToOverview +
                    ", topWindowZoom=" + ZoomWindowChangeObserver.getTopWindowZoom() +
                    ", isInState=" + launcherInterface?.getStateManager()?.getState() +
                    ", isResumed=" + launcherInterface?.isResumed() +
                    ", isFloatToZoom=" + needSimulateToDragging +
                    ", tileCardFirstAnimInProgress=" + isTileCardFirstAnimInProgress())
        }
        // Breaking the float needs a running task id. Without one the drag state is left alone,
        // but overview simulation is still suppressed.
        if (needSimulateToDragging && runningTask != null) {
            PanoramicReflectUtil.breakFloatWhileDraging(runningTask.taskId)
        }
        canStartSystemGesture = if (mDeviceState.canStartSystemGesture()
                || mTaskAnimationManager.isRecentsAnimationRunning()
        ) true else false
        // Simulation happens only when some overview trigger applies, no special input consumer is
        // used, and no float-to-zoom drag is needed. A system gesture must also be allowed, or a
        // recents animation must already be running.
        return !useSpecialInputConsumer && needSimulateToOverview && !needSimulateToDragging && canStartSystemGesture
    }

    // 发送手势启动被拦截的广播
    private fun notifyGestureDisable() {
        LogUtils.d("","OplusBaseTouchInteractionService", "notifyGestureDisable()")
        // Broadcast failures are logged and swallowed, so a blocked gesture never throws here.
        runCatching {
            val intent = Intent()
            intent.action = "intent.action.GAME_FOCUS_LAUNCH_INTERCEPTED"
            // FLAG_RECEIVER_INCLUDE_BACKGROUND
            intent.addFlags(0x01000000)
            applicationContext.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE")
        }.onFailure {
            LogUtils.d("", "OplusBaseTouchInteractionService", "notifyGestureDisable -- Exception:" + it)
        }
    }

    /**
     * Only the active consumer in the current hierarchy may trigger a reset. A call from any other
     * consumer leaves mConsumer untouched.
     */
    private fun onConsumerInactive(caller: InputConsumer) {
        if (mConsumer?.getActiveConsumerInHierarchy() == caller) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "onConsumerInactive: will call reset for mConsumer: " + mConsumer?.getName() + ", caller: " + Debug.getCallers(
                        10
                    )
                )
            }
            mConsumer?.onConsumerInactive(caller)
            reset()
        }
        LogUtils.i(
            TAG,
            "onConsumerInactive: mLastOtherActivityConsumer name: " + mLastOtherActivityConsumer?.getName()
        )
        // The last other-activity consumer is always told it is being switched, then replaced with
        // NO_OP, whether or not a reset happened.
        mLastOtherActivityConsumer?.onConsumerAboutToBeSwitched()
        mLastOtherActivityConsumer = InputConsumer.NO_OP
    }

    companion object {
        @JvmStatic
        val instance: OplusBaseTouchInteractionService?
            get() = sInstance

        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event: MotionEvent): Boolean {
            val fingerCount = event.getAxisValue(MotionEvent.AXIS_GESTURE_SWIPE_FINGER_COUNT).toInt()
            return (AppFeatureUtils.isTablet
                    && ((fingerCount == 3 && event.classification == MotionEvent.CLASSIFICATION_MULTI_FINGER_SWIPE)
                    || event.getPointerCount() == 3)
                    && event.isFromSource(InputDevice.SOURCE_MOUSE))
        }

        private fun createFallbackSwipeHandler(
            service: OplusBaseTouchInteractionService,
            gestureState: GestureState,
            touchTimeMs: Long
        ): FallbackSwipeHandler {
            val deviceState = service.mDeviceState
            val taskAnimationManager = service.mTaskAnimationManager
            // A new task is likely only when a recents animation is running and the raw activity
            // interface has started. A null interface counts as not started.
            val isLikelyToStartNewTask =
                service.mTaskAnimationManager.isRecentsAnimationRunning() &&
                        gestureState.getRawActivityInterface()?.isStarted() == true

            return FallbackSwipeHandler(
                service, deviceState, taskAnimationManager,
                gestureState,
                touchTimeMs, isLikelyToStartNewTask,
                service.mInputConsumer
            )
        }

        private fun createLauncherSwipeHandler(
            service: OplusBaseTouchInteractionService,
            gestureState: GestureState?,
            touchTimeMs: Long
        ): AbsSwipeUpHandler? {
            val deviceState = service.mDeviceState
            val taskAnimationManager = service.mTaskAnimationManager
            // The caller must pass a non-null gesture state, otherwise this throws.
            val state = gestureState!!
            // A gesture that continues the last task's recents is never treated as recents-view
            // scrolling, even while the recents animation runs.
            val recentsViewScrolling =
                service.mTaskAnimationManager.isRecentsAnimationRunning() &&
                        state.getRawActivityInterface()?.isStarted() == true &&
                        (state as? OplusGestureState)?.continueLastTaskRecents != true

            return OplusLauncherSwipeHandlerV2Impl(
                service, deviceState, taskAnimationManager,
                state,
                touchTimeMs, recentsViewScrolling,
                service.mInputConsumer
            )
        }
    }
}
