package com.oplus.quickstep.gesture

import android.animation.Animator
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.android.common.util.AppFeatureUtils
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.light.Utils
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState.STATE_END_TARGET_ANIMATION_FINISHED
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.OplusRectFSpringAnim
import com.android.quickstep.util.RectFSpringAnim
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.integration.GestureToClientHomeAnimWrapper
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.integration.IntegrationRemoteAnimUtil
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionAnimator
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.AnimationController.AnimationState.MULTI_OPEN
import com.oplus.quickstep.utils.AnimationController.AnimationState.MULTI_REVERSE_OPEN
import com.oplus.quickstep.utils.AnimationController.AnimationState.MULTI_WAITING
import com.oplus.quickstep.utils.AnimationController.AnimationState.NONE
import com.oplus.quickstep.utils.AnimationController.AnimationState.REVERSE_OPEN
import com.oplus.quickstep.utils.AnimationController.AnimationState.SWIPE_UP_TO_SPLIT_OR_FLOATING
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.SystemBarHelper

/**
 * Base swipe-up handler that decides, at gesture end, which window animation carries the running
 * app: to another window (float, split, external screen, capsule), to capsule, home, a client, the
 * assistant screen, bracket space, picture-in-picture or split-task home.
 */
abstract class OplusBaseSwipeUpHandler<T, Q, S> :
    AbsSwipeUpHandler<T, Q, S>(),
    OplusRecentsViewImpl.OnApplyLoadPlanListener
        where T : StatefulActivity<S>,
              Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
              S : BaseState<S> {
    val TAG = "OplusBaseSwipeUpHandler#" + this.hashCode();
    private var currentPreWindowCropRect: Rect? = null
    private var releaseRemoteAnimationViewInfo = false
    private var selectedOptionsType = 0

    private var animateToFloatWindow = false
    private var animateToSplitWindow = false
    private var animateToExternalScreen = false

    private var toHomeAnim = false;
    private var toClientAnim = false;
    private var toAssistantAnim = false;

    private var toClientHomeAnimWrapper: GestureToClientHomeAnimWrapper? = null
    private var mAppToHomeAnimRecord: AnimationRecord? = null

    // Builds and starts the end-of-gesture window animation. Chooses between the selected-option
    // path (animate into another window) and the home-style paths, then tidies overlay, client
    // input and recents-end state based on the flags set along the way.
    fun createAnimateToHome(
            startProgress: Float,
            velocityPxPerMs: PointF,
            homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
            runningTaskTarget: RemoteAnimationTargetCompat?,
            appCanEnterPip: Boolean,
            disableReverse: Boolean
    ) {
        getOrientationHandler().adjustFloatingIconStartVelocity(velocityPxPerMs)
        // These flags are reset on every call because the cleanup at the end of this method reads
        // them to decide what still needs closing.
        toHomeAnim = false
        toAssistantAnim = false
        mCapsuleAnimationController.state.isToCapsuleAnim = false

        val inSplitScreenMode = inSplitScreenMode()
        // The selected-option path is taken only outside split screen; in split screen the gesture
        // falls through to the home-style branches even when an option is selected.
        val shouldAnimateToOtherWindow =
            (RecentsViewAnimUtil.isInSelected() && !inSplitScreenMode)
        mSwipePipToHomeAnimator = null
        var endRect: RectF
        if (shouldAnimateToOtherWindow) {
            endRect = RectF()
            val runningTaskViewSimulator = mRemoteTargetHandles[0].taskViewSimulator
            // When a previous animation can be continued, endRect is filled from it; otherwise the
            // task's current rect is the starting point.
            if (!continueLastAnimIfNeeded(endRect)) {
                endRect.set(runningTaskViewSimulator.currentRect)
            }
            runningTaskViewSimulator.currentCropRect.roundOut(currentPreWindowCropRect)
            val controller = OplusAnimManager.getAnimController()
            val animationState = controller.animState
            // Reverse-open and multi-open or waiting states mean the window was heading to full
            // screen, so a fixed taskbar may still be mid icon alignment.
            val isToFullScreen =
                animationState === REVERSE_OPEN || animationState === MULTI_REVERSE_OPEN || animationState === MULTI_OPEN || animationState === MULTI_WAITING
            if (TaskbarStateUtils.isTaskbarPresent() && !TaskbarUtils.isTransientTaskbar() && isToFullScreen) {
                val taskbarControllerAlignIconSuccess = TaskbarUtils.getTaskbarLauncherStateController()
                if (taskbarControllerAlignIconSuccess != null) {
                    // Alignment is treated as unfinished while it animates or its value is not yet
                    // 1f; it is forced to finish and the hotseat hidden so icons do not show
                    // twice.
                    val needAlignIcon =
                        taskbarControllerAlignIconSuccess.isIconAlignmentAnimating() || taskbarControllerAlignIconSuccess.getIconAlignment().value != 1f
                    if (needAlignIcon) {
                        taskbarControllerAlignIconSuccess.finishIconAlignmentAnimation()
                        (mActivityInterface.createdActivity as? Launcher)?.getHotseat()?.setVisibleForTaskbarIconAlign(false)
                    }
                }
            }
        } else {
            endRect = RectF()
        }

        LogUtils.i("", TAG, "createAnimateToHome: isInSelected=${RecentsViewAnimUtil.isInSelected()}" +
                ", !inSplitScreenMode()=${!inSplitScreenMode}" +
                ", shouldAnimateToOtherWindow=${shouldAnimateToOtherWindow}}")
        val window: Any?
        if (shouldAnimateToOtherWindow && !endRect.isEmpty) {
            // selectedOptionsType picks the target: 2 external screen, 1 float or mini window, 3
            // split window, 4 capsule; any other value uses the float or mini window animation.
            when (selectedOptionsType) {
                2 -> {
                    animateToExternalScreen = true
                    window = createAnimateToExternalScreen(endRect, homeAnimationFactory)
                }
                1 -> {
                    animateToFloatWindow = true
                    FlexibleWindowReflectManager
                        .notifyWmsLauncherStatusForPanorama(
                            2,
                            "endFlag",
                            3)

                    //add for flexible view
                    if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                        (mActivity as? com.android.launcher.Launcher)?.getIntegrationUIManager()?.swipeUpToDesktop()
                    }

                    mGestureState.animateToMiniWindow = true
                    window = createAnimateToFloatOrMiniWindow(
                        endRect,
                        homeAnimationFactory,
                        runningTaskTarget
                    )
                }
                3 -> {
                    animateToSplitWindow = true
                    FlexibleWindowReflectManager
                        .notifyWmsLauncherStatusForPanorama(
                            2,
                            "endFlag",
                            1)

                    //add for flexible view
                    if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                        (mActivity as? com.android.launcher.Launcher)?.getIntegrationUIManager()?.swipeUpToDesktop()
                    }
                    window = createAnimateToSplitScreenWindow(endRect, homeAnimationFactory, runningTaskTarget)
                }
                4 -> {
                    FlexibleWindowReflectManager
                        .notifyWmsLauncherStatusForPanorama(
                            2,
                            "endFlag",
                            2)
                    // The status bar is shown again before the capsule animation runs.
                    SystemBarHelper.notifyStatusBarHidden(false)
                    window = mCapsuleAnimationController.createAnimateToCapsuleRapid(
                        createCapsuleAnimationHandlerParams(homeAnimationFactory, velocityPxPerMs),
                        endRect, runningTaskTarget
                    )
                    (mActivity as? com.android.launcher.Launcher)?.let {
                        it.contentViewAnimManager?.startLauncherContentAnimForCapsule(
                            velocityPxPerMs.y,
                            MultiAnimatorSet(CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME), getClosingAppTarget(mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps), true
                        )
                    }
                }
                else -> {// default
                    window = createAnimateToFloatOrMiniWindow(
                        endRect,
                        homeAnimationFactory,
                        runningTaskTarget
                    )
                }
            }
            // Reports the swipe-to-split-or-floating state to the taskbar controller for the
            // length of the animation, going back to NONE when it ends.
            val separateEndAnimListener: AnimationSuccessListener = object : AnimationSuccessListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    TaskbarUtils.getTaskbarLauncherStateController()?.onAnimStateChanged(
                        OplusAnimManager.getAnimController().animState,
                        SWIPE_UP_TO_SPLIT_OR_FLOATING, null, false, false
                    )
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    TaskbarUtils.getTaskbarLauncherStateController()?.onAnimStateChanged(
                        SWIPE_UP_TO_SPLIT_OR_FLOATING,
                        NONE, null, false, false
                    )
                }

                override fun onAnimationSuccess(animator: Animator) {
                    // When the recents animation controller is already gone, the end state is not
                    // set on the gesture.
                    if (mRecentsAnimationController == null) {
                        return
                    }
                    mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED)
                }
            }
            // Only these two animation kinds are started here; any other result is logged and
            // nothing runs, so mRunningWindowAnim keeps its old value.
            if (window is OplusRectFSpringAnim) {
                window.addAnimatorListener(separateEndAnimListener)
                // Starts at zero velocity, so the gesture's fling speed does not carry into the
                // other-window animation; only the atomic launcher animation gets velocity y.
                window.start(PointF(0f, 0f))
                homeAnimationFactory.playAtomicAnimation(velocityPxPerMs.y)
                mRunningWindowAnim =
                    arrayOf(
                        SwipeUpAnimationLogic.RunningWindowAnim.wrap(window)
                    )
            } else if (window is OplusRapidReactionAnimator) {
                window.animator.addListener(separateEndAnimListener)
                window.start()
                homeAnimationFactory.playAtomicAnimation(velocityPxPerMs.y)
                mRunningWindowAnim =
                    arrayOf(
                        wrapRapidReactionAnimator(window)
                    )
            } else {
                LogUtils.w(TAG, "createWindowAnimationToHome: unknown anim type, anim=$window")
            }
            mLauncherTransitionController = null
        } else {
            FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(2, "endFlag", 5)
            val remoteTargetHandles = mRemoteTargetHandles
            val hasSplitTasks = remoteTargetHandles.size > 1
            // Staged-split swipes never go to picture-in-picture, whatever the caller passed.
            val appCanEnterPip = !mIsSwipeForStagedSplit && appCanEnterPip
            mIsSwipingPipToHome = appCanEnterPip
            // More than one remote target means split tasks, which take the split-to-home path
            // below along with picture-in-picture.
            if (!hasSplitTasks && !mIsSwipingPipToHome) {
                val appTargets = mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
                val isAppStartFromAssistantScreen = isAppStartFromAssistantScreen(appTargets)
                val isAppStartFromBracketSpace = TaskViewCommonUtils.canGoBackToTaskView(mActivity)
                val existingAnimClient = ((mActivity as? com.android.launcher.Launcher)?.getIntegrationUIManager()?.isInExiting() == true)
                val isAppStartFromLauncherOverlay = ((mActivity as? Launcher)?.overlayManager as? LauncherCallbacksImp)?.isOverlayInExiting() == true
                val toggleOverviewWithRecentsAnim = AppFeatureUtils.isSupportMultiTapMenu() && mDeviceState.isButtonNavMode
                        && (mGestureState?.overviewToggleRecentsRunning == true || mGestureState?.isSimulateSlideToRecents() == true)
                // Returning to a client needs a client proxy, a Launcher activity and a block
                // proxy, and no client exit or overlay exit already in progress.
                val isAppStartFromClient = (mClientAnimProxy != null) && !existingAnimClient && !isAppStartFromLauncherOverlay && (mActivity is Launcher) && IntegrationRemoteAnimManager.INSTANCE.get().blockAnimClientProxy != null
                val toClientHomePanorama = (mClientAnimProxy != null) && PanoramaUtil.isOnlyPanoramaTasks(mRemoteTargetHandles[0].transformParams.targetSet) && !mGestureState.lastTaskTargetChangeToHome
                LogUtils.i(TAG, "existingAnimClient=${isAppStartFromClient}, isAppStartFromAssistantScreen=${isAppStartFromAssistantScreen}, isAppStartFromBracketSpace=${isAppStartFromBracketSpace} " +
                        ", toClientHomePanorama = $toClientHomePanorama, toggleOverviewWithRecentsAnim=${toggleOverviewWithRecentsAnim}, " +
                        " ${Utils.getRemoteTargetsString(appTargets)}" +
                        " mActivity: ${mActivity} ")

                val animatedTargets: RemoteAnimationTargets = mRemoteTargetHandles[0].transformParams.targetSet
                var closingAppInfo = TaskViewCommonUtils.findClosingAppInfo(animatedTargets.unfilteredApps)
                // When no closing app is found, a placeholder with a null package, user -1 and the
                // running task id is used so the capsule check can still run.
                if (closingAppInfo == null) {
                    val taskId = mGestureState.getRunningTaskId()
                    closingAppInfo = TaskViewCommonUtils.ClosingAppInfo(null, -1, taskId)
                }
                // Rotation is -1 when there is no context.
                val rotation = if (mContext != null) DisplayController.INSTANCE.get(mContext).info.rotation else -1
                val isSupportCapsule = mCapsuleAnimationController.isSupportCapsule(closingAppInfo.pkgName,
                    closingAppInfo.taskId, closingAppInfo.userId, rotation, mActivity)

                val windowAnim: Any?
                if (!isAppStartFromBracketSpace && isSupportCapsule && !AppFeatureUtils.isHomeGestureLightAnimation()) {
                    SystemBarHelper.notifyStatusBarHidden(false)
                    windowAnim = mCapsuleAnimationController.createCapsuleAnimationForSwipeUp(
                        createCapsuleAnimationHandlerParams(homeAnimationFactory, velocityPxPerMs),
                        startProgress,
                        false
                    )
                } else if ((!isAppStartFromAssistantScreen && !isAppStartFromBracketSpace && !isAppStartFromClient) || toClientHomePanorama) {
                    // If the home animation's precondition fails, the method returns here and
                    // skips all the cleanup at the end of it.
                    if (!checkAnimToHomePremise()) {
                        return
                    }
                    toHomeAnim = true;
                    if (toClientHomePanorama) {
                        IntegrationRemoteAnimUtil.closeClientIfNeeded(mActivity as? com.android.launcher.Launcher)
                    }
                    windowAnim = createAppToHomeAnimation(
                        startProgress, velocityPxPerMs,
                        homeAnimationFactory, disableReverse
                    )
                } else {
                    // Bracket-space return drops the input consumer proxy and the recents proxy
                    // before building its animation.
                    if (isAppStartFromBracketSpace) {
                        mInputConsumerProxy.destroy()
                        mActivityInterface.setRecentProxy(null)
                        releaseRemoteAnimationViewInfo = false
                        windowAnim = createWindowAnimationToBracketSpace(
                            startProgress, homeAnimationFactory
                        )!![0] as OplusRectFSpringAnim
                    } else if (isAppStartFromClient) {
                        toClientAnim = true
                        // Progress is not checked when the closing app is a hidden target.
                        val lastRunningAnimRecord = getLastRunningAnimRecord(checkApp = true, checkProgress = !DeepProtectedAppsManager.isAppHiddenTargetCompat(mContext, appTargets), mClientAnimProxy)
                        val animatorPlaybackController = homeAnimationFactory.createActivityAnimationToHome()
                        homeAnimationFactory.setReverseDisable(disableReverse)
                        homeAnimationFactory.setDisableReturnToViewPosition(toggleOverviewWithRecentsAnim)
                        val iconSf = connectClientIconSf
                        toClientHomeAnimWrapper = GestureToClientHomeAnimWrapper(this@OplusBaseSwipeUpHandler, startProgress, velocityPxPerMs, lastRunningAnimRecord,
                            iconSf, homeAnimationFactory, mActivity as? BaseQuickstepLauncher, animatorPlaybackController, mClientAnimProxy,
                            mRemoteTargetHandles[0].transformParams.targetSet, mDp).apply {
                            mAppToHomeAnimRecord = this.animRecord
                        }
                        // Ties the launcher playback controller to the client animation: it is
                        // started with it and ended on success.
                        toClientHomeAnimWrapper?.addAnimatorListener(object : AnimationSuccessListener() {
                            override fun onAnimationStart(animation: Animator) {
                                super.onAnimationStart(animation)
                                animatorPlaybackController.dispatchOnStart()
                            }

                            override fun onAnimationSuccess(animator: Animator) {
                                animatorPlaybackController.animationPlayer.end()
                            }
                        })
                        windowAnim = toClientHomeAnimWrapper
                    } else {
                        mInputConsumerProxy.destroy()
                        // Anim type 1 is set before the assistant-screen animations are built.
                        homeAnimationFactory.setAnimType(1)
                        toAssistantAnim = true;
                        windowAnim =
                                if (AssistantScreenRemoteAnimUtil.supportAssistantSpringAnima(mActivity)) {
                                    createWindowAnimationToAssistantScreen(
                                        startProgress, velocityPxPerMs, homeAnimationFactory)
                                } else {
                                    createWindowAnimationToAssistantScreen(
                                        startProgress, homeAnimationFactory)!![0] as OplusRectFSpringAnim
                                }
                    }
                }

                // Shared end listener for the home-style window animations; it also drives the
                // window start and end callbacks.
                val separateEndAnimListener = object : AnimationSuccessListener() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        onWindowAnimationStart()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onWindowAnimationEnd(animationId)
                        super.onAnimationEnd(animation)
                    }

                    override fun onAnimationSuccess(animator: Animator) {
                        if (mRecentsAnimationController == null) {
                            return
                        }
                        mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED)
                    }
                }

                if (windowAnim is OplusRectFSpringAnim) {
                    windowAnim.addAnimatorListener(separateEndAnimListener)
                    // Fling velocity is used only when the animation can land on a workspace item
                    // view; otherwise it starts from rest.
                    if (homeAnimationFactory.canUseWorkspaceItemView()) {
                        windowAnim.start(velocityPxPerMs)
                    } else {
                        windowAnim.start(PointF(0f, 0f))
                    }
                    mRunningWindowAnim =
                        arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(windowAnim))
                    homeAnimationFactory.playAtomicAnimation(velocityPxPerMs.y)
                } else if (mCapsuleAnimationController.state.isToCapsuleAnim) {
                    (windowAnim as? CustomRectFSpringAnim)?.let { customRectFSpringAnim ->
                        initAnimStartVelocity(customRectFSpringAnim, velocityPxPerMs)
                        customRectFSpringAnim.addAnimatorListener(separateEndAnimListener)
                        customRectFSpringAnim.start()
                        mRunningWindowAnim = arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(customRectFSpringAnim))
                        (mActivity as? com.android.launcher.Launcher)?.contentViewAnimManager?.startLauncherContentAnimForCapsule(velocityPxPerMs.y,
                            MultiAnimatorSet(CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME), getClosingAppTarget(appTargets), true)
                    }
                } else if (toHomeAnim) {
                    //start the anim contain launcher and app
                    val animRecord = homeAnimationFactory.animRecord
                    val animatorSet = animRecord?.animatorSet
                    (animatorSet?.rectFSpringAnim)?.addAnimatorListener(separateEndAnimListener)
                    homeAnimationFactory.playAtomicAnimation(velocityPxPerMs.y)
                    // If no MultiAnimatorSet was created, the plain window animation is started
                    // alone so the gesture still ends.
                    animatorSet?.start() ?: let {
                        LogUtils.i(
                            "",
                            TAG,
                            "MultiAnimatorSet had not created."
                        )
                        (windowAnim as? CustomRectFSpringAnim)?.apply {
                            addAnimatorListener(separateEndAnimListener)
                            start()
                        }
                    }
                } else if (toAssistantAnim && AssistantScreenRemoteAnimUtil.supportAssistantSpringAnima(mActivity)) {
                    (windowAnim as? CustomRectFSpringAnim)?.apply {
                        addAnimatorListener(separateEndAnimListener)
                        start()
                        mRunningWindowAnim =
                            arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(this))
                        homeAnimationFactory?.playAtomicAnimation(velocityPxPerMs.y)
                    }
                } else {
                    // Client content is played together with the launcher set when one exists, so
                    // both finish together.
                    if (toClientHomeAnimWrapper != null) {
                        homeAnimationFactory.playClientContentAnim(
                            mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps,
                            mRemoteTargetHandles[0].transformParams.targetSet.panoramicApps);
                        val animRecord = homeAnimationFactory.animRecord
                        val animatorSet = animRecord?.animatorSet
                        toClientHomeAnimWrapper!!.addAnimatorListener(separateEndAnimListener)
                        // play the client anim together with the launcher anim set when there is one
                        animatorSet?.let {
                            animatorSet.play(toClientHomeAnimWrapper!!)
                            animatorSet.start();
                        } ?: let {
                            toClientHomeAnimWrapper!!.start();
                        }
                        IntegrationRemoteAnimManager.INSTANCE.get()
                            .setGestureToClientAnimRecord(toClientHomeAnimWrapper!!.animRecord);
                    }
                }
                // With multi-tap menu in button navigation mode, a launcher transition still
                // running is ended so it does not fight the new animation.
                val controller = mLauncherTransitionController?.normalController?.animationPlayer
                val wasAnimating = controller?.isRunning
                if (AppFeatureUtils.isSupportMultiTapMenu() && mDeviceState.isButtonNavMode && wasAnimating == true) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i("", TAG, "end mLauncherTransitionController.normalController.animationPlayer")
                    }
                    controller?.end()
                }
                mLauncherTransitionController = null

                // With animations turned off (duration scale 0), window animations are ended at
                // once, except CustomRectFSpringAnim, which is left to run.
                if (AppLaunchAnimSpeedHandler.sDurationScale == 0f && windowAnim !is CustomRectFSpringAnim) {
                    endRunningWindowAnim(false)
                }
            } else {
                val windowAnim: Array<out RectFSpringAnim?>
                if (mIsSwipingPipToHome) {
                    getLastRunningAnimRecord(checkApp = true)?.apply {
                        this.animatorSet?.apply {
                            if (this.isGestureToDrag) {
                                this.cancelAllAnimExceptSpringAnim()
                            }
                        }
                    }
                    mSwipePipToHomeAnimator = createWindowAnimationToPip(
                        homeAnimationFactory, runningTaskTarget, startProgress
                    )
                    startWallpaperAnimation("app_exit")
                    // Slot 0 of the shared picture-in-picture array is overwritten with the new
                    // animator.
                    mSwipePipToHomeAnimators[0] = mSwipePipToHomeAnimator
                    windowAnim = mSwipePipToHomeAnimators
                } else {
                    windowAnim = createSplitWindowAnimationToHome(
                        startProgress, homeAnimationFactory
                    )
                    // Cancel also sets the end state here, so split-task home never waits on a
                    // cancelled animation.
                    windowAnim[0].addAnimatorListener(object : AnimationSuccessListener() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            onWindowAnimationStart()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            onWindowAnimationEnd(animationId)
                            super.onAnimationEnd(animation)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            super.onAnimationCancel(animation)
                            if (mRecentsAnimationController != null) {
                                mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED)
                            }
                        }

                        override fun onAnimationSuccess(animator: Animator) {
                            if (mRecentsAnimationController == null) {
                                return
                            }
                            mGestureState.setState(STATE_END_TARGET_ANIMATION_FINISHED)
                        }
                    })
                }
                // Null entries stay null in mRunningWindowAnim at the same index, so slots line up
                // with windowAnim.
                mRunningWindowAnim = arrayOfNulls(windowAnim.size)
                var i = 0
                for (anim in windowAnim) {
                    if (anim != null) {
                        if (anim is OplusRectFSpringAnim) {
                            anim.start(velocityPxPerMs)
                        } else {
                            anim.start(mContext, velocityPxPerMs)
                        }
                        mRunningWindowAnim[i] =
                            SwipeUpAnimationLogic.RunningWindowAnim.wrap(anim)
                    }
                    i++
                }
                homeAnimationFactory?.playAtomicAnimation(velocityPxPerMs.y)
                mLauncherTransitionController = null
                mRecentsView?.onPrepareGestureEndAnimation(
                    null, mGestureState.getEndTarget(), getRemoteTaskViewSimulators()
                )
                // With duration scale 0, split and picture-in-picture animations are ended
                // straight away.
                if (AppLaunchAnimSpeedHandler.sDurationScale == 0f) {
                    endRunningWindowAnim(false)
                }
            }
        }
        // Without a home or client animation, the recents animation is marked ended now and the
        // shared to-home animation flag cleared.
        if (!toHomeAnim && toClientHomeAnimWrapper == null) {
            OplusAnimManager.getMultiAppAnimMergeHelper().setRecentsAnimEndState(true, "no to home")
            GestureViewModel.get(mActivity)?.setToHomeGestureCommonAnimRunning(false)
        }

        // The assistant overlay is closed only when no assistant, client or capsule animation is
        // using it.
        if (!toAssistantAnim && isAssistantScreenVisiable() && toClientHomeAnimWrapper == null && !mCapsuleAnimationController.state.isToCapsuleAnim) {
            mActivityInterface.closeOverlay(true);
            clearLaunchViewInfo();
        }

        if (toClientHomeAnimWrapper == null) {
            if (!mCapsuleAnimationController.state.isToCapsuleAnim) {
                // Client input stays enabled only while a client or capsule animation runs.
                IntegrationRemoteAnimManager.INSTANCE.get().setClientInputConsumerEnable(false)
            }
        }
    }
}
