package com.android.quickstep

import android.view.MotionEvent
import androidx.lifecycle.LifecycleService
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.states.OPlusBaseState
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.PanoramaLayoutAnimUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import java.util.function.Function

abstract class OplusBaseTouchInteractionService : LifecycleService() {

    protected var mLastConsumer: InputConsumer? = null

    private var mForceSendKeyWhenLanguageChange = false

    private var mAnimState: AnimationController.AnimationState? = null


    /**
     * Update gesture state and get a corresponding [InputConsumer]
     * @param previousGestureState Previous GestureState before latest gesture is triggered
     * @param gestureState GestureState generated this time
     * @param event Motion event
     * @return [InputConsumer]
     */
    private fun newBaseConsumer(
        previousGestureState: GestureState,
        gestureState: OplusGestureState,
        event: MotionEvent,
        consumerSwitchedMethod: Function<Boolean, Unit>
    ): InputConsumer {
        // when device locked and keyguard is occluded, use OplusDeviceLockedInputConsumer to handle
        // gestures from this point
        if (mDeviceState.isKeyguardShowingOccluded) {
            // The switch callback gets false before the locked consumer is returned. None of the
            // overview or task checks below apply on this path.
            consumerSwitchedMethod.apply(false)
            AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
            return createOplusDeviceLockedInputConsumer(gestureState)
        }
        var forceOverviewInputConsumer = false
        if (gestureState.rawActivityInterface.isStarted && gestureState.runningTask != null
        ) {
            val topActivity: String? =
                gestureState.runningTask.topTask?.baseIntent?.action
            // A chooser on top of a started launcher activity is treated as an overview gesture.
            if ("android.intent.action.CHOOSER" == topActivity) {
                forceOverviewInputConsumer = true
            }
        }

        if (null != gestureState.runningTask && gestureState.runningTask.isExcludedAssistant) {
            // An excluded assistant task is replaced by the cached top task. Overview is then
            // forced only when that task's component is the home component; otherwise any earlier
            // chooser result is cleared.
            val newTask = TopTaskTracker.INSTANCE.get(this).getCachedTopTask(true)
            // Update gestureState
            gestureState.updateRunningTask(newTask)
            val homeIntent = mOverviewComponentObserver.homeIntent.component
            val componentName = gestureState.runningTask.topTask?.baseIntent?.component
            forceOverviewInputConsumer = null != componentName && componentName == homeIntent
        }
        var forceNoGestureKey = false
        // The language-change flag is consumed by one gesture only. It is cleared even when the
        // launcher does not force the non-gesture path.
        if (mForceSendKeyWhenLanguageChange) {
            val createdActivity = mOverviewComponentObserver.activityInterface.createdActivity
            if (createdActivity is Launcher && createdActivity.forceNonGesture()) {
                forceNoGestureKey = true
            }
            mForceSendKeyWhenLanguageChange = false
        }
        // Counts as resumed only when no recents animation was running and no
        // open-to-flexible-window animation runs. This way a launcher that is resumed only as part
        // of those animations does not claim the gesture.
        val launcherResumedThroughShellTransition: Boolean =
            gestureState.rawActivityInterface.isResumed
                    && !previousGestureState.isRecentsAnimationRunning
                    && !OplusAnimManager.getAnimController()
                .isOpenToFlexibleWindowAnimRunning 
        val launcherAboutToResume: Boolean =
            !gestureState.rawActivityInterface.isResumed
                    && !previousGestureState.isRecentsAnimationRunning
                    && !gestureState.isFallbackRecents
                    && OplusAnimManager.getMultiOpenPreStartHelper().isRecentsWillFinishToHome
        val launcherAboutToPause: Boolean =
            gestureState.rawActivityInterface.isResumed
                    && !previousGestureState.isRecentsAnimationRunning
                    && !gestureState.isFallbackRecents
                    && OplusAnimManager.getMultiOpenPreStartHelper().isRecentsWillFinishToApp
                    && LauncherAnimConfig.isAdaptiveAnimation
        // A zoomed top window over a resumed launcher is routed to overview, but only on the
        // non-panoramic branch.
        val zoomWindowOverlayOnLauncher: Boolean = ZoomWindowChangeObserver.getTopWindowZoom()
                && !previousGestureState.isRecentsAnimationRunning && isLauncherResumed
        val createdActivity = mOverviewComponentObserver.activityInterface.createdActivity
        val inOverviewState: Boolean =
            createdActivity is Launcher && createdActivity.isInState(
                LauncherState.OVERVIEW
            )
        // showOverview also covers the case where overview is only the target state. leaveOverview
        // covers overview now with a different target.
        val showOverview = inOverviewState || OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW
        val leaveOverview =
            inOverviewState && OPlusBaseState.getTargetLauncherState() != LauncherState.OVERVIEW
        // Any one of these sends the gesture toward overview. Each one means the launcher is, or
        // is about to be, the visible target.
        var overviewTriggerred: Boolean =
            (gestureState.runningTask != null && previousGestureState.isRunningAnimationToLauncher) || forceOverviewInputConsumer ||
                    mAnimState == AnimationController.AnimationState.MULTI_CLOSE || launcherAboutToResume

        // 有多窗在屏幕上，且第一个多窗没有在做消失动画
        val flexibleWindowState: Boolean =
            FlexibleWindowReflectManager.hasFlexibleWindowOnScreen() && (ZoomWindowChangeObserver.getActiveFlexibleApps().firstOrNull()
                ?.run { !PanoramaLayoutAnimUtil.isTaskAnimatingToDismiss(taskId) } ?: true)

        // A gesture that ended by animating to a mini window still counts as a flexible window,
        // even once none is on screen.
        val hasFlexibleWindow: Boolean = flexibleWindowState || previousGestureState.animateToMiniWindow

        val activityInterface = gestureState.rawActivityInterface.createdActivity
        // 是否正在退出悬停的动画
        val isInExitingMinimized = activityInterface?.isInExitingMinimized ?: false
        // 多窗的时候跳转另外一个应用走emptystate
        var otherActivityConsumeForFlexibleWindow = false
        // 没有多窗进另外一个应用或者手势切换应用等等的情况，走openTooverview
        var consumeByOverviewInput: Boolean
        // 不支持全景则保留老逻辑
        if (PanoramaUtil.supportPanoramic() &&
            !isInExitingMinimized &&
            (!showOverview || leaveOverview) &&
            !previousGestureState.isFlexibleAnimateToGone
        ) {
            // With panoramic support, a gesture that would normally go to overview is split by
            // flexible windows. With no flexible window it goes to the overview consumer. With
            // one, consumeByOverviewInput is false, so otherActivityNeedEmptyState is carried to
            // the other-activity consumer instead. The two results are never both true.
            val otherActivityNeedEmptyState = (overviewTriggerred || launcherResumedThroughShellTransition)
            consumeByOverviewInput =
                !hasFlexibleWindow && otherActivityNeedEmptyState

            otherActivityConsumeForFlexibleWindow =
                otherActivityNeedEmptyState && !consumeByOverviewInput
        } else {
            // Without panoramic support, or while in or entering overview, exiting minimized, or
            // while a flexible window animates to gone, the older rule applies. A shell-transition
            // resume counts only when the launcher is not about to pause to an app.
            consumeByOverviewInput =
                overviewTriggerred || (launcherResumedThroughShellTransition && !launcherAboutToPause) || zoomWindowOverlayOnLauncher
            otherActivityConsumeForFlexibleWindow = false
        }

        // An overview-bound gesture over a floating window that is converting to zoom breaks the
        // float for the running task first. This happens only when no flexible window is on screen
        // and panoramic is supported.
        if (consumeByOverviewInput && gestureState.runningTask != null && !flexibleWindowState && PanoramaUtil.supportPanoramic()  && FlexibleWindowReflectManager.isFloatToZoom()
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "newBaseConsumer: breakFloatWhileDraging, task is "
                            + gestureState.runningTask.taskId
                )
            }
            PanoramicReflectUtil.breakFloatWhileDraging(gestureState.runningTask.taskId)
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "newBaseConsumer: isResumed=" + gestureState.rawActivityInterface.isResumed
                        + ", isRecentsAnimationRunning=" + previousGestureState.isRecentsAnimationRunning
                        + ", endTarget=" + previousGestureState.endTarget
                        + ", runningTask=" + gestureState.runningTask?.taskId
                        + ", isInExitFocusMode=" + gestureState.isInExitFocusMode
                        + ", launcherResumedThroughShellTransition = " + launcherResumedThroughShellTransition
                        + ", useSpecialInputConsumer=" + gestureState.useSpecialInputConsumer
                        + ", forceOverview=" + forceOverviewInputConsumer
                        + " , isRecentsAnimRealFinished: "
                        + OplusBaseTaskAnimationManager.isRecentsAnimRealFinish
                        + ", previousGestureState.isFinishControllerToHome: "
                        + previousGestureState.isFinishControllerToHome
                        + ", mAnimState=" + mAnimState
                        + ", launcherAboutToResume=" + launcherAboutToResume
                        + ", launcherAboutToPause=" + launcherAboutToPause
                        + ", isFallbackRecents=" + gestureState.isFallbackRecents
                        + ", isRunningAnimationToLauncher=" + previousGestureState.isRunningAnimationToLauncher
                        + ", zoomWindowOverlayOnLauncher=" + zoomWindowOverlayOnLauncher
                        + ", hasFlexibleWindow=" + hasFlexibleWindow
                        + ", flexibleAnimatingToGone=" + previousGestureState.isFlexibleAnimateToGone
                        + ", consumeByOverviewInput=" + consumeByOverviewInput
                        + ", newOtherActivityConsumeForFlexibleWindow="
                        + otherActivityConsumeForFlexibleWindow
                        + ", flexibleWindowState=" + flexibleWindowState
                        + ", isInExitingMinimized=" + isInExitingMinimized
                        + ", inOverviewState=" + inOverviewState
                        + ", targetLauncherState=" + OPlusBaseState.getTargetLauncherState()
            )
        }
        // The switch callback is told false whenever the overview consumer is not chosen. The
        // overview path receives the callback and decides for itself.
        if (!consumeByOverviewInput) {
            consumerSwitchedMethod.apply(false)
        }
        val inputConsumer: InputConsumer
        // With no running task, or while the keyguard shows, every gesture falls through to the
        // reset consumer.
        if (gestureState.runningTask != null && !mDeviceState.isKeyguardShowing(mDeviceState.systemUiStateFlags)) {
            inputConsumer = if (consumeByOverviewInput) {
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                createOplusOverviewInputConsumer(
                    previousGestureState,
                    gestureState,
                    event,
                    forceOverviewInputConsumer,
                    consumerSwitchedMethod,
                    zoomWindowOverlayOnLauncher
                )
            } else if (mDeviceState.isGestureBlockedActivity(gestureState.runningTask.topTask)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG, "newBaseConsumer: "
                                + "topTask=" + gestureState.runningTask?.topTask
                                + ", return ResetGestureInputConsumer"
                    )
                }
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                mResetGestureInputConsumer
            } else if (mDeviceState.isFullyGesturalNavMode() && useSpecialInputConsumer(
                    gestureState
                ) && !(PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.getTopWindowZoom())
            ) {
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                SpecialSceneHelper.get().createInputConsumer(
                    this,
                    gestureState,
                    mOverviewCommandHelper,
                    mDeviceState,
                    mLastConsumer
                )
            } else if (forceNoGestureKey || isInExitFocusMode(
                    gestureState
                )
            ) {
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                SpecialSceneHelper.get().createInputConsumer(
                    this,
                    gestureState,
                    mOverviewCommandHelper,
                    mDeviceState,
                    mLastConsumer
                )
            } else {
                // The touch is dropped to the reset consumer while the assistant open animation
                // runs. It is also dropped when the time-gap check on the last new task fails. The
                // check is told whether the active rotation differs from the rotation last
                // recorded for this path.
                if (AssistantScreenRemoteAnimUtil.isAssistantOpenAnimRunning() ||
                    !RecentsViewAnimUtil.checkTimeGapFromLastNewTask(
                        mDeviceState.rotationTouchHelper.currentActiveRotation != lastOtherActivityTouchRotation
                    )
                ) {
                    if (LogUtils.isLoggableInfo()) {
                        val sIsSupportInterceptSwipeUpGesture =
                            FeatureOption.getSIsSupportInterceptSwipeUpGesture()
                        val startTimeMillis =
                            AssistantScreenRemoteAnimUtil.getStartTimeMillis()
                        LogUtils.i(
                            TAG,
                            StringBuilder()
                                .append("newBaseConsumer: ")
                                .append("sIsSupportInterceptSwipeUpGesture=")
                                .append(sIsSupportInterceptSwipeUpGesture)
                                .append(", startTimeMillis=")
                                .append(startTimeMillis)
                                .append(", return ResetGestureInputConsumer")
                                .toString()
                        )
                    }
                    mResetGestureInputConsumer
                } else {
                    createOtherActivityInputConsumer(
                        gestureState,
                        event,
                        otherActivityConsumeForFlexibleWindow
                    )
                }
            }
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "newBaseConsumer: "
                            + "runningTask=" + gestureState.runningTask
                            + ", return ResetGestureInputConsumer"
                )
            }
            AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
            inputConsumer = mResetGestureInputConsumer
        }
        return inputConsumer
    }

    /**
     * Starts at 0. Nothing in this method writes it; it is only compared against the current
     * active rotation.
     */
    private var lastOtherActivityTouchRotation = 0

}
