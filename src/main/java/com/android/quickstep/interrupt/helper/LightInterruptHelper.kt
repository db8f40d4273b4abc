/*
 * Supplies the card-first version of the interrupt hooks inherited from StandardInterruptHelper,
 * forwarding nearly every query and side effect to TileCardFirstLaunchGate or to one of the
 * TileCardFirst policy objects. The class declares no fields, so any state these hooks read or
 * change sits behind the policies or in the objects passed in, such as the recents view, the
 * swipe-up handler or a TileCardFirstGestureContext. Its own logic is limited to two constant
 * answers, the null and type checks that decide whether a policy is reached at all, and building a
 * gesture context where a hook receives only the view.
 */
package com.android.quickstep.interrupt.helper

import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.MultiStateCallback
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.utils.tilecardfirst.HandleTaskAppearedCardFirstState
import com.oplus.quickstep.utils.tilecardfirst.HandleTaskAppearedDecision
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.policy.TaskAppearedEvaluation
import com.oplus.quickstep.utils.tilecardfirst.policy.TasksAppearedCallbackEvaluation
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstGestureLifecyclePolicy
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstInterruptFocusPolicy
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstLaunchPolicy
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstRecentsStatePolicy
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstTargetVisibilityPolicy
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstTaskAppearedPolicy
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstWindowAnimPolicy

/**
 * Unless noted below, each override passes its arguments through unchanged and returns the
 * policy's answer as is, so changing behaviour here means changing or replacing the policy call.
 */
class LightInterruptHelper : StandardInterruptHelper() {

    /**
     * Light snapping on launch follows TileCardFirstLaunchGate.enabled for the given view, which
     * may be null.
     */
    override fun shouldLightSnapOnLaunchAnim(recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstLaunchGate.enabled(recentsView)

    /**
     * Constant true for any view, null included, whereas NonInterruptHelper answers false for the
     * same hook.
     */
    override fun shouldBypassSplitTaskLaunchRunnable(recentsView: RecentsView<*, *>?): Boolean = true

    /**
     * Both the reverse-open flag and the view go to the launch policy, which makes the whole
     * decision.
     */
    override fun shouldRunCardFirstLaunch(isMultiReverseOpen: Boolean, recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstLaunchPolicy.shouldUseCardFirstLaunch(isMultiReverseOpen, recentsView)

    /**
     * Also constant true for any view, the opposite of NonInterruptHelper's answer.
     */
    override fun shouldHandleReverseOpenPageScroll(recentsView: RecentsView<*, *>?): Boolean = true

    override fun shouldTreatCardFirstAsTaskViewOpening(recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstInterruptFocusPolicy.shouldTreatAsTaskViewOpeningContext(recentsView)

    /**
     * The two gesture flags are passed through untouched, and no condition of this class is
     * applied before the policy decides.
     */
    override fun shouldRunFocusToNextPageOnSettled(
        recentsView: RecentsView<*, *>?,
        isInterceptByQuickSwitchInButtonNavMode: Boolean,
        isFirstSnapToNextTask: Boolean,
    ): Boolean =
        TileCardFirstInterruptFocusPolicy.shouldRunFocusToNextPageOnSettled(
            recentsView,
            isInterceptByQuickSwitchInButtonNavMode,
            isFirstSnapToNextTask,
        )

    override fun shouldInterruptAppOpenToRecents(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ): Boolean =
        TileCardFirstInterruptFocusPolicy.shouldInterruptAppOpenToRecents(swipeUpHandler)

    /**
     * The nullable page index comes straight from the policy, and a null is handed back to the
     * caller rather than replaced with a default page.
     */
    override fun computeInterruptFocusToNextPageTarget(
        recentsView: RecentsView<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ): Int? =
        TileCardFirstInterruptFocusPolicy.computeInterruptFocusToNextPageTarget(
            recentsView,
            swipeUpHandler,
        )

    override fun shouldZeroDiffRunningAndNextPage(recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstInterruptFocusPolicy.shouldZeroDiffBetweenRunningAndNextPage(recentsView)

    override fun updateInterruptAnimNextPage(
        recentsView: RecentsView<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ) {
        TileCardFirstInterruptFocusPolicy.updateInterruptAnimNextPage(recentsView, swipeUpHandler)
    }

    /**
     * A null view is passed on to the policy here, unlike the two clear hooks further down, which
     * skip a null view themselves.
     */
    override fun clearPendingFocusAfterHandoff(recentsView: RecentsView<*, *>?) {
        TileCardFirstInterruptFocusPolicy.clearPendingFocusAfterHandoff(recentsView)
    }

    override fun hasPendingInterruptFocusAfterCardFirst(recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstInterruptFocusPolicy.hasPendingInterruptFocusAfterCardFirst(recentsView)

    override fun applyPendingFocusOpeningAnimFlag(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
    ) {
        TileCardFirstInterruptFocusPolicy.applyPendingFocusOpeningAnimFlag(swipeUpHandler)
    }

    override fun adjustHandFollowOffsetForRecents(recentsView: RecentsView<*, *>?): Float? {
        // A view that is null or not an OplusRecentsViewImpl yields null without calling the
        // policy, because the offset computation is only ever given the concrete implementation
        // type.
        val impl = recentsView as? OplusRecentsViewImpl<*, *> ?: return null
        return TileCardFirstInterruptFocusPolicy.computeHandFollowOffsetAdjustment(impl)
    }

    /**
     * The card-first animation counts as in progress exactly when the gate reports an active
     * session for this view.
     */
    override fun isCardFirstAnimInProgress(recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstLaunchGate.isSessionActive(recentsView)

    /**
     * The gesture context is accepted but not used, and only the break-open animation record
     * reaches the window-animation policy.
     */
    override fun isBreakOpenSpringBlockingTvsApply(
        ctx: TileCardFirstGestureContext,
        breakOpenRecord: AnimationRecord,
    ): Boolean =
        TileCardFirstWindowAnimPolicy.isBreakOpenSpringBlockingTvsApply(breakOpenRecord)

    /**
     * The end target may be null and is passed on unchecked together with the context.
     */
    override fun shouldSkipWindowSpringForNewTask(
        ctx: TileCardFirstGestureContext,
        target: GestureState.GestureEndTarget?,
    ): Boolean =
        TileCardFirstWindowAnimPolicy.shouldSkipWindowSpringForNewTask(ctx, target)

    /**
     * The lifecycle policy learns at gesture start whether the gesture continues the last one and
     * whether a recents animation was already running.
     */
    override fun onGestureStarted(
        ctx: TileCardFirstGestureContext,
        continuingLastGesture: Boolean,
        isRecentsAnimationRunning: Boolean,
    ) {
        TileCardFirstGestureLifecyclePolicy.onGestureStarted(
            ctx,
            continuingLastGesture,
            isRecentsAnimationRunning,
        )
    }

    override fun shouldSkipStartNewTaskStateOnSettled(ctx: TileCardFirstGestureContext): Boolean =
        TileCardFirstGestureLifecyclePolicy.shouldSkipStartNewTaskStateOnSettled(ctx)

    override fun shouldIncludeCardFirstInHandled(ctx: TileCardFirstGestureContext): Boolean =
        TileCardFirstTaskAppearedPolicy.shouldIncludeCardFirstInHandled(ctx)

    /**
     * The state object is computed by the task-appeared policy from the context alone.
     */
    override fun handleTaskAppearedCardFirstState(
        ctx: TileCardFirstGestureContext,
    ): HandleTaskAppearedCardFirstState =
        TileCardFirstTaskAppearedPolicy.computeHandleTaskAppearedCardFirstState(ctx)

    override fun clearCardFirstStaleAppearedAfterHomeSettled(recentsView: RecentsView<*, *>?) {
        // A null view makes this hook do nothing instead of reaching the lifecycle policy.
        recentsView?.let { TileCardFirstGestureLifecyclePolicy.clearStaleAppearedAfterHomeSettled(it) }
    }

    override fun shouldBlockStateMachineRecentsScale(recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstRecentsStatePolicy.shouldBlockStateMachineRecentsScale(recentsView)

    override fun shouldBlockShowTargetsForCardFirst(recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstTargetVisibilityPolicy.shouldBlockShowTargetsForCardFirst(recentsView)

    override fun shouldBlockHideRunningTaskForCardFirst(recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstTargetVisibilityPolicy.shouldBlockHideRunningTaskForCardFirst(recentsView)

    override fun onPanelSelectedShowWindowHideCards(ctx: TileCardFirstGestureContext) {
        TileCardFirstTargetVisibilityPolicy.applyPanelShowWindowHideCards(ctx)
    }

    override fun onPanelDismissedDeferCardFirst(ctx: TileCardFirstGestureContext) {
        TileCardFirstTargetVisibilityPolicy.onPanelDismissedDeferCardFirst(ctx)
    }

    override fun onRunningTaskSingleReverseOpenPrepare(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
    ) {
        // Returns without effect when the view is not an OplusRecentsViewImpl or has no swipe-up
        // handler, because this hook receives only the view and must obtain a gesture context from
        // that handler through TileCardFirstGestureContext.from.
        val sh = (recentsView as? OplusRecentsViewImpl<*, *>)?.oplusSwipeUpHandler ?: return
        TileCardFirstTargetVisibilityPolicy.prepareRunningTaskSingleReverseOpen(
            TileCardFirstGestureContext.from(sh),
            toRecentsAnimRecord,
        )
    }

    /**
     * The completion call is made on every successful finish, and whether a launch is still
     * pending is decided inside the lifecycle policy.
     */
    override fun onRecentsLaunchFinishSuccess(ctx: TileCardFirstGestureContext) {
        TileCardFirstGestureLifecyclePolicy.completeSessionIfRealLaunchPending(ctx)
    }

    override fun onRecentsAnimationStart(ctx: TileCardFirstGestureContext) {
        TileCardFirstGestureLifecyclePolicy.onRecentsAnimationStart(ctx)
    }

    override fun clearCardFirstAbortedIfNoStaleAppeared(recentsView: RecentsView<*, *>?) {
        // Same null guard as clearCardFirstStaleAppearedAfterHomeSettled, so a null view never
        // reaches the lifecycle policy.
        recentsView?.let { TileCardFirstGestureLifecyclePolicy.clearAbortedIfNoStaleAppeared(it) }
    }

    /**
     * The last started task id is passed through as received, and the decision object comes
     * straight from the task-appeared policy.
     */
    override fun evaluateHandleTaskAppeared(
        ctx: TileCardFirstGestureContext,
        lastStartedTaskId: Int,
    ): HandleTaskAppearedDecision =
        TileCardFirstTaskAppearedPolicy.evaluateHandleTaskAppeared(ctx, lastStartedTaskId)

    /**
     * No return type is written, so Kotlin infers it from the policy call, and it must stay
     * compatible with the overridden hook's type.
     */
    override fun matchCardFirstAppearedTask(
        ctx: TileCardFirstGestureContext,
        target: RemoteAnimationTargetCompat,
        lastStartedTaskId: Int,
    ) =
        TileCardFirstTaskAppearedPolicy.matchCardFirstAppearedTask(
            ctx,
            target,
            lastStartedTaskId,
        )

    /**
     * The Boolean comes straight from the launch policy, and the nullable record, activity
     * interface and swipe-up handler are not checked here.
     */
    override fun runCardFirstThenLaunch(
        taskView: TaskView,
        toRecentsAnimRecord: AnimationRecord?,
        activityInterface: BaseActivityInterface<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
        taskAnimationManager: TaskAnimationManager,
    ): Boolean =
        TileCardFirstLaunchPolicy.runCardFirstThenLaunch(
            taskView,
            toRecentsAnimRecord,
            activityInterface,
            swipeUpHandler,
            taskAnimationManager,
        )

    /**
     * Whether the launch is committed once the new task settles is answered entirely by the launch
     * policy.
     */
    override fun commitLaunchOnNewTaskSettled(ctx: TileCardFirstGestureContext): Boolean =
        TileCardFirstLaunchPolicy.commitLaunchOnNewTaskSettled(ctx)

    override fun onGestureEndTarget(ctx: TileCardFirstGestureContext, target: GestureState.GestureEndTarget?) {
        TileCardFirstGestureLifecyclePolicy.onGestureEndTarget(ctx, target)
    }

    override fun executeFinishAfterLaunchAppeared(
        ctx: TileCardFirstGestureContext,
        appearedTaskTargets: Array<RemoteAnimationTargetCompat>,
    ) {
        // The appeared targets array is handed over as is, with no filtering or empty check here.
        TileCardFirstTaskAppearedPolicy.executeFinishAfterLaunchAppeared(
            ctx,
            appearedTaskTargets,
        )
    }

    override fun onTasksAppeared(
        ctx: TileCardFirstGestureContext,
        appearedTaskTargets: Array<RemoteAnimationTargetCompat>,
    ): TaskAppearedEvaluation =
        TileCardFirstTaskAppearedPolicy.evaluateOnTaskAppeared(ctx, appearedTaskTargets)

    /**
     * No range check is done here on targetPage before it reaches the launch policy.
     */
    override fun configureLaunchTaskPageScroll(recentsView: RecentsView<*, *>?, targetPage: Int) {
        TileCardFirstLaunchPolicy.configureLaunchTaskPageScroll(recentsView, targetPage)
    }

    /**
     * Same pass-through as the launch variant, using the reverse-open configuration call of the
     * launch policy.
     */
    override fun configureReverseOpenPageScroll(recentsView: RecentsView<*, *>?, targetPage: Int) {
        TileCardFirstLaunchPolicy.configureReverseOpenPageScroll(recentsView, targetPage)
    }

    /**
     * Takes the same arguments as onTasksAppeared but returns the callback-specific evaluation
     * type from a different policy method.
     */
    override fun onTasksAppearedCallback(
        ctx: TileCardFirstGestureContext,
        appearedCompat: Array<RemoteAnimationTargetCompat>,
    ): TasksAppearedCallbackEvaluation =
        TileCardFirstTaskAppearedPolicy.evaluateOnTasksAppearedCallback(ctx, appearedCompat)

    override fun onAnimateToProgressRecents(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimationRecord: ToRecentsAnimationRecord?,
    ) {
        // Both the view and the to-recents record may be null and are forwarded unchecked.
        TileCardFirstWindowAnimPolicy.animateToProgressRecents(
            recentsView,
            toRecentsAnimationRecord,
        )
    }

    override fun prepareFinishToRecentsAnimation(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
    ) {
        TileCardFirstWindowAnimPolicy.prepareFinishToRecentsAnimation(
            recentsView,
            toRecentsAnimRecord,
        )
    }

    /**
     * The lifecycle policy alone decides whether starting a new task is blocked for this gesture.
     */
    override fun shouldBlockStartNewTask(ctx: TileCardFirstGestureContext): Boolean =
        TileCardFirstGestureLifecyclePolicy.shouldBlockStartNewTask(ctx)

    override fun onSettledOnLastTask(
        activityInterface: BaseActivityInterface<*, *>,
        gestureState: GestureState,
        stateCallback: MultiStateCallback,
        resumeLastTask: Runnable,
    ) {
        // Only calls the StandardInterruptHelper version, so settling on the last task behaves
        // exactly as in that parent class.
        super.onSettledOnLastTask(activityInterface, gestureState, stateCallback, resumeLastTask)
    }
}
