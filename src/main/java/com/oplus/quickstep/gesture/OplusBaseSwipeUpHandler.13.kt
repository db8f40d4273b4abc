package com.oplus.quickstep.gesture

import android.content.Intent
import android.os.Trace
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.PausedAppCacheUtil
import com.android.common.util.ScreenUtils
import com.android.common.util.VibrationUtils
import com.android.launcher3.Launcher
import com.android.launcher3.TaskViewAlphaHelper
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.utils.FingerPrintUtils
import com.oplus.quickstep.utils.ListenRecentAnimSurfaceControl
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.RemoteReflectUtil
import java.util.HashMap

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<*, *>, S : BaseState<S>>
    : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    val TAG = "OplusBaseSwipeUpHandler#${hashCode()}"

    // Fallback that finishes the recents scrolling state when no page transition end arrives in time
    private val rvPageScrollTimeOutRunnable = Runnable {
        mGestureState.setState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
    }

    private var forceNotChangeStateToQuickSwitch = false

    private val PAGE_SCROLL_RESET_TIMEOUT_MS = 500L

    /**
     * 最近任务是否刚刚从spruce back
     */
    private var isFromSpruce = false

    private var isMultiInterruptionScene = false

    private var triggerPanel: OplusBaseTriggerPanelView? = null

    companion object {
        fun resetScreenRotationLock() {
            ScreenUtils.requestScreenRotationLockState(false)
        }

        private fun postAtFrontOfMainQueue(runnable: Runnable) {
            Utilities.postAtFrontOfQueue(Executors.MAIN_EXECUTOR.handler, runnable, true)
        }

        fun resumeLastTaskFingerPrint(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            // A multi-interruption scene skips showing the fingerprint icon; the flag is cleared
            // afterwards in both cases, so it affects only one resume.
            val canceled = swipeUpHandler.isMultiInterruptionScene
            if (!canceled) {
                FingerPrintUtils.showFingerPrintIcon(
                    swipeUpHandler.mContext,
                    swipeUpHandler.mDeviceState.systemUiStateFlags
                )
            }
            swipeUpHandler.isMultiInterruptionScene = false
        }

        fun reverseCurrentToHomeAnimStep(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            // Reverting is refused once the handler is canceled or invalidated, since its
            // animation state may already be torn down.
            if (!swipeUpHandler.mCanceled &&
                !swipeUpHandler.mStateCallback.hasStates(AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED)) {
                // When the multi-app open animation cannot be prepared, the multi-open-to-home
                // animation is finished instead of reverting the current one.
                if (!OplusAnimManager.multiAppAnimMergeHelper.prepareMultiAppOpenAnim()) {
                    OplusAnimManager.multiOpenPreStartHelper.onFinishMultiOpenToHomeAnim(-1, true)
                } else {
                    // The current animation is reverted before the merged multi-app animation
                    // starts, so both never drive the windows at once.
                    swipeUpHandler.revertCurrentAnimationIfNeed()
                    OplusAnimManager.multiAppAnimMergeHelper.multiAppOpenAnimStart()
                }
            } else {
                LogUtils.e(
                    swipeUpHandler.TAG,
                    "Cannot revert animation for key event as the handler is invalidate"
                )
            }
        }

        // Restores the alpha of the task views launched by the last to-recents animation
        fun resetTaskViewInterruptAlpha(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.mActivityInterface?.getAppTransitionManager()?.lastToRecentsAnimRecord
                ?.launchTaskViews?.allViews?.forEach { taskView ->
                TaskViewAlphaHelper.setAlpha(taskView, 5, 1f)
            }
        }

        private fun resolveHomeAnimEndLambda() {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }

        private fun quickSwitchToNextTaskStartNewTask(obj: OplusBaseSwipeUpHandler<*, *, *>) {
            obj.startNewTask()
        }

        private fun quickSwitchToNextTaskSettled(obj: OplusBaseSwipeUpHandler<*, *, *>) {
            obj.onSettledOnEndTarget()
        }

        private fun quickSwitchToNextTaskSnap(
            obj: OplusBaseSwipeUpHandler<*, *, *>, originalTaskPosition: Int
        ) {
            obj.snapToNewPage(originalTaskPosition)
        }

        fun showOplusRecentsControlViews(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            // Control views are shown only when the gesture ends in recents; level B or B-plus
            // devices also animate the second group.
            if (handler.mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
                (handler.mRecentsView as? OplusRecentsViewImpl)?.setControlViewVisibleWithAnimation(1)
                if (LauncherAnimConfig.isLevelBOrBPlus()) {
                    (handler.mRecentsView as? OplusRecentsViewImpl)?.setControlViewVisibleWithAnimation(2)
                }
            }
        }

        fun sendGestureTargetHomeBroadcast(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            val intent = Intent("com.android.launcher.action.GESTURE_TARGET_HOME")
            intent.addFlags(16777248)
            handler.mContext.sendBroadcast(
                intent,
                "oplus.permission.OPLUS_COMPONENT_SAFE"
            )
        }
    }

    private fun pauseLastStartingNewTask(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        lastStartingTaskId: Int?,
        cancelAnim: Boolean = true
    ) {
        PausedAppCacheUtil.pauseLastStartingNewTask(swipeUpHandler, lastStartingTaskId, cancelAnim)
    }

    /**
     * 震动反馈
     */
    private fun realPerformHapticFeedback() {
        // Devices that support the Luxun vibrator use effect 367; all others fall back to effect
        // 1.
        val code = if (FeatureOption.getSIsSupportLuxunVirbrator()) 367 else 1
        VibrationUtils.vibrate(mContext, code)
    }

    private fun removeViewLeash(connectClientIconSf: SurfaceControl?) {
        LogUtils.i("", TAG, "remove viewLeash by self")
        // A null leash means there is nothing to remove; logging happens first, so the call is
        // recorded either way.
        if (connectClientIconSf == null) {
            return
        }
        // Reparenting to null, hiding and removing are batched in one transaction, so the leash
        // leaves the hierarchy in a single frame.
        val tx = SurfaceControl.Transaction()
        tx.reparent(connectClientIconSf, null)
        tx.hide(connectClientIconSf)
        tx.remove(connectClientIconSf)
        tx.apply()
    }

    private fun resetClientAppState(animate: Boolean) {
        LogUtils.i("", TAG, "resetClientAppState, animate=$animate")
        IntegrationRemoteAnimManager.INSTANCE.get().getClientIconSfHelper().notifyToHideIconSurface(
            connectClientIconSf, false, mClientAnimProxy, null
        )
    }

    // Clears the end-target animation state and detaches the listeners of the running window animations
    private fun resetCurrentAnimationState() {
        mGestureState.clearStateIfNeed(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
        mRecentsView?.setWindowAnimationRunning(false)

        mRunningWindowAnim?.forEach {
            it?.removeAllListeners()
        }

    }

    /**
     * RecentsView 滚动结束后/超时后的状态设置
     */
    fun resetPageScrollState() {
        val finishing = mActivity?.isFinishing == true || mActivity?.isDestroyed == true
        // The activity is going away: just mark scrolling as finished if it isn't yet
        if (finishing) {
            // If the activity is finishing and scrolling is already marked finished, execution
            // falls through and re-arms the timeout and callbacks like the normal path.
            if (!mGestureState.hasState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)) {
                mGestureState.setState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
                // Returning here skips the timeout and page transition callback, because a
                // finishing activity will not deliver a page transition end.
                return
            }
        }
        // Clearing first makes the runOnceAtState below wait for a new finish instead of firing at
        // once on a stale state.
        mGestureState.clearStateIfNeed(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
        // Removing before posting keeps at most one pending timeout, so repeated calls restart the
        // 500 ms window rather than stacking runnables.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(rvPageScrollTimeOutRunnable)
        Executors.MAIN_EXECUTOR.handler.postDelayed(rvPageScrollTimeOutRunnable, PAGE_SCROLL_RESET_TIMEOUT_MS)
        // Whichever path sets the finished state first (page transition end, timeout or the null
        // view branch) cancels the pending timeout here.
        mGestureState.runOnceAtState(GestureState.STATE_RECENTS_SCROLLING_FINISHED) {
            resetPageScrollStateRemoveCallback(this)
        }

        mRecentsView?.let {
            // The page transition end is the normal way scrolling finishes; the posted runnable
            // only covers the case where it never arrives.
            it.setOnPageTransitionEndCallback { resetPageScrollStateFinish(this) }
        } ?: run {
            // Without a recents view no page transition will end, so finish scrolling right away
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(rvPageScrollTimeOutRunnable)
            mGestureState.setState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
        }
    }

    private fun resetPageScrollStateRemoveCallback(handler: OplusBaseSwipeUpHandler<*, *, *>) {
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(handler.rvPageScrollTimeOutRunnable)
    }

    private fun resetPageScrollStateFinish(handler: OplusBaseSwipeUpHandler<*, *, *>) {
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(handler.rvPageScrollTimeOutRunnable)
        handler.mGestureState.setState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
    }

    private fun resetStateNotQuickSwitch() {
        // The flag is only true for the duration of this synchronous call, so
        // resetStateForAnimationCancel can see it and it never leaks into later resets.
        forceNotChangeStateToQuickSwitch = true
        resetStateForAnimationCancel()
        forceNotChangeStateToQuickSwitch = false
    }

    /**
     * 重置TriggerPanel
     */
    private fun resetTriggerPanel() {
        LogUtils.i(
            "", TAG, "resetTriggerPanel() mCanceled=${mCanceled}")
        triggerPanel?.let { triggerPanel ->
            (mRecentsView as? OplusRecentsViewImpl)?.removeCurrentScrollChangeListener()
            // While a card is selected, the trigger panel recents animation is rebuilt before
            // scrolling is handed back to touch.
            if (RecentsViewAnimUtil.isInSelected) {
                createRecentsAnimationForTriggerPanel(true, false, 0, 0)
            }
            (mRecentsView as? OplusRecentsViewImpl)?.disallowScrollByTouch(false)
            (mRecentsView as? OplusRecentsViewImpl)?.forceUseRealScroll(false)
            triggerPanel.notifyWindowAnimationStateChange(false)
            // A canceled gesture leaves the panel's own state untouched; only the window animation
            // state change is still sent.
            if (!mCanceled) {
                triggerPanel.reset()
            }
            if (!RecentsViewAnimUtil.isInSelected) {
                onTriggerPanelDismissedForCardFirst()
            }
        }
    }

    private fun resetUseRecordXState() {
        val handles = mRemoteTargetHandles
        // Every remote target handle stops using the recorded X offset, so none keeps a stale
        // position.
        for (i in handles.indices) {
            handles[i].taskViewSimulator.needUseRecordX = false
        }
    }

    /**
     * Releases the window animation CPU boost, after the workspace page transition if one is running
     */
    fun resolveHomeAnimEnd(homeAnim: AnimatorPlaybackController?) {
        // The value is null when the activity is not a Launcher or has no workspace, and both
        // cases release the boost at once.
        val pageInTransition = when (val activity = mActivity) {
            is Launcher -> (activity as Launcher).workspace?.let { workspace ->
                workspace.isPageInTransition
            }
            else -> null
        }

        // While a workspace page is still in transition, the boost is held until that transition
        // ends.
        if (pageInTransition != null && pageInTransition) {
            (mActivity as Launcher).workspace.addPageTransitionEndCallback(
                "OplusBaseSwipeUpHandler#resolveHomeAnimEnd"
            ) { resolveHomeAnimEndLambda() }
        } else {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }
    }

    private fun resolveSpruceScene(
        appearedTaskTarget: Array<RemoteAnimationTarget>?
    ): Boolean {
        // An appeared target from spruce always makes the caller return early; the recents
        // animation is only canceled when the end target is unset, a new task or the last task.
        if (RemoteReflectUtil.isFromSpruce(appearedTaskTarget)) {
            if (mGestureState?.endTarget == null ||
                mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK ||
                mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                // This flag stays set, so a later new-task target for the same appearance also
                // returns early in the branch below.
                isFromSpruce = true
                // The controller finishes to home before the local animation is canceled and the
                // cancel callback runs with an empty thumbnail map.
                mRecentsAnimationController?.finishAnimationToHome(true)
                cancelCurrentAnimation()
                onRecentsAnimationCanceled(HashMap())
                // Both early returns end the trace section opened by the tasks-appeared callback
                // and undo its surface control changes.
                Trace.traceEnd(8L)

                LogUtils.i(TAG, "onTasksAppearedCallback cancel recents animation because isFromSpruce")
            }
            LogUtils.i(TAG, "onTasksAppearedCallback return because isFromSpruce")
            ListenRecentAnimSurfaceControl.revertModifiedSC()
            return true
        } else if (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK && isFromSpruce) {
            Trace.traceEnd(8L)
            LogUtils.i(TAG, "onTasksAppearedCallback return because isFromSpruce when new task")
            ListenRecentAnimSurfaceControl.revertModifiedSC()
            return true
        }
        return false
    }
}
