package com.oplus.quickstep.gesture

import android.os.Trace
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import androidx.collection.g_2
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.light.Utils
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.utils.ListenRecentAnimSurfaceControl
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RemoteReflectUtil
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil
import com.oplus.systemui.shared.system.RemoteAnimFrameRateManager
import com.oplus.systemui.shared.system.RemoteAnimationUtil

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> : AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener {

    companion object {
        /**
         * This is shared by every handler instance and is never reset here, so layer values keep
         * rising across gestures.
         */
        private var appearedLaunchCount = 0
    }

    protected val TAG = g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")

    private var isMultiInterruptionScene = false
    private var isScreenshotCapturedCompleted = false
    private var mMultiAppOpening = false
    var mLaunched = false
    var mToRecentsAnimRecord : ToRecentsAnimationRecord? = null
    var mAppToHomeAnimRecord : AnimationRecord? = null

    // Routes newly appeared task targets to the stale, forced-finish, merge, spruce or parallel-open path.
    override fun onTasksAppearedCallback(
        appearedTaskTarget: Array<RemoteAnimationTarget>,
        info: TransitionInfo?,
        finishedCallback: IRemoteTransitionFinishedCallback?
    ): Boolean {
        Trace.traceBegin(8L, "onTasksAppeared")
        val appearedTaskTargets: Array<RemoteAnimationTargetCompat> = RemoteAnimationTargetCompat.wrap(appearedTaskTarget)
        val evaluation = SlideUpInterruptManager.interruptHelper.onTasksAppearedCallback(
            TileCardFirstGestureContext.from(this), appearedTaskTargets)
        // A stale tile card-first event is consumed without running any other handling.
        if (evaluation.ignoreStale) {
            LogUtils.i("", TAG, "onTasksAppearedCallback: ignore stale tile card-first")
            needFinishRemoteTransitionForPreStart(finishedCallback)
            Trace.traceEnd(8L)
            return true
        }
        // A forced finish requires a live recents controller. State is reset before finishing
        // recents so the appeared targets are not treated as pending.
        if (evaluation.forceFinishRecents && mRecentsAnimationController != null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "onTasksAppearedCallback: force finish recents for tile card-first")
            }
            reset()
            executeFinishRecentsAfterLaunchTaskAppeared(appearedTaskTargets)
            mGestureState.clearPreviouslyNonHandledAppearedTargets()
            needFinishRemoteTransitionForPreStart(finishedCallback)
            Trace.traceEnd(8L)
            return true
        }
        // The order matters: the merge-close and spruce paths consume the event before
        // running-task tracking or parallel launch is considered.
        if (mergeClosingAnimation(appearedTaskTarget, finishedCallback)) {
            LogUtils.i("", TAG, "onTasksAppearedCallback for merge close anim..")
            Trace.traceEnd(8L)
            return true
        }
        if (resolveSpruceScene(appearedTaskTarget)) {
            LogUtils.i("", TAG, "onTasksAppearedCallback for spruce.")
            Trace.traceEnd(8L)
            return true
        }

        val onTasksAppeared = this.onTasksAppeared(appearedTaskTargets)
        val localTransInfo = OplusAnimManager.getAnimController().localTransInfo
        val openTarget: RemoteAnimationTarget? = RemoteAnimationUtil.findAppearedAppTarget(appearedTaskTarget)
        var isRecentsViewMultiRectAnimInterrupt = false
        if (AppFeatureUtils.enableRecentsViewMultiSpringRectAnim()) {
            val endTarget = mGestureState?.getEndTarget()
            // An interrupt is recognised only while a task view animates toward recents and the
            // opening task matches that view's task.
            if (endTarget == GestureState.GestureEndTarget.RECENTS && localTransInfo != null && localTransInfo.isTaskViewAnim) {
                val appIcon = localTransInfo.appIcon
                if ((appIcon as? TaskView)?.task?.id == openTarget?.taskId) {
                    isRecentsViewMultiRectAnimInterrupt = true
                }
            }
        }
        // Parallel handling is used only when interruption is supported, and only when the gesture
        // ends at home or a recents task view animation is being interrupted.
        val multiInterruptionHandle = if (OplusAnimManager.supportInterruption()) {
            val endTarget2 = mGestureState?.getEndTarget()
            endTarget2 === GestureState.GestureEndTarget.HOME || isRecentsViewMultiRectAnimInterrupt
        } else {
            false
        }
        isMultiInterruptionScene = multiInterruptionHandle
        OplusAnimManager.getAnimController().updateRunningTask(openTarget?.taskInfo)
        // A null finished callback marks a pre-start transition, which counts as launched from the
        // launcher further down.
        val preStart = finishedCallback == null
        if (LogUtils.isLoggableInfo()) {
            val string = TAG
            val taskId = openTarget?.taskId
            val mToRecentsAnimRecord = mToRecentsAnimRecord
            val sb = StringBuilder()
            sb.append("onTasksAppearedCallback, multiInterruptionHandle: ")
            sb.append(multiInterruptionHandle)
            sb.append(", openAppTaskId: ")
            sb.append(taskId)
            sb.append(", preStart=")
            sb.append(preStart)
            sb.append(", isRecentsViewMultiRectAnimInterrupt:")
            sb.append(isRecentsViewMultiRectAnimInterrupt)
            sb.append(", localTransInfo:")
            sb.append(localTransInfo)
            sb.append(", mToRecentsAnimRecord:")
            sb.append(mToRecentsAnimRecord)
            LogUtils.i("", string, sb.toString())
        }
        // Targets hidden by a running spring animation are restored first, so the opening app is
        // not left invisible.
        if (openTarget != null && mToRecentsAnimRecord?.isRectFSpringAnimRunning() == true) {
            mToRecentsAnimRecord?.restoreTargetsVisibility(true, mRecentsView)
        }
        // A merged task consumes the event before any parallel open is attempted.
        if (mergeTaskIfNeeded(openTarget, finishedCallback)) {
            Trace.traceEnd(8L)
            return true
        }
        if (!onTasksAppeared && multiInterruptionHandle) {
            var handled = false
            if (openTarget != null) {
                val isLaunchTransitionFromApp = RemoteReflectUtil.isLaunchTransitionFromApp(openTarget)
                val isLaunchTransitionFromLauncher = preStart || RemoteReflectUtil.isLaunchTransitionFromLauncher(openTarget)
                if (LogUtils.isLoggableInfo()) {
                    val string2 = TAG
                    val remoteTargetsString = Utils.getRemoteTargetsString(appearedTaskTarget)
                    val sb2 = StringBuilder()
                    sb2.append("onTasksAppearedCallback, try parallel anim. launchFromApp=")
                    sb2.append(isLaunchTransitionFromApp)
                    sb2.append(", launchFromLauncher=")
                    sb2.append(isLaunchTransitionFromLauncher)
                    sb2.append(", ")
                    sb2.append(remoteTargetsString)
                    LogUtils.i("", string2, sb2.toString())
                }
                // A launch from an app, or one with no local transition info, gets no parallel
                // animation. The pending transition is finished and the modified surfaces are
                // reverted.
                if (isLaunchTransitionFromApp || localTransInfo == null) {
                    needFinishRemoteTransitionForPreStart(finishedCallback)
                    ListenRecentAnimSurfaceControl.revertModifiedSC()
                    Trace.traceEnd(8L)
                    return true
                }
                // If the multi-app merge cannot be prepared, the surfaces are reverted but the
                // transition is not finished here.
                if (!OplusAnimManager.multiAppAnimMergeHelper.prepareMultiAppOpenAnim()) {
                    ListenRecentAnimSurfaceControl.revertModifiedSC()
                    Trace.traceEnd(8L)
                    return true
                }
                GestureViewModel.get(mActivity)?.setToHomeGestureCommonAnimRunning(false)
                if (isRecentsViewMultiRectAnimInterrupt) {
                    val mRecentsView = mRecentsView
                    if (mRecentsView is LauncherRecentsView) {
                        val showRunningTaskAction = mRecentsView.getShowRunningTaskActWithSequenceGuarded()
                        val delayShow = AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                        // The running task may only be revealed once a screenshot exists, or was
                        // already captured when delayed show is on. Otherwise the reveal is
                        // deferred until the screenshot state is reached.
                        if (stateCallback.hasStates(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED) ||
                            (isScreenshotCapturedCompleted && delayShow)) {
                            mToRecentsAnimRecord?.animTaskIds?.forEach { taskId ->
                                (mActivity as? Launcher)?.recentContainer?.getTaskViewByTaskId(taskId)
                                    ?.multiAlpha?.get(4)?.setValue(1f)
                            }
                            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                                mToRecentsAnimRecord?.addDetectedInteractionFlag(2)
                                val springAnimation = recentsView?.getInterruptSpringCtrl()
                                    ?.alignRunningTaskViewWithAnimation(mToRecentsAnimRecord)
                                if (springAnimation != null) {
                                    springAnimation.start()
                                    showRunningTaskAction.run()
                                } else if (isHiddenAppOnSwipeUp()) {
                                    showRunningTaskAction.run()
                                }
                            } else {
                                showRunningTaskAction.run()
                            }
                            needFinishRemoteTransitionForPreStart(finishedCallback)
                        } else {
                            // This is requested before registering the state callback, so the
                            // deferred block runs when the capture completes.
                            this.screenshotForInterrupt(!delayShow)
                            stateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED) {
                                mToRecentsAnimRecord?.animTaskIds?.forEach { taskId ->
                                    (mActivity as? Launcher)?.recentContainer?.getTaskViewByTaskId(taskId)
                                        ?.multiAlpha?.get(4)?.setValue(1f)
                                }
                                if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                                    mToRecentsAnimRecord?.addDetectedInteractionFlag(2)
                                    val springAnimation = recentsView?.getInterruptSpringCtrl()
                                        ?.alignRunningTaskViewWithAnimation(mToRecentsAnimRecord)
                                    if (springAnimation != null) {
                                        springAnimation.start()
                                        showRunningTaskAction.run()
                                    } else if (isHiddenAppOnSwipeUp()) {
                                        showRunningTaskAction.run()
                                    }
                                } else {
                                    showRunningTaskAction.run()
                                }
                                needFinishRemoteTransitionForPreStart(finishedCallback)
                            }
                        }
                    } else {
                        needFinishRemoteTransitionForPreStart(finishedCallback)
                    }
                } else {
                    needFinishRemoteTransitionForPreStart(finishedCallback)
                }
                var panoramicTargets =
                    mRemoteTargetHandles[0].transformParams.targetSet.panoramicApps
                PanoramicReflectUtil.parseExceedLimitPanoramicAppsIfNeed(info, appearedTaskTarget, panoramicTargets)
                if (openTarget.leash != null && openTarget.leash.isValid()) {
                    appearedLaunchCount++
                    val transaction: SurfaceControl.Transaction = SurfaceControl.Transaction()
                    val widget: Int = mRecentsAnimationController?.infoSnapshot?.targetCount ?: 10
                    // Layer base is three slots per known target plus a per-instance counter, so
                    // each later launch sits above the earlier ones. With 4 targets on the second
                    // launch this gives 4 * 3 + 2 = 14, and with no snapshot 10 targets are
                    // assumed.
                    val aboveLayers = widget * 3 + appearedLaunchCount
                    var layerOpen: Int
                    if (PanoramicReflectUtil.isFlexibleApp(openTarget.taskInfo)) {
                        layerOpen = aboveLayers
                    } else {
                        // A non-flexible app gives up one layer per panoramic target, so it sits
                        // under the panoramic windows stacked on top. With aboveLayers 14 and 2
                        // panoramic targets it gets 12, while the panoramic ones get 14 and 13.
                        layerOpen = aboveLayers - panoramicTargets.size
                    }
                    transaction.show(openTarget.leash)
                        .setAlpha(openTarget.leash, 0.0f)
                        .setLayer(openTarget.leash, layerOpen)
                    for (i in panoramicTargets.indices) {
                        transaction.setLayer(panoramicTargets.get(i).leash, aboveLayers - i)
                    }
                    LogUtils.d("", TAG, "set Layer($layerOpen) for ${openTarget.taskId}, aboveLayers:$aboveLayers, ")
                    transaction.apply()
                }
                mGestureState.updateLastStartedTaskId(openTarget.taskId)
                val LAST_TASK = GestureState.GestureEndTarget.LAST_TASK
                // The end target is switched to the last task, because the gesture now resolves
                // into the newly opened app rather than home or recents.
                mGestureState.setEndTarget(LAST_TASK, false)
                val recentsView2: RecentsView<*, *>? = recentsView
                if (recentsView2 != null) {
                    recentsView2.mCurrentGestureEndTarget = LAST_TASK
                }
                mGestureState.setOpenAnimState(true)
                var mGestureState1 = mGestureState as? OplusGestureState
                mGestureState1?.setMaybeReverseGestureAnimation(true)
                val activity = mActivity
                val activity2 = activity as? Launcher
                if (activity2 == null) {
                    LogUtils.e(TAG, "Invalid launcher. $activity")
                }
                // Input is handed back from the gesture to the launching app, so further touches
                // no longer drive the swipe.
                mInputConsumerProxy.destroy()
                mRecentsAnimationController?.disableInputConsumer()
                mLaunched = true
                RemoteAnimFrameRateManager.setFrameRateTarget(-1, 20201)
                OplusAnimManager.getAnimController()
                    .setRecentsAnimBreakParam(RemoteAnimationTargetCompat.BreakParam())
                OplusAnimManager.getAnimController().removeTasksOnRealStart()
                if (isSimulateSlideFromBack()) {
                    // For a simulated slide from back, panoramic targets are left out of the
                    // window-state change and of the parallel animation.
                    panoramicTargets = emptyArray<RemoteAnimationTargetCompat>()
                }
                for (task in panoramicTargets!!.indices) {
                    val wrappedTarget = panoramicTargets.get(task)
                    if (wrappedTarget != null) {
                        wrappedTarget.panoramicAppInfo?.changeWindowStateByLauncher()
                    }
                }
                // A client app animation uses the integration runner, which requires clientReqInfo
                // to be non-null. Otherwise the launcher's transition manager builds the runner
                // from the app icon.
                if (localTransInfo.isClientAppAnim) {
                    IntegrationRemoteAnimManager.INSTANCE.get().createRunnerForOnTaskAppeared(
                        localTransInfo.client,
                        localTransInfo.clientReqInfo!!
                    ).startParallelOpenAnim(1, appearedTaskTarget, panoramicTargets, info, finishedCallback)
                } else {
                    if (activity2 != null) {
                        val appTransitionManager: QuickstepTransitionManager? = localTransInfo.let { activity2.getAppTransitionManager() }
                        if (appTransitionManager != null) {
                            val runnerCompat = appTransitionManager.createAppLaunchAnimRunner(localTransInfo.appIcon, false)
                            if (runnerCompat != null) {
                                runnerCompat.startParallelOpenAnim(1, appearedTaskTarget, panoramicTargets, info, finishedCallback)
                            }
                        }
                    }
                }

                val openTaskId = openTarget.taskId
                // When the opening task is the same one that is closing, both animations cannot
                // run together. The app-to-home animator set is ended so the open animation owns
                // the surface.
                if (mGestureState.runningTaskId == openTaskId || mAppToHomeAnimRecord?.animTaskIds?.contains(openTaskId) == true) {
                    val string7 = TAG
                    val runningTaskId = mGestureState.runningTaskId
                    val mAppToHomeAnimRecord = mAppToHomeAnimRecord
                    var taskIds: List<*>? = null
                    if (mAppToHomeAnimRecord != null) {
                        taskIds = mAppToHomeAnimRecord.animTaskIds
                    }
                    val sb7 = StringBuilder()
                    sb7.append("Not support parallel anim as same taskId. openTaskId=")
                    sb7.append(openTaskId)
                    sb7.append(", closingTaskId=")
                    sb7.append(runningTaskId)
                    sb7.append(", ")
                    sb7.append(taskIds)
                    LogUtils.d("", string7, sb7.toString())
                    this.mAppToHomeAnimRecord?.animatorSet?.end(4)
                }
                mMultiAppOpening = true
                if (activity2 != null) {
                    activity2.getRootView()?.setForceHideBackArrow(false)
                }
                val recentsAnimationController = mRecentsAnimationController
                if (recentsAnimationController != null) {
                    // This marks the event as handled only when a recents controller exists, so
                    // without one the transition is finished below.
                    recentsAnimationController.setWillFinishToHome(false)
                    handled = true
                }
            }
            // Without a target or a recents controller, the pending transition is finished here.
            if (!handled) {
                needFinishRemoteTransitionForPreStart(finishedCallback)
                ListenRecentAnimSurfaceControl.revertModifiedSC()
            }
        } else {
            if (LogUtils.isLoggableDebug()) {
                val string8 = TAG
                val sb9 = StringBuilder()
                sb9.append("onTaskAppeared, multiInterruptionHandle: ")
                sb9.append(multiInterruptionHandle)
                sb9.append(", openTarget: ")
                sb9.append(openTarget?.taskInfo)
                LogUtils.d("", string8, sb9.toString())
            }
            // Targets the gesture could not handle are kept for later, and are cleared once
            // handling happens.
            if (onTasksAppeared || multiInterruptionHandle) {
                mGestureState.clearPreviouslyNonHandledAppearedTargets()
            } else {
                mGestureState.updatePreviouslyNonHandledAppearedTargets(appearedTaskTarget)
            }
            needFinishRemoteTransitionForPreStart(finishedCallback)
        }
        Trace.traceEnd(8L)
        return true
    }

}
