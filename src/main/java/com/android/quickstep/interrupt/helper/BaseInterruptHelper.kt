/*
 * Defines the hooks a gesture handler calls for interrupt and card-first behavior during recents
 * gestures. onSettledOnLastTask is the one abstract method; every other method is open with a
 * neutral default, so a subclass overrides only what it needs. Boolean checks answer false, except
 * the focus-to-next-page check, and optional results come back null. Callbacks do nothing,
 * evaluation methods return freshly built result objects, and the end-target query passes its
 * default through. Launch-appeared finishing is handed to TileCardFirstTaskAppearedPolicy. Most
 * hooks take a nullable RecentsView, so overrides must handle a null view.
 */
package com.android.quickstep.interrupt.helper

import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.MultiStateCallback
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.utils.tilecardfirst.HandleTaskAppearedCardFirstState
import com.oplus.quickstep.utils.tilecardfirst.HandleTaskAppearedDecision
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.utils.tilecardfirst.policy.TaskAppearedEvaluation
import com.oplus.quickstep.utils.tilecardfirst.policy.TasksAppearedCallbackEvaluation
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstTaskAppearedPolicy

abstract class BaseInterruptHelper {
    /**
     * resumeLastTask arrives as a Runnable rather than being run, so the subclass decides when or
     * whether it runs, together with stateCallback.
     */
    abstract fun onSettledOnLastTask(
        activityInterface: BaseActivityInterface<*, *>,
        gestureState: GestureState,
        stateCallback: MultiStateCallback,
        resumeLastTask: Runnable
    )

    /**
     * The default ignores resumeLastTask, so nothing runs unless a subclass overrides this.
     */
    open fun resetLastTask(resumeLastTask: Runnable) {}

    open fun shouldApplyCardFirstHeaderSpring(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    open fun shouldLightSnapOnLaunchAnim(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    open fun updateInterruptAnimNextPage(
        recentsView: RecentsView<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?
    ) {}

    open fun commitLaunchOnNewTaskSettled(ctx: TileCardFirstGestureContext): Boolean {
        return false
    }

    open fun shouldBlockShowTargetsForCardFirst(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    open fun shouldHandleReverseOpenPageScroll(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    /**
     * Returns true unless the gesture was intercepted by quick switch in button nav mode and this
     * is not the first snap to the next task. For example, intercepted true with first snap false
     * gives false, while intercepted true with first snap true gives true.
     */
    open fun shouldRunFocusToNextPageOnSettled(
        recentsView: RecentsView<*, *>?,
        isInterceptByQuickSwitchInButtonNavMode: Boolean,
        isFirstSnapToNextTask: Boolean
    ): Boolean {
        return !isInterceptByQuickSwitchInButtonNavMode || isFirstSnapToNextTask
    }

    open fun shouldSkipStartNewTaskStateOnSettled(ctx: TileCardFirstGestureContext): Boolean {
        return false
    }

    open fun shouldBypassSplitTaskLaunchRunnable(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    open fun shouldZeroDiffRunningAndNextPage(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    /**
     * Returns null unless overridden; the nullable Float lets a subclass supply an offset only
     * when it has one.
     */
    open fun adjustHandFollowOffsetForRecents(recentsView: RecentsView<*, *>?): Float? {
        return null
    }

    open fun shouldBlockNormalClick(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    open fun isCardFirstAnimInProgress(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    open fun shouldBlockStateMachineRecentsScale(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    open fun shouldSkipWindowSpringForNewTask(
        ctx: TileCardFirstGestureContext,
        target: GestureState.GestureEndTarget?
    ): Boolean {
        return false
    }

    open fun clearCardFirstAbortedIfNoStaleAppeared(recentsView: RecentsView<*, *>?) {}

    open fun isBreakOpenSpringBlockingTvsApply(
        ctx: TileCardFirstGestureContext,
        breakOpenRecord: AnimationRecord
    ): Boolean {
        return false
    }

    open fun shouldTreatCardFirstAsTaskViewOpening(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    open fun configureLaunchTaskPageScroll(recentsView: RecentsView<*, *>?, targetPage: Int) {}

    open fun applyPendingFocusOpeningAnimFlag(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?) {}

    open fun shouldBlockStartNewTask(ctx: TileCardFirstGestureContext): Boolean {
        return false
    }

    /**
     * recentsView defaults to null, so callers may pass only the reverse-open flag; the base
     * answer is false whatever either argument holds.
     */
    open fun shouldRunCardFirstLaunch(
        isMultiReverseOpen: Boolean,
        recentsView: RecentsView<*, *>? = null
    ): Boolean {
        return false
    }

    open fun clearPendingFocusAfterHandoff(recentsView: RecentsView<*, *>?) {}

    open fun prepareFinishToRecentsAnimation(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?
    ) {}

    open fun configureReverseOpenPageScroll(recentsView: RecentsView<*, *>?, targetPage: Int) {}

    /**
     * Returns a default-constructed TaskAppearedEvaluation and ignores appearedTaskTargets,
     * leaving any handling to overrides.
     */
    open fun onTasksAppeared(
        ctx: TileCardFirstGestureContext,
        appearedTaskTargets: Array<RemoteAnimationTargetCompat>
    ): TaskAppearedEvaluation {
        return TaskAppearedEvaluation()
    }

    open fun onPanelDismissedDeferCardFirst(ctx: TileCardFirstGestureContext) {}

    /**
     * Like onTasksAppeared, it ignores appearedCompat and returns a default-constructed
     * TasksAppearedCallbackEvaluation.
     */
    open fun onTasksAppearedCallback(
        ctx: TileCardFirstGestureContext,
        appearedCompat: Array<RemoteAnimationTargetCompat>
    ): TasksAppearedCallbackEvaluation {
        return TasksAppearedCallbackEvaluation()
    }

    /**
     * Ignores lastStartedTaskId and builds the decision from
     * HandleTaskAppearedCardFirstState(false, -1), the same value the default
     * handleTaskAppearedCardFirstState returns.
     */
    open fun evaluateHandleTaskAppeared(
        ctx: TileCardFirstGestureContext,
        lastStartedTaskId: Int
    ): HandleTaskAppearedDecision {
        return HandleTaskAppearedDecision(HandleTaskAppearedCardFirstState(false, -1))
    }

    open fun onRecentsAnimationStart(ctx: TileCardFirstGestureContext) {}

    open fun onRunningTaskSingleReverseOpenPrepare(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?
    ) {}

    open fun shouldBlockHideRunningTaskForCardFirst(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    /**
     * Passes defaultTarget through unchanged; the nullable return type lets an override return
     * null instead.
     */
    open fun getToNewTaskEndTarget(
        recentsView: RecentsView<*, *>?,
        defaultTarget: GestureState.GestureEndTarget
    ): GestureState.GestureEndTarget? {
        return defaultTarget
    }

    /**
     * The return type is nullable, but the default always returns a non-null state of false with
     * -1.
     */
    open fun handleTaskAppearedCardFirstState(ctx: TileCardFirstGestureContext): HandleTaskAppearedCardFirstState? {
        return HandleTaskAppearedCardFirstState(false, -1)
    }

    open fun onAnimateToProgressRecents(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimationRecord: ToRecentsAnimationRecord?
    ) {}

    open fun clearCardFirstStaleAppearedAfterHomeSettled(recentsView: RecentsView<*, *>?) {}

    /**
     * Unlike the empty hooks, this default does work: it forwards ctx and the appeared targets to
     * TileCardFirstTaskAppearedPolicy. An override that does not call super replaces that
     * finishing step.
     */
    open fun executeFinishAfterLaunchAppeared(
        ctx: TileCardFirstGestureContext,
        appearedTaskTargets: Array<RemoteAnimationTargetCompat>
    ) {
        TileCardFirstTaskAppearedPolicy.executeFinishAfterLaunchAppeared(
            ctx,
            appearedTaskTargets
        )
    }

    /**
     * Returns null by default, so no target Int is computed unless a subclass supplies one.
     */
    open fun computeInterruptFocusToNextPageTarget(
        recentsView: RecentsView<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?
    ): Int? {
        return null
    }

    open fun onRecentsLaunchFinishSuccess(ctx: TileCardFirstGestureContext) {}

    open fun hasPendingInterruptFocusAfterCardFirst(recentsView: RecentsView<*, *>?): Boolean {
        return false
    }

    open fun shouldInterruptAppOpenToRecents(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?): Boolean {
        return false
    }

    /**
     * Returns false for every target, so no appeared target matches card-first unless overridden.
     */
    open fun matchCardFirstAppearedTask(
        ctx: TileCardFirstGestureContext,
        target: RemoteAnimationTargetCompat,
        lastStartedTaskId: Int
    ): Boolean {
        return false
    }

    open fun shouldIncludeCardFirstInHandled(ctx: TileCardFirstGestureContext): Boolean {
        return false
    }

    open fun onPanelSelectedShowWindowHideCards(ctx: TileCardFirstGestureContext) {}

    /**
     * Empty by default; subclasses receive the gesture start along with whether it continues the
     * last gesture and whether a recents animation is already running.
     */
    open fun onGestureStarted(
        ctx: TileCardFirstGestureContext,
        continuingLastGesture: Boolean,
        isRecentsAnimationRunning: Boolean
    ) {
    }

    /**
     * Returns false and uses none of its arguments, so the default never acts on taskView or
     * taskAnimationManager.
     */
    open fun runCardFirstThenLaunch(
        taskView: TaskView,
        toRecentsAnimRecord: AnimationRecord?,
        activityInterface: BaseActivityInterface<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
        taskAnimationManager: TaskAnimationManager
    ): Boolean {
        return false
    }

    /**
     * Empty by default; it is called with the chosen end target, which may be null.
     */
    open fun onGestureEndTarget(
        ctx: TileCardFirstGestureContext,
        target: GestureState.GestureEndTarget?
    ) {
    }
}
