package com.oplus.quickstep.gesture

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.Context
import android.os.Bundle
import android.os.Debug
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.view.View
import android.window.IRemoteTransitionFinishedCallback
import androidx.collection.g_2
import com.android.common.config.AnimLogPrinter
import com.android.common.debug.DebugLog2
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher.LauncherLog
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.folder.Folder
import com.android.launcher3.statemanager.StateManager
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsModel
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.plugins.shared.LauncherOverlayManager
import com.oplus.app.OplusHansFreezeManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.ListenRecentAnimSurfaceControl
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.systemui.shared.system.RemoteAnimInflectUtil
import com.oplus.systemui.shared.system.RemoteAnimationUtil
import com.oplus.zoomwindow.OplusZoomWindowManager

abstract class OplusBaseSwipeUpHandler<T : com.android.launcher3.statemanager.StatefulActivity<S>, Q : com.android.quickstep.views.RecentsView<out com.android.launcher3.statemanager.StatefulActivity<*>, out com.android.launcher3.statemanager.BaseState<*>>, S : com.android.launcher3.statemanager.BaseState<S> >(
    context: Context,
    gestureSyncTx: SurfaceControl.Transaction?,
    recentsModel: RecentsModel,
    runningTask: ActivityManager.RunningTaskInfo?,
    gestureState: GestureState
) : AbsSwipeUpHandler<T, Q, S>(
    context,
    gestureSyncTx,
    recentsModel,
    runningTask,
    gestureState
),  OplusRecentsViewImpl.OnApplyLoadPlanListener {

    internal var mAssistantStartAndFinish: Boolean? = null
    private var endTarget: GestureState.GestureEndTarget? = null
    @Volatile
    private var mIsNotifyHideZoomWindow: Boolean = false
    val TAG: String = g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")
    internal var mAppToHomeAnimRecord: AnimationRecord? = null
    private var mMergeBackAnimationToRecentsTaskId: Int = 0

    /**
     * Finishes the pending remote transition when the targets contain a task that needs closing.
     * @return true if such a closing target was found and handled
     */
    private fun mergeClosingAnimation(targets: Array<RemoteAnimationTarget?>, finishedCallback: IRemoteTransitionFinishedCallback?): kotlin.Boolean {
        val closingTarget: RemoteAnimationTarget? = getNeedClosingTargets(targets)
        if (closingTarget != null) {
            LogUtils.d(TAG, "mergeClosingAnimation: taskId=" + closingTarget.taskId)
            // Checked before the opening case, so a task whose closing animation already ended is
            // finished without touching the multi-app merge helper.
            if (OplusAnimManager.getAnimController().isClosingAnimAndAnimClosed) {
                val runningTaskInfo: TaskInfo? = OplusAnimManager.getAnimController().getRunningTaskInfo()
                if (runningTaskInfo != null && runningTaskInfo.taskId == closingTarget.taskId) {
                    LogUtils.d(TAG, "recents animation isClosingAnimAndAnimClosed")
                    ListenRecentAnimSurfaceControl.revertModifiedSC()
                    needFinishRemoteTransitionForPreStart(finishedCallback)
                    mAppToHomeAnimRecord?.getIconLayerHolder()?.resetRecentReverseOpts()
                    return true
                }
            }
            if (OplusAnimManager.getAnimController().isOpeningAnim) {
                val runningTaskInfo: TaskInfo? = OplusAnimManager.getAnimController().getRunningTaskInfo()
                if (runningTaskInfo != null && runningTaskInfo.taskId == closingTarget.taskId) {
                    // If the multi-app open animation cannot be prepared, the remote transition is
                    // not finished here, unlike the other branches; only the modified surface
                    // controls are reverted.
                    if (!OplusAnimManager.getMultiAppAnimMergeHelper().prepareMultiAppOpenAnim()) {
                        // Every path through this method that finds a closing target calls
                        // revertModifiedSC and returns true; the caller treats true as "transition
                        // consumed", so the only false result is when no closing target exists.
                        ListenRecentAnimSurfaceControl.revertModifiedSC()
                        LogUtils.d(TAG, "recents animation had finished")
                        return true
                    }
                    // Remembers which task's opening animation is being merged back to recents;
                    // the order below matters: surfaces are reverted and the remote transition
                    // finished before the current animation is reverted and the multi-app open
                    // animation starts.
                    mMergeBackAnimationToRecentsTaskId = closingTarget.taskId
                    DisplayDensityLogger.log(mMergeBackAnimationToRecentsTaskId, "revert opening animation mMergeBackAnimationToRecents :", TAG)
                    ListenRecentAnimSurfaceControl.revertModifiedSC()
                    needFinishRemoteTransitionForPreStart(finishedCallback)
                    revertCurrentAnimationIfNeed(true)
                    OplusAnimManager.getMultiAppAnimMergeHelper().multiAppOpenAnimStart()
                    return true
                }
            }
            // Reached when the closing target matches neither the running closing nor opening
            // animation; the transition is still finished so the caller is never left waiting on
            // it.
            LogUtils.d(TAG, "no Task opening!!")
            ListenRecentAnimSurfaceControl.revertModifiedSC()
            needFinishRemoteTransitionForPreStart(finishedCallback)
            return true
        }
        return false
    }

    private fun mergeTaskIfNeeded(openTarget: RemoteAnimationTarget?, finishedCallback: IRemoteTransitionFinishedCallback?): kotlin.Boolean {
        if (!RemoteAnimInflectUtil.needMergeTask(openTarget)) {
            return false
        }
        // needMergeTask returned true, so the target is treated as non-null from here on.
        openTarget!!

        val taskLeash: SurfaceControl? = RemoteAnimInflectUtil.getTaskLeashFromRemoteTarget(openTarget)
        LogUtils.d(
            "",
            TAG, "onTaskAppeared, just merge the task leash: " + taskLeash
        )
        mGestureState.updateLastStartedTaskId(openTarget.taskId)
        // Uses a fresh transaction for the merge and applies it before finishing the transition,
        // so the leash change is committed first.
        val t: SurfaceControl.Transaction = SurfaceControl.Transaction()
        OplusAnimManager.getMultiAppAnimMergeHelper().mergeTaskChange(
            t,
            openTarget.taskId,
            taskLeash,
            mRemoteTargetHandles[0].getTransformParams().getTargetSet().unfilteredApps
        )
        t.apply()
        needFinishRemoteTransitionForPreStart(finishedCallback)
        return true
    }

    /**
     * With no callback from the transition, completion is routed through the multi-open pre-start
     * helper instead; exactly one of the two is signalled.
     */
    private fun needFinishRemoteTransitionForPreStart(finishedCallback: IRemoteTransitionFinishedCallback?) {
        if (finishedCallback != null) {
            finishedCallback.onTransitionFinished(null, null)
        } else {
            OplusAnimManager.getMultiOpenPreStartHelper().invokeMultiOpenRemoteFinishCb(true)
        }
    }

    private fun notifyAssistantScreenRecentsAnimationFinished() {
        // Runs at most once per start: the flag is cleared before any work, and a null or false
        // flag returns early.
        if (mAssistantStartAndFinish != true) {
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.log("notifyAssistantScreenRecentsAnimationFinished return, caller:", Debug.getCallers(5), TAG)
            }
            return
        }
        mAssistantStartAndFinish = false
        val iconLeash: SurfaceControl? = mRemoteTargetHandles?.get(0)?.getTransformParams()?.getTargetSet()?.unfilteredApps?.let { RemoteAnimationUtil.getIconLeash(it) }
        var viewLeash: SurfaceControl? = iconLeash
        // An invalid leash is passed on as null, which also changes the end-target number computed
        // from it.
        if (iconLeash == null || !iconLeash.isValid()) {
            viewLeash = null
        }
        val endTargetNumber: kotlin.Int = getEndTargetStateNumber(endTarget, viewLeash == null)
        if (LogUtils.isLoggableInfo()) {
            LauncherLog.log("notifyAssistantScreenRecentsAnimationFinished(), endTarget:", endTargetNumber, "", TAG)
        }
        val recentsAnimationFinishedBundle: Bundle = Bundle()
        recentsAnimationFinishedBundle.putObject("viewLeash", viewLeash)
        recentsAnimationFinishedBundle.putInt("endTarget", endTargetNumber)
        val overlayManager: LauncherOverlayManager? = (mActivity as? Launcher)?.getOverlayManager()
        // End target 5 is delivered synchronously on the calling thread; all others are posted to
        // the UI helper executor, and leash removal is then posted back to the main executor.
        if (endTargetNumber == 5) {
            // A false result means the overlay did not take the leash, so it is removed here; a
            // null result (no overlay of that type) removes nothing.
            if ((overlayManager as? LauncherCallbacksImp)?.onRecentsAnimationFinished(recentsAnimationFinishedBundle) == false) {
                removeViewLeash(viewLeash)
            }
        } else {
            OplusExecutors.getUI_HELPER_EXECUTOR().post {
                if ((overlayManager as? LauncherCallbacksImp)?.onRecentsAnimationFinished(recentsAnimationFinishedBundle) == false) {
                    Executors.MAIN_EXECUTOR.post { removeViewLeash(viewLeash) }
                }
            }
        }
    }

    // Back key while the overview toggle's recents animation is still running.
    private fun onBackKeyWhenOverviewToggleRunning(launcher: Launcher) {
        val nextPageTaskView: TaskView? = mRecentsView?.getNextPageTaskView()
        val recentsAnimRunning: Boolean? = mTaskAnimationManager?.isRecentsAnimationRunning()
        LogUtils.i(
            TAG,
            "notifyInterceptKeyEvent. overviewToggleRecentsRunning!recentsAnimRunning:" + recentsAnimRunning + ", nextPageTaskView:"
                    + nextPageTaskView + ", endTarget:" + endTarget
        )
        if (recentsAnimRunning != true) {
            return
        }
        val currentEndTarget: GestureState.GestureEndTarget? = endTarget
        // Because RECENTS already excludes NEW_TASK, this only proceeds when the end target is
        // RECENTS and handleKeyBackInRecentEndTarget did not consume the key.
        if ((currentEndTarget != GestureState.GestureEndTarget.NEW_TASK || nextPageTaskView == null)
            && currentEndTarget == GestureState.GestureEndTarget.RECENTS && !handleKeyBackInRecentEndTarget()
        ) {
            // Hides the remote task surfaces only once both the screenshot is captured and its
            // view is shown.
            mStateCallback.runOnceAtState(
                AbsSwipeUpHandler.STATE_CAPTURE_SCREENSHOT or AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN
            ) {
                val remoteTaskViewSimulators: Array<TaskViewSimulator>? = getRemoteTaskViewSimulators()
                remoteTaskViewSimulators?.forEach { simulator ->
                    endLauncherTransitionController(true)
                    simulator.setNeedHideSurface(true)
                }
            }
            onSettledOnEndTarget()
            // The back press is deferred until the recents animation really finishes, and only
            // applied if the launcher is then in OVERVIEW.
            mTaskAnimationManager?.runOnceOnRecentsAnimRealFinish {
                val stateManager: StateManager<LauncherState>? = launcher.getStateManager()
                val state: LauncherState? = stateManager?.getState()
                if (state == LauncherState.OVERVIEW) {
                    LauncherState.OVERVIEW.onBackPressed(launcher)
                } else {
                    LogUtils.w(
                        TAG,
                        "notifyInterceptKeyEvent. onBackPressed when recents anim finished, but invalidated launcher state!"
                    )
                }
            }
        }
    }

    private fun endAppTransitionAndSendBackKey() {
        val recentsView: View? = getRecentsView()
        val launcher: BaseQuickstepLauncher = com.android.launcher.Launcher.getLauncher(recentsView?.getContext())
        val appTransitionManager: QuickstepTransitionManager? = launcher.getAppTransitionManager()
        // The back key is sent from the transition-end callback, so it follows the end of the app
        // transition rather than racing it.
        appTransitionManager?.endAppTransition(false) { _ ->
            OplusAnimManager.getInterceptKeyHelper().sendBackKeyEvent(mContext)
        }
        endRunningWindowAnim(false)
    }

    private fun onKeyInterceptWithoutLaunchAnim() {
        LogUtils.d(TAG, "Key intercept, No launch anim running.")
        val openFolder: Folder? = isFolderOpenForKeyIntercept()
        if (openFolder != null) {
            closeOpenFolderIfNeeded(openFolder)
        }
        // In a flexible task view the window animation is ended before the back key is sent.
        if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
            endRunningWindowAnim(false)
            OplusAnimManager.getInterceptKeyHelper().sendBackKeyEvent(mContext)
        }
    }

    private fun scaleByDragLengthFactor(progress: Float): Float {
        // Example: progress 0.5 with a drag length factor of 2 gives 1.0.
        return progress * mDragLengthFactor
    }

    private fun onDisplacementBeginMoving() {
        // The zoom window is hidden at most once per handler: the flag is set after hiding, on the
        // background executor, and it is volatile because it is read on another thread.
        if (!PanoramaUtil.supportPanoramic() && !mIsNotifyHideZoomWindow) {
            OplusExecutors.getBACKGROUND_EXECUTOR().execute {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onDisplacementBeginMoving, hideZoomWindow.....")
                }
                OplusZoomWindowManager.getInstance().hideZoomWindow(12)
                setNotifyHideZoomWindow(true)
            }
        }
        // Movement while a swipe is still being detected restarts the intercept helper's timeout
        // so detection is not abandoned mid-gesture.
        if (OplusInputInterceptHelper.INSTANCE.get().getGestureState()
            == OplusInputInterceptHelper.State.SWIPE_DETECTING
        ) {
            OplusInputInterceptHelper.INSTANCE.get().rescheduleTimeoutRunnable()
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onDisplacementBeginMoving...")
        }
    }

    private fun exitFastFreezerOnGestureCancelled() {
        // Failures from exiting the fast freezer are logged and swallowed so they never abort
        // gesture cancellation.
        val result = runCatching {
            OplusHansFreezeManager.getInstance().exitFastFreezer(mContext, "OLauncher-onGestureCancelled")
        }
        result.exceptionOrNull()?.let { DebugLog2.log("exitFastFreezer cancel error: ", TAG, it) }
    }

    private fun exitFastFreezerOnGestureEnded() {
        // Same as the cancelled path, with a distinct reason string and log message for the ended
        // gesture.
        val result = runCatching {
            OplusHansFreezeManager.getInstance().exitFastFreezer(mContext, "OLauncher-onGestureEnded")
        }
        result.exceptionOrNull()?.let { DebugLog2.log("exitFastFreezer end error: ", TAG, it) }
    }

}
