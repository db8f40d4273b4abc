package com.oplus.quickstep.gesture

import android.view.InputEvent
import android.view.WindowManager
import androidx.collection.g_2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FoldStateMonitor
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.TaskViewAlphaUtils
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.LauncherActivityInterface
import com.android.quickstep.OplusViewUtils
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.RotationTouchHelper
import com.android.quickstep.util.AnimatedFactorsSpringAnimation
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import java.util.ArrayList
import java.util.HashSet
import java.util.function.Consumer

abstract class OplusBaseSwipeUpHandler<
        T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>>
: AbsSwipeUpHandler<T, Q, S>(),
    OplusRecentsViewImpl.OnApplyLoadPlanListener {

    @JvmField
    internal val TAG: String = g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")

    @Volatile
    @JvmField
    internal var goBackToHomeIfPossible = false

    var toHomeAnim = false

    var toAssistantAnim = false
    var selectedOptionsType = 0
    var simulateSlide = false

    var thumbnailUpdateCompleteListener: Runnable? = null
    private var mRecentsViewSearchBoxAlphaProgress = 1.0f
    private var endTarget: GestureState.GestureEndTarget? = null

    @JvmField
    internal var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null

    lateinit var recentViewScaleSpring: AnimatedFactorsSpringAnimation<OplusBaseSwipeUpHandler<*, *, *>>
        private set

    /**
     * This only acts for a gesture that came from the menu key on devices that support multi-tap
     * menu.
     */
    fun goBackToHomeIfPossible() {
        if (!transitionFromMenuKey || !AppFeatureUtils.isSupportMultiTapMenu()) {
            return
        }
        LogUtils.i(
            TAG,
            "goBackToHomeIfPossible: endTarget=" + mGestureState.endTarget
        )
        // The gesture is already headed home or to recents, so there is nothing to redirect.
        if (mGestureState.endTarget == GestureState.GestureEndTarget.HOME
            || mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS
        ) {
            return
        }
        // Any of these states means the swipe is already resolving to a task, home or recents, or
        // the handler is invalidated. Redirecting it here would race that work.
        val isStartTaskLaunch: Boolean = mStateCallback
            .hasAnyState(
                AbsSwipeUpHandler.STATE_RESUME_LAST_TASK
                        or AbsSwipeUpHandler.STATE_SCALED_CONTROLLER_HOME
                        or AbsSwipeUpHandler.STATE_SCALED_CONTROLLER_RECENTS
                        or AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED
            )
        if (!mTaskAnimationManager.isRecentsAnimationRunning || isStartTaskLaunch) {
            return
        }
        // The current animation is reset first, so the new end target starts from a clean state.
        resetCurrentAnimationState()
        // A new-task launch that is still pending is cancelled. The window transition and the
        // recents animation are finished only after both the end-target animation and the recents
        // scroll complete.
        if (mStateCallback.hasStates(AbsSwipeUpHandler.STATE_START_NEW_TASK)) {
            mStateCallback.clearState(AbsSwipeUpHandler.STATE_START_NEW_TASK)
            mGestureState.runOnceAtState(
                GestureState.STATE_END_TARGET_ANIMATION_FINISHED or GestureState.STATE_RECENTS_SCROLLING_FINISHED
            ) {
                mWindowTransitionController.finishTransition(false, false)
                mRecentsAnimationController?.finish(
                    false,
                    null, true
                )
            }
        }
        // The new end target is HOME, animated over 250.
        animateToNewEndTarget(GestureState.GestureEndTarget.HOME, 250)
    }

    fun getRecentsViewSearchBoxAlphaProgress(): Float {
        return mRecentsViewSearchBoxAlphaProgress
    }

    fun getToRecentsAnimRecord(): ToRecentsAnimationRecord? {
        return mToRecentsAnimRecord
    }

    fun getRemoteTargetHandles(): Array<RemoteTargetGluer.RemoteTargetHandle?> {
        return mRemoteTargetHandles
    }

    /**
     * This is 0 while there is no launcher transition controller or normal controller.
     */
    val recentsViewScaleProgress: Float
        get() = mLauncherTransitionController?.normalController?.progressFraction ?: 0f

    fun getRotationTouchHelper(): RotationTouchHelper? {
        return if (mDeviceState == null) null else mDeviceState.rotationTouchHelper
    }

    /**
     * This returns the first simulator, or null when there are none.
     */
    fun getRemoteTaskViewSimulator(): TaskViewSimulator? {
        return if (remoteTaskViewSimulators.isNotEmpty()) remoteTaskViewSimulators.get(0) else null
    }

    override fun handleActionDownInRecentEndTarget(
        lastConsumer: InputConsumer, prevGestureState: GestureState,
        inputEvent: InputEvent, isCreatedOverviewConsumer: Boolean
    ): Boolean {
        return super.handleActionDownInRecentEndTarget(
            lastConsumer, prevGestureState,
            inputEvent, isCreatedOverviewConsumer
        )
    }

    /**
     * The fold callback is removed, and the trigger panel and reapply runnable are dropped, so
     * neither keeps the destroyed activity alive. The scroll controller is detached before the
     * reference to it is cleared.
     */
    override fun handleActivityDestroyed() {
        super.handleActivityDestroyed()
        triggerPanel = null
        FoldStateMonitor.getInstance(mContext)
            .removeCallbackFromWeakRefs(mFoldStateChangeCallback)
        if (mActivityInterface is LauncherActivityInterface) {
            (mActivityInterface as LauncherActivityInterface).mReapplyRunnable = null
        }

        mTaskWindowSpringScrollController?.detach(this, true)
        mTaskWindowSpringScrollController = null
    }

    private var triggerPanel: OplusBaseTriggerPanelView? = null
    /**
     * The trigger panel's window flags change with the cover state of the fold. Flags are
     * reapplied only when the panel exists and has WindowManager layout params.
     */
    private val mFoldStateChangeCallback = Consumer<Boolean> { isCovered ->
        if (triggerPanel != null) {
            var panel: WindowManager.LayoutParams? =
                triggerPanel!!.layoutParams as WindowManager.LayoutParams
            if (panel != null) {
                if (isCovered) {
                    panel.flags = 664
                } else {
                    panel.flags = 16777448
                }
                triggerPanel!!.setInnerLayoutParams(panel)
                LogUtils.i(
                    TAG,
                    "mFoldStateChangeCallback updateViewLayout. isCovered:$isCovered, mTriggerPanel:$triggerPanel"
                )
            }

        }
    }

    /**
     * The record comes from the app transition manager. Each missing link (interface, manager,
     * record) ends the method early.
     */
    override fun handleHideTargetsForTaskViewInterrupt() {
        var toRecentsRecord: ToRecentsAnimationRecord? = null
        if (activityInterface != null) {
            val transitionManager: QuickstepTransitionManager? =
                activityInterface.getAppTransitionManager()
            if (transitionManager != null) {
                toRecentsRecord = transitionManager.lastToRecentsAnimRecord
            }
        }
        // Nothing is done without a last to-recents record, or when the interrupt spring animation
        // is disabled.
        if (toRecentsRecord == null || !AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }

        if (toRecentsRecord.getAnimEndReason()
            == SpringAnimConstants.ReasonEndTransition.TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM
        ) {
            LogUtils.i(
                TAG,
                "handleHideTargetsForTaskViewInterrupt: not support interrupt anim, return"
            )
            return
        }
        // Interrupt alpha is reset before the targets are hidden, so the task view is not left
        // partly transparent.
        resetTaskViewInterruptAlphaIfNeeded()
        toRecentsRecord.hideAllTargets(true, mRecentsView)
    }

    override fun handleHideToRecentsTargets(): Boolean {
        super.handleHideToRecentsTargets()
        // A one-element array holds the callback flag, so it can be set inside the try block and
        // read again later.
        val recentsRecord = booleanArrayOf(true)
        var toRecentsRecord: ToRecentsAnimationRecord? = null
        try {
            var transitionManager: QuickstepTransitionManager? = null
            if (activityInterface != null) {
                transitionManager =
                    activityInterface.getAppTransitionManager()
            }
            if (transitionManager != null) {
                toRecentsRecord = transitionManager.lastToRecentsAnimRecord
            }
            recentsRecord[0] =
                toRecentsRecord?.animatorSet?.rectFSpringAnim?.isJustNotifyEndCallback == true
            val canHideToRecentsTargets =
                mStateCallback.hasAnyState(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "handleHideToRecentsTargets. canHideToRecentsTargets:$canHideToRecentsTargets"
                            + ", isJustNotifyEndCallback:" + recentsRecord[0]
                            + ", toRecentsRecord:" + toRecentsRecord
                )
            }
            // Only a record that ended with TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM is handled here.
            // Any other end reason, or no record, yields false.
            if (toRecentsRecord == null
                || toRecentsRecord.animEndReason
                != SpringAnimConstants.ReasonEndTransition.TASK_VIEW_NOT_SUPPORT_INTERRUPT_ANIM
            ) {
                return false
            }

            // Targets of this record were already hidden once
            if (toRecentsRecord.hasDetectedInteractionFlag(128)) {
                return true
            }
            val launcherRecentsView: OplusRecentsViewImpl? =
                if (mRecentsView is LauncherRecentsView) mRecentsView as LauncherRecentsView else null
            if (canHideToRecentsTargets) {
                // The flag is set before the targets are hidden, so a call re-entered from the
                // steps below returns early.
                toRecentsRecord.addDetectedInteractionFlag(128)
                val allViews: List<TaskView>? = toRecentsRecord.launchTaskViews?.allViews
                if (allViews != null) {
                    // Multi-alpha channel 4 is forced to 1 for every launched task view, so they
                    // are fully visible before the targets are hidden.
                    for (taskView in allViews) {
                        taskView.multiAlpha
                            .get(4).value = 1.0f
                    }
                }
                mStateCallback.setState(AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN)
                if (launcherRecentsView != null) {
                    launcherRecentsView.setRunningTaskHidden(false)
                }
                // The running window animation is ended before the targets are hidden, so the two
                // do not animate the same surfaces.
                endRunningWindowAnim(false)
                toRecentsRecord.hideAllTargets(true, launcherRecentsView)
                // The flag is copied into a local value so the posted runnable logs the value from
                // this call.
                val isJustNotifyEndCallback = recentsRecord[0]
                val runnable = Runnable {
                    LogUtils.i(
                        TAG,
                        "handleHideToRecentsTargets: targets hidden. isJustNotifyEndCallback:$isJustNotifyEndCallback"
                                + ", toRecentsRecord:" + toRecentsRecord
                    )
                }
                // Without a launcher recents view, or when post-draw is canceled, the log runs on
                // the main executor instead of waiting for a draw.
                if (launcherRecentsView == null || this.isPostDrawCanceled) {
                    Executors.MAIN_EXECUTOR.post(runnable)
                } else {
                    OplusViewUtils.postDrawWithLog(
                        launcherRecentsView,
                        1,
                        runnable
                    ) { mRecentsView?.post(runnable) == true }
                }
                return true
            }
            return false
        } finally {
            val taskViews: List<TaskView> =
                mRecentsView?.allTaskViews ?: ArrayList()
            val mPanoramaLayoutTaskViews: List<TaskView> =
                mPanoramaLayout?.allTaskViews ?: ArrayList()
            val toRecentsTaskViews: List<TaskView> =
                toRecentsRecord?.launchTaskViews?.allViews ?: ArrayList<TaskView>()
            val waitFinishedTaskViews: MutableSet<TaskView?> = HashSet()
            waitFinishedTaskViews.addAll(taskViews)
            waitFinishedTaskViews.addAll(mPanoramaLayoutTaskViews)
            waitFinishedTaskViews.addAll(toRecentsTaskViews)

            // Restore task views still hidden through multi-alpha channel 5
            val alphaChangedTaskViews: MutableList<TaskView> = ArrayList()
            // Every task view gathered from the recents view, the panorama layout and the record
            // is checked, so channel 5 is reset to 1 even when the method returns early or throws.
            // The set drops a view that appears in more than one source.
            for (taskView in waitFinishedTaskViews) {
                if (taskView!!.multiAlpha.get(5).value == 0.0f) {
                    alphaChangedTaskViews.add(taskView)
                }
            }
            // Matches are gathered first and changed in a second loop, so the set is not read
            // while alphas are being written.
            for (taskView in alphaChangedTaskViews) {
                TaskViewAlphaUtils.setMultiAlpha(
                    taskView,
                    5,
                    1f
                )
            }
        }
    }
}
