package com.oplus.quickstep.gesture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.graphics.Matrix
import android.graphics.PointF
import android.os.IBinder
import android.os.Trace
import android.view.animation.Interpolator

import com.android.common.util.AppFeatureUtils
import com.android.launcher.togglebar.ToggleBarHookTransitionController
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.TopTaskTracker
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.integration.GestureToClientHomeAnimWrapper
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.grid.multirow.OplusTaskAnimationBuilderMutliRowImpl
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.hideRunningTaskAndEndStackToTileAnim
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext

/**
 * Swipe-up handler whose gesture-end path also drives window records, recents layout, the parallel
 * launcher animation and the trigger panel. It reports back through the load-plan listener.
 */
abstract class OplusBaseSwipeUpHandler<T, Q, S>
    : AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener
    where T : StatefulActivity<S>,
          Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
          S : BaseState<S> {
    internal var isSetAdjustWindowMatrixAfterGestureEnd: Boolean = false
    private var pendingDeferAnimCount = 0
    private var forceToRecents: Boolean = false
    private var gestureEndAnimRunning: Boolean = false
    internal var mAppToHomeWindowMapping: Matrix? = null
    internal var mBreakOpenAnimRecord: AnimationRecord? = null
    internal var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null
    private var windowAnimListener: AnimationSuccessListener? = null
    @Volatile
    private var mIsNotifyHideZoomWindow = false
    internal var toClientHomeAnimWrapper: GestureToClientHomeAnimWrapper? = null
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    private var isInterceptByQuickSwitchInButtonNavMode = false
    // Runs once when the gesture is released and starts every animation toward the chosen end
    // target. It resets per-gesture state first, then branches on HOME versus the other targets,
    // and it always ends the trace section it opens, even on the early return.
    override fun animateToProgressInternal(start: Float, end: Float, duration : Long, interpolator: Interpolator?, target: GestureState.GestureEndTarget?, velocityPxPerMs: PointF, isFling: Boolean, disableReverse : Boolean) {
        // The parameter is copied into a local so the multi-tap-menu branch can force reverse off
        // before the home animation is built.
        var disableReverse = disableReverse
        Trace.traceBegin(8L, "${TAG}#animateToProgressInternal(${start},${end},${target},${isFling})")
        if (target != endTarget) {
            LogUtils.w(TAG, "animateToProgressInternal: target($target) != endTarget($endTarget)")
        }
        // Deferred animations counted during the drag no longer apply once the end animation
        // starts.
        pendingDeferAnimCount = 0
        gestureEndAnimRunning = true
        // The window matrix is adjusted after release only without the grid recents layout, or
        // when recents is forced. The checks below can only narrow this.
        isSetAdjustWindowMatrixAfterGestureEnd = !OplusGridRecentsConfig.isEnable() ||
                forceToRecents
        if (isSetAdjustWindowMatrixAfterGestureEnd) {
            // This keeps the flag only while a break-open spring is still running toward RECENTS.
            // In every other case the matrix is left alone.
            if (mBreakOpenAnimRecord != null &&
                    mBreakOpenAnimRecord!!.isRectFSpringAnimRunning&&
                    mGestureState.endTarget ==
                    GestureState.GestureEndTarget.RECENTS) {
                isSetAdjustWindowMatrixAfterGestureEnd = true
            } else {
                isSetAdjustWindowMatrixAfterGestureEnd = false
            }
        }
        // Without auto-focus to the next page, a pending page scroll would move the target card,
        // so the matrix is adjusted only when the next page equals the current page.
        if (!AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState()) {
            isSetAdjustWindowMatrixAfterGestureEnd = (isSetAdjustWindowMatrixAfterGestureEnd &&
                    (mRecentsView?.getNextPage() == mRecentsView?.getCurrentPage()))
        }
        // The spring-rect animation places the window itself, so it always overrides the
        // adjustment.
        if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            isSetAdjustWindowMatrixAfterGestureEnd = false
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "animateToProgressInternal: start = $start, end = $end, "
                    + "duration=$duration, target = $target, velocity=$velocityPxPerMs,"
                    + " isSetNeedAdjustWindowMatrixAfterGestureEnd:"
                    + "$isSetAdjustWindowMatrixAfterGestureEnd,"
                    + " isRecentsAttachedToAppWindow=${mAnimationFactory!!.isRecentsAttachedToAppWindow}")
        }
        // With a panoramic window and a simulated swipe to recents, the alpha fade of the exiting
        // task view is cancelled so it does not fight the recents animation.
        if (PanoramaUtil.hasPanoramicWindow() && isSimulateToRecents() &&
                target == GestureState.GestureEndTarget.RECENTS) {
            val quickstepLauncher =
                mActivity as? BaseQuickstepLauncher
            quickstepLauncher?.appTransitionManager?.cancelAlphaAnimForNeedExitTaskView()
        }
        // The simulator is re-applied when its layout is invalid or a simulated or interrupt
        // animation may have left it stale. This happens before any animation reads its transform.
        if (isSimulateToRecents() || AppFeatureUtils.enableTaskViewInterruptSpringAnim() ||
                mRemoteTargetHandles?.getOrNull(0)?.taskViewSimulator
                ?.isLayoutValid == false) {
            mRemoteTargetHandles?.getOrNull(0)?.taskViewSimulator?.apply(null)
        }
        var isScreenShotTransform = false
        // The following block removes the blur layered on a background app when it returns to the
        // home screen.
        if (target == GestureState.GestureEndTarget.HOME) {
            mRecentsView?.setSwitchToHome(true)
            // [TaskViewInterrupt]
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                // A rect spring still running means the window is shown by a screenshot transform.
                // In that case recents must not be attached below.
                isScreenShotTransform = getLastAnimRecord(true)?.isRectFSpringAnimRunning ?: false
                mRecentsView?.hideRunningTaskAndEndStackToTileAnim(
                    activityInterface?.getAppTransitionManager()?.getLastToRecentsAnimRecord())
            }
            // 后台应用回到桌面时，去掉叠加的模糊效果
            cancelDepthBlurAnim("animateToProgressInternal")
            updateScrimIfNeed(false, false)
        }
        // From the menu key, recents stays attached only for HOME. Otherwise it stays attached
        // without the grid layout unless the target is HOME on a detached window, and with the
        // grid layout only for panoramic RECENTS. A screenshot transform always forces it
        // detached.
        maybeUpdateRecentsAttachedState((if
            (AppFeatureUtils.isSupportMultiTapMenu() && transitionFromMenuKey)
            (target == GestureState.GestureEndTarget.HOME)
            else (!OplusGridRecentsConfig.isEnable() &&
                    ((target != GestureState.GestureEndTarget.HOME) ||
                            mAnimationFactory!!.isRecentsAttachedToAppWindow)
                    || OplusGridRecentsConfig.isEnable() && PanoramaUtil.hasPanoramicWindow() &&
                    target == GestureState.GestureEndTarget.RECENTS)) && !isScreenShotTransform)
        // For launcher targets the parallel animation is built here. For HOME it is started only
        // later, after the home window animation exists.
        if (mGestureState.endTarget.isLauncher) {
            //支持4层窗口的需要传递flexibleValue
            mParallelRunningAnim = mActivityInterface.getParallelAnimationToLauncher(mGestureState.endTarget, duration, mTaskAnimationManager.currentCallbacks, newOtherActivityConsumeForFlexibleWindow)
            mParallelRunningAnim?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    LogUtils.i(TAG, "ParallelRunningAnim onStart!")
                    getRecentViewScaleSpring().cancel()
                }

                // Clearing the reference and posting the state lets the handler finish only after
                // the parallel animation ends.
                override fun onAnimationEnd(animation: Animator) {
                    mParallelRunningAnim = null
                    LogUtils.i(TAG, "ParallelRunningAnim onEnd!")
                    mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_PARALLEL_ANIM_FINISHED)
                }
            })
            if (mGestureState.endTarget != GestureState.GestureEndTarget.HOME) {
                mParallelRunningAnim?.start()
            }
        }
        // The window manager is told whether the matrix will be adjusted, as 1 or 0. This runs off
        // the UI thread because the call is reflective and may block.
        if (!PanoramaUtil.supportPanoramic() &&
                (mGestureState.endTarget == GestureState.GestureEndTarget.HOME ||
                mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "endTarget=${mGestureState.endTarget}, mIsNotifyHideZoomWindow=$mIsNotifyHideZoomWindow")
            }
            Executors.THREAD_POOL_EXECUTOR.execute{FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(FlexibleWindowReflectManager.FLEXIBLE_STR_HOME_ANIM, "endFlag", if (isSetAdjustWindowMatrixAfterGestureEnd) 1 else 0)}
        }
        // The following block builds the home animation for the closing app.
        if (mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
            mTaskWindowSpringScrollController?.endScrollerYAnim()
            var targetApp: RemoteAnimationTargetCompat? = null
            // The running task is looked up first. If it is not found, any closing app target is
            // used, so targetApp may still be null.
            if (mRecentsAnimationTargets != null) {
                targetApp = mRecentsAnimationTargets!!.findTask(mGestureState.getRunningTaskId())
                if (targetApp == null) {
                    targetApp = getClosingAppTarget(mRecentsAnimationTargets!!.unfilteredApps)
                }
            }
            val targetTaskInfo = targetApp?.taskInfo
            // A missing task falls back to an empty list, so the home animation factory never gets
            // null cookies.
            val launchCookies = if (targetTaskInfo != null) targetTaskInfo.launchCookies else ArrayList<IBinder>()
            val isTranslucent = targetApp != null && targetApp.isTranslucent
            val pipParams = targetApp?.taskInfo?.pictureInPictureParams
            // Auto-enter PiP needs all of these: no PiP already active, an app that allows it, and
            // auto-enter enabled in its params.
            val shouldEnterPip = (!mDeviceState.isPipActive && targetApp != null
                    && targetApp.allowEnterPip && pipParams != null
                    && pipParams.isAutoEnterEnabled)
            val runningAnim =
                getLastRunningAnimRecord(true)
            val topTaskId: Int
            // MIN_VALUE marks "no top task" when there is no last animation or it came from a task
            // view.
            topTaskId = if (runningAnim != null && runningAnim.mIsTaskView
                    || runningAnim == null
            ) {
                Int.MIN_VALUE
            } else {
                runningAnim.animTopTaskId
            }
            val mAppWindowAnim = createHomeAnimationFactory(launchCookies,
                    duration, isTranslucent, shouldEnterPip, targetApp, topTaskId)
            // Started here, after the home factory is created, because it was skipped earlier for
            // HOME.
            mParallelRunningAnim?.start()
            // An open stack would cover the home animation. It is closed without animation after
            // moving the state to NORMAL.
            val stack = AbstractFloatingView.getAnyStack(mActivity)
            if (stack != null) {
                LogUtils.i(TAG, "Stack is open, close it without animation, stack: $stack")
                (mActivity as? Launcher)?.stateManager?.goToState(LauncherState.NORMAL)
                stack.close(/* animate= */ false)
            }
            (mActivity as? com.android.launcher.Launcher)?.let { launcher2 ->
                if (launcher2.isInState(LauncherState.BACKGROUND_APP)) {
                    ToggleBarHookTransitionController(launcher2)
                            .hideToggleBarBottom("Back to home")
                }
            }
            // 快捷/模拟上滑进行中回到桌面时，禁用inputConsumer，不触发输入事件
            if (AppFeatureUtils.isSupportMultiTapMenu()) {
                val gestureState = mGestureState
                if (gestureState.overviewToggleRecentsRunning ||
                        gestureState.isSimulateSlideToRecents) {
                    LogUtils.i(TAG, "OverviewToggleRecents/SimulateSlideToRecents running , toHome, disable inputConsumer ")
                    mRecentsAnimationController?.disableInputConsumer()
                    disableReverse = true
                }
            }
            // This always takes the non-null assertion, so createHomeAnimationFactory must return
            // non-null here.
            createAnimateToHome(start, velocityPxPerMs, mAppWindowAnim!!, targetApp, shouldEnterPip, disableReverse)
        } else {
            // This branch covers the non-HOME targets.
            GestureBooster.openSf(duration.toInt(), true)
            // The following block triggers the wallpaper effect whenever the running app enters
            // recents.
            if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(2, "endFlag", 4)
                OPlusBaseState.setTargetLauncherState(LauncherState.OVERVIEW)
                // 当前运行应用进入最近任务时，都触发一次壁纸动效
                startWallpaperAnimation("app_recent_enter")
                if (TaskbarStateUtils.isTransientTaskbarPresent) {
                    TaskbarUtils.getTaskbarActivityContext()?.getTaskbarStashController()
                            ?.updateAndAnimateTransientTaskbar(true /* show */)
                }
                OplusTaskAnimationBuilderMutliRowImpl.isGridRecntViewFillInAnimatorRunning = false
                // [TaskViewInterrupt]
                screenshotBeforeToRecentForInterrupt()
            }
            // The menu key is checked before the plain RECENTS case, so menu-driven transitions
            // trace as MENU_TO_RECENTS.
            val type = if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS &&
                transitionFromMenuKey) {
                TracePrintUtil.Type.MENU_TO_RECENTS
            } else if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                TracePrintUtil.Type.GESTURE_TO_RECENTS
            } else if (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
                TracePrintUtil.Type.GESTURE_TO_NEW_TASK
            } else if (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                // [AppQuickSwitch]
                TracePrintUtil.Type.GESTURE_TO_LAST_TASK
            } else {
                TracePrintUtil.Type.NONE
            }
            // 快速到最近任务数据白名单,toRecents时截图快速显示
            val isQuickSearchBoxPkg =
                    OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg,
                            mClosingTopActivityComponent)
            // For stack layout or quick search box packages, a screenshot is taken before going to
            // recents so recents can show it quickly.
            if (CommonSettingsValueProxy.isStackLayout ||
                    isQuickSearchBoxPkg /*[BlurryViewFix]*/) {
                if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                    screenshotBeforeToRecent(isQuickSearchBoxPkg)
                }
            }

            windowAnimListener = AnimateToProgressInternalListener(this,
                    type, duration, target)
            // [ToRecentsFix] 根据runningTaskView获取数据
            var runningTaskView: TaskView? = null
            // The spring-rect record needs the running task view. If it is missing, the cached top
            // task is searched instead, except for hidden packages.
            if (AppFeatureUtils.enableRecentsViewSpringRectAnim() &&
                target == GestureState.GestureEndTarget.RECENTS &&
                mAppTransitionManager != null) {
                val recentContainer = (mActivity as? com.android.launcher.Launcher)
                    ?.getRecentContainer()
                runningTaskView = recentContainer?.getRunningTaskView()
                if (runningTaskView == null &&
                    !OplusPrivacyManager.getInstance().isHiddenPkg(mClosingPkg, mClosingAppUserId)) {
                    // 未找到运行中的TaskView时，按缓存的顶部任务重新查找
                    val cachedTopTask = TopTaskTracker.INSTANCE.get(mContext).getCachedTopTask(false)
                    if (cachedTopTask != null) {
                        runningTaskView = recentContainer?.getTaskViewByTaskId(cachedTopTask.taskId)
                    }
                    LogUtils.i(TAG, "createToRecentsAnimRecord but runningTask NotFound, re find top taskView:$runningTaskView")
                }
                // On grid layout with no view, a closing app with no task view marks the
                // full-screen app hidden, unless recents is a grid that still has tasks and the
                // hidden package has no panoramic apps.
                if (OplusGridRecentsConfig.isEnable() && runningTaskView == null) {
                    val remoteTargetHandles = mRemoteTargetHandles
                    if (remoteTargetHandles != null && remoteTargetHandles.isNotEmpty()) {
                        val unfilteredApps = remoteTargetHandles[0].transformParams.targetSet.unfilteredApps
                        unfilteredApps.forEach {
                            if (it.mode == RemoteAnimationTargetCompat.MODE_CLOSING &&
                                mRecentsView?.getTaskViewByTaskId(it.taskId) == null) {
                                val panoramicApps = mRecentsAnimationTargets?.panoramicApps
                                val isGridHiddenWithTasks = panoramicApps != null && panoramicApps.isEmpty() &&
                                        recentsView?.isGrid == true &&
                                        OplusPrivacyManager.getInstance().isHiddenPkg(mClosingPkg, mClosingAppUserId) &&
                                        (recentsView as? OplusRecentsViewImpl)?.taskViewCount != 0
                                isFullScreenAppHidden = !isGridHiddenWithTasks
                            }
                        }
                    }
                }
                mToRecentsAnimRecord =
                        mAppTransitionManager!!.getAppTransitionHelper().createToRecentsAnimRecord(
                                mBreakOpenAnimRecord,
                                runningTaskView,
                                mRemoteTargetHandles,
                                mAppToHomeWindowMapping,
                                mRecentsAnimationController,
                                isFullScreenAppHidden,
                            mRecentsView as? LauncherRecentsView,
                            this)
            }else if (isInterceptByQuickSwitchInButtonNavMode) {
                mToRecentsAnimRecord = mAppTransitionManager?.
                    appTransitionHelper?.toRecentsAnimRecord
            } else {
                mToRecentsAnimRecord = null
            }
            val windowAnim: AnimatorSet
            val tileCardFirstGestureContext = TileCardFirstGestureContext.from(this@OplusBaseSwipeUpHandler)
            // The window spring scroller runs unless the interrupt helper says to skip it for a
            // new task. It may still be null.
            val windowSpringScrollerAnim= if (!SlideUpInterruptManager.getInterruptHelper()
                        .shouldSkipWindowSpringForNewTask(tileCardFirstGestureContext
                            ,target) && mTaskWindowSpringScrollController != null) {
                mTaskWindowSpringScrollController!!
                    .animateToProgressInternal(this@OplusBaseSwipeUpHandler, target,
                    start, end, mBreakOpenAnimRecord, velocityPxPerMs, isFling,
                    windowAnimListener)
            } else {
                null
            }
            mRecentsView?.getInterruptSpringCtrl()?.animateToProgressInternal(
                this@OplusBaseSwipeUpHandler ,mToRecentsAnimRecord, start, end, target,
                windowSpringScrollerAnim)
            windowAnim = AnimatorSet()
            // With a record, the shift animator joins the record's set, which owns the listener
            // and start. windowAnim holds it only when the set was already started.
            if (mToRecentsAnimRecord != null) {
                val transformDragLayerAnim = mCurrentShift.animateToValue(start, end)
                transformDragLayerAnim.setDuration(duration).interpolator = interpolator
                transformDragLayerAnim.addUpdateListener {
                   updateAdjustWindowMatrixLocked(it.animatedValue as Float)
                }
                if (mToRecentsAnimRecord?.animatorSet?.mStarted == true) {
                    windowAnim.play(transformDragLayerAnim)
                }
                mRunningWindowAnim = arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(windowAnim))
                mToRecentsAnimRecord!!.animatorSet.play(false, transformDragLayerAnim)
                mToRecentsAnimRecord!!.animatorSet.addListener(windowAnimListener)
                mToRecentsAnimRecord!!.animatorSet.start()
            } else if (windowSpringScrollerAnim != null) {
                mRunningWindowAnim = arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(windowSpringScrollerAnim))
            } else {
                // This fallback plain shift animation carries the completion listener.
                val transformDragLayerAnim = mCurrentShift.animateToValue(start, end)
                transformDragLayerAnim.setDuration(duration).interpolator = interpolator
                transformDragLayerAnim.addUpdateListener {
                    updateAdjustWindowMatrixLocked(it.animatedValue as Float)
                }
                transformDragLayerAnim.addListener(windowAnimListener)

                windowAnim.play(transformDragLayerAnim)
                mRunningWindowAnim = arrayOf(SwipeUpAnimationLogic.RunningWindowAnim.wrap(windowAnim))
            }
            // The grid layout animates task views in step with the window, using the same duration
            // and interpolator.
            if (OplusGridRecentsConfig.isEnable()) {
                val taskViewAnimatorSet = AnimatorSet()
                taskViewAnimatorSet.duration = duration
                taskViewAnimatorSet.interpolator = interpolator
                if (mRecentsView != null) {
                    LogUtils.i("", TAG, "onPrepareGestureEndAnimation: ${mRecentsView?.showAsGrid()} ")
                    mRecentsView?.onPrepareGestureEndAnimation(taskViewAnimatorSet, mGestureState.endTarget, getRemoteTaskViewSimulators())
                }
                updateLayoutRotation()
                windowAnim.play(taskViewAnimatorSet)
            } else {
                updateTaskViewSimulatorOrientationState()
            }

            // Transform Animations
            if (windowAnim.childAnimations.isNotEmpty()) {
                windowAnim.start()
            }
        }

        // If no parallel animation started, the finished state is posted now so the state machine
        // does not wait for it.
        if (mParallelRunningAnim?.isStarted != true) {
            mStateCallback?.setStateOnUiThread(AbsSwipeUpHandler.STATE_PARALLEL_ANIM_FINISHED)
        }
        if (transitionFromMenuKey) {
            updateScrimIfNeed(target != GestureState.GestureEndTarget.HOME, false)
        }

        // Client app state is reset here only when no client-home wrapper handles it.
        if (toClientHomeAnimWrapper == null) {
            resetClientAppState(true)
        }

        //交给动效工具做初始化
        startLauncherTransitionAnimation(start, end, duration, interpolator)
        val oplusRecentsView =
            (mRecentsView as? OplusRecentsViewImpl)
        // Tilt settings used during the drag are reset for the next gesture.
        oplusRecentsView?.setApproximateLineTiltAngle(null)
        oplusRecentsView?.setUseLooseTiltAngleThreshold(false)

        if (triggerPanelTransitionController == null) {
            LogUtils.d("", TAG, "triggerPanelTransitionController is null")
            Trace.traceEnd(8L)
            return
        }

        // Maps progress 0..1 onto start..1. For example, start 0.4 and progress 0.5 give 0.7.
        val triggerPanelAnimInterpolator: (Float) -> Float = { progress -> start + (1f - start) * progress }
        val finalShift: Float = end

        // A zero-length or zero-distance animation jumps straight to end.
        if (start == end || duration <= 0) {
            triggerPanelTransitionController?.dispatchSetInterpolator { finalShift }
        } else {
            triggerPanelTransitionController?.dispatchSetInterpolator { progressF -> triggerPanelAnimInterpolator(progressF) }
        }

        // Going HOME with the panel hidden runs in 0 ms. A negative duration is clamped to 0.
        val tacticsAnimationDuration =
            if (target == GestureState.GestureEndTarget.HOME &&
                (triggerPanel?.isPanelShow != true)) 0L else Math.max(0L, duration)

        triggerPanelTransitionController?.animationPlayer?.setDuration(tacticsAnimationDuration)
        // 施放start相关事件，提前弹窗
        triggerPanelTransitionController?.dispatchOnStart()
        triggerPanelTransitionController?.animationPlayer?.start()
        hasTriggerPanelTransitionControllerStarted = true
        Trace.traceEnd(8L)
    }
    private var triggerPanelTransitionController: AnimatorPlaybackController? = null

    private var triggerPanel: OplusBaseTriggerPanelView? = null
    private var hasTriggerPanelTransitionControllerStarted = false
    private var isFullScreenAppHidden = false
    // The hash code is included so logs from overlapping handlers can be told apart.
    val TAG = "OplusBaseSwipeUpHandler#" + hashCode()
}
