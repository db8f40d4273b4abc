package com.oplus.quickstep.gesture

import android.content.Context
import android.os.UserHandle
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.LogConcatHelper
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher3.dragndrop.StateCallbackRunnable
import com.android.launcher3.model.DockerFullToastTask
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.InputConsumerController
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.android.systemui.shared.system.RunningTaskInfoExt
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils
import com.oplus.quickstep.rapidreaction.widget.MultiTriggerPanelView
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<*, *>, S : BaseState<S>>(context: Context,
                                                                                                             recentsAnimationDeviceState: RecentsAnimationDeviceState,
                                                                                                             gestureState: GestureState,
                                                                                                             touchTimeMs: Long,
                                                                                                             continuingLastGesture: Boolean,
                                                                                                             inputConsumer: InputConsumer,
                                                                                                             predictor: InputConsumerController.MotionEventsHandler.Factory?) : AbsSwipeUpHandler<T, Q, S>(context,
    recentsAnimationDeviceState, gestureState, touchTimeMs, continuingLastGesture, inputConsumer, predictor), OplusRecentsViewImpl.OnApplyLoadPlanListener {
    private var canSupportedRapidReaction: Boolean? = null
    private var closingTarget: RemoteAnimationTargetCompat? = null

    @Volatile
    var goBackToHomeIfPossible = false

    private var triggerPanel: OplusBaseTriggerPanelView? = null

    val TAG: String = "OplusBaseSwipeUpHandler#" + hashCode()

    var gpuBoostFd = 0L

    private var isSplitAndFloatTriggerPanel = false

    override fun onRecentsAnimationStart(controller: RecentsAnimationController?, targets: RecentsAnimationTargets?) {
        LogUtils.i("", "$TAG(${Integer.toHexString(System.identityHashCode(this))})",
            "onRecentsAnimationStart: controller = $controller, targets = $targets")
        SlideUpInterruptManager.getInterruptHelper().onRecentsAnimationStart(TileCardFirstGestureContext.from(this))
        OplusAnimManager.getAnimController().cacheLocalTransInfo(null)
        OplusExecutors.BACKGROUND_EXECUTOR.execute(DockerFullToastTask(this, 4))
        this.hideWindowForStackLayoutBeforeBreakOpen(targets)

        GestureBooster.openSf()
        // open gpu boost
        gpuBoostFd = LauncherBooster.gpu.openWithType("OSENSE_ACTION_GESTURE_ANIMATION")
        // Reset at the start of each recents animation so a value left from an earlier gesture
        // does not carry over; it is volatile because other threads may read or set it.
        goBackToHomeIfPossible = false

        var isZoomWindowSupported = false
        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        val mPkg = targets?.unfilteredApps?.let {
            closingTarget = getClosingAppTarget(it)
            isZoomWindowSupported = RapidReactionUtils.isZoomWindowSupported(closingTarget?.taskInfo, mContext.packageName, closingTarget?.taskInfo?.userId ?: UserHandle.myUserId())
            val pkg = closingTarget?.taskInfo?.baseIntent?.component?.packageName ?: closingTarget?.taskInfo?.baseActivity?.packageName
            mClosingTopActivityComponent = closingTarget?.taskInfo?.topActivity
            // -1 marks an unknown user here, while the zoom-window check above falls back to the
            // current user instead.
            mClosingAppUserId = closingTarget?.taskInfo?.userId ?: -1
            OplusAnimManager.getAnimController().checkSwipeUpPackage(pkg)
            pkg
        }
        // With no app targets the closing package falls back to "unknown", so mClosingPkg is never
        // null after this point.
        val supportHome = mPkg ?: "unknown"
        this.mClosingPkg = supportHome
        if (targets != null) {
            // A task-backed closing app that cannot use zoom windows drops the rapid-reaction
            // panel, and the cached flag is forced to false so later checks in this gesture skip
            // it. A split/float panel is left alone.
            if (!isSplitAndFloatTriggerPanel && getCanSupportedRapidReaction() == true
                && !isZoomWindowSupported && this.closingTarget != null) {
                resetTriggerPanel()
                this.canSupportedRapidReaction = false
            }
            // The current task is shown in the recents view only when the gesture's running task
            // is not among the animation targets, and only on the first touch-tracking pass.
            if (targets.findTask(mGestureState.runningTaskId) == null) {
                val state = mGestureState as? OplusGestureState
                if (state != null && state.isFirstStartTouchTracking) {
                    val closingTarget = this.closingTarget
                    if (closingTarget != null) {
                        val runningTasks = closingTarget.getRunningTasks()
                        if (runningTasks != null) {
                            var hasPanoramaTask = false
                            for (task in runningTasks) {
                                val panoramaLayout = this.mPanoramaLayout
                                if (panoramaLayout != null && panoramaLayout.getTaskViewByTaskId(task.id) != null) {
                                    // hasPanoramaTask is overwritten on every match, so only the
                                    // last running task found in the panorama layout decides
                                    // whether showCurrentTask is skipped.
                                    hasPanoramaTask = isNonPendingApplyData()
                                    LogUtils.d(this.TAG, "check hasPanoramaTask:$hasPanoramaTask, ${task.id}, before showCurrentTask")
                                }
                            }
                            if (!hasPanoramaTask) {
                                val helper = SpecialSceneHelper.INSTANCE.get()
                                // An absent activity package is passed as an empty string rather
                                // than null.
                                val isOtherFallbackHome = helper.isOtherFallbackHome(this.closingTarget?.taskInfo, this.mActivity?.packageName ?: "")
                                mRecentsView?.showCurrentTask(runningTasks, true, !isOtherFallbackHome)
                            }
                        }
                    }
                }
            }
        }
        val mCanSupportedSplitAndFloatReaction = canSupportRapidReactionForSplitAndFloat(targets)
        // The split-screen observer is kept only while an OplusGestureState reports split-screen
        // mode; any other gesture state removes it.
        if (mGestureState !is OplusGestureState || !(mGestureState as OplusGestureState).isInSplitScreenMode) {
            (mRecentsView as? OplusRecentsViewImpl)?.removeSplitScreenObserver()
        }
        LogUtils.i("", this.TAG, "onRecentsAnimationStart, closingTarget=$closingTarget, supportRapid=${getCanSupportedRapidReaction()},"
            + " supportSplitAndFloatReaction=$mCanSupportedSplitAndFloatReaction, isSimulateUpSlide=${(mGestureState as? OplusGestureState)?.isSimulateUpSlide()}, isDisabledSplitScreen=${CustomizeRestrictionManager.isDisabledSplitScreen()}")

        // targets is dereferenced here with !!, so a null targets throws at this point even though
        // every earlier step tolerated null; the steps above must not be reordered after this
        // call.
        superOnRecentsAnimationStart(controller, targets!!)
        (triggerPanel as? MultiTriggerPanelView)?.let {
            it.updateAppSupportState(mRecentsView, mCanSupportedSplitAndFloatReaction, closingTarget?.taskInfo, this.mClosingPkg,
                this.mClosingTopActivityComponent, closingTarget?.taskInfo?.userId ?: UserHandle.myUserId(), this)
            it.setTaskIdForDodge(targets.firstAppTargetTaskId)
        }

        if (AppFeatureUtils.isAdaptiveSmoothAnim()) {
            RunningTaskInfoExt.setInterrupt(true)
            LogConcatHelper.logConcat("onRecentsAnimationStart:  setTriggerPreBootLimitSize ",
                LauncherAnimConfig.getTriggerPreBootLimitSize(), "", this.TAG)
        }
        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        val taskViewSimulator = this.mRemoteTargetHandles?.get(0)?.taskViewSimulator
        // Both pre-gesture-end matrices are cleared so that values from a previous gesture do not
        // leak into this one.
        taskViewSimulator?.getNonDirectApplyMatrixBeforeGestureEnd()?.let {
            it.reset()
        }
        taskViewSimulator?.getActualMatrixBeforeGestureEnd()?.let {
            it.reset()
        }
        // The creator is installed only when the state machine reaches STATE_GESTURE_STARTED. The
        // lambda reads mClosingPkg at call time, so it sees the package set above.
        val runOnStateGestureStarted = { taskViewSimulator?.let { it -> mAnimationFactory.setAnimationFactoryCreator(it) { mClosingPkg } } }
        this.mStateCallback.runOnceAtState(STATE_GESTURE_STARTED, StateCallbackRunnable(runOnStateGestureStarted, this, targets, 1))
        TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController?.let {
            // The taskbar all-apps view is hidden only while the taskbar is not stashed.
            if (!it.isStashed) {
                TaskbarUtils.hideTaskbarAllApps()
            }
        }
        TaskbarUtils.hideTaskbarFileBag(this.mActivity)
        // Called last, after every other start-of-animation step.
        AppSwipeToRecentContinuationHelper.end()
    }

}
