/*
 * Decides how task-appeared callbacks from a recents remote animation are handled while a tile
 * card-first real launch is pending. Each public entry first checks
 * TileCardFirstLaunchGate.enabled or isRealLaunchPending on the context's recents view, then reads
 * the gesture context for the launching task view id, the app-icon view and the last started task
 * id. An appeared target counts as the card-first launch when its id equals the resolved launching
 * task id, or when it has a positive taskId equal to its own requestTransitionTaskId during a
 * new-task gesture end. The two evaluate-on-appeared entries pass the positive appeared ids to the
 * session's stale check before deciding whether to force finishing recents.
 * executeFinishAfterLaunchAppeared stores the appeared task id before asking the context to finish
 * recents.
 */
package com.oplus.quickstep.utils.tilecardfirst.policy

import android.view.View
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.tilecardfirst.HandleTaskAppearedCardFirstState
import com.oplus.quickstep.utils.tilecardfirst.HandleTaskAppearedDecision
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate.isRealLaunchPending

private const val TAG = "TileCardFirstTaskAppeared"

internal object TileCardFirstTaskAppearedPolicy {

    @JvmStatic
    fun computeHandleTaskAppearedCardFirstState(ctx: TileCardFirstGestureContext): HandleTaskAppearedCardFirstState {
        val cardFirstRealLaunch = isRealLaunchPending(ctx.recentsView)
        // -1 stands for no launching task; getLaunchingTaskId repeats the pending check, so it
        // would also return -1 here.
        val cardFirstLaunchingTaskId = if (cardFirstRealLaunch) {
            getLaunchingTaskId(ctx)
        } else {
            -1
        }
        return HandleTaskAppearedCardFirstState(
            tileCardFirstRealLaunch = cardFirstRealLaunch,
            cardFirstLaunchingTaskId = cardFirstLaunchingTaskId,
        )
    }

    /**
     * Keeps only positive task ids, in input order and with duplicates kept; for example ids [5,
     * -1, 0, 7] give [5, 7], and an empty array gives an empty result.
     */
    private fun extractAppearedTaskIds(
        appearedTaskTargets: Array<RemoteAnimationTargetCompat>,
    ): IntArray {
        val result = mutableListOf<Int>()
        appearedTaskTargets.forEach { target ->
            val id = target.taskId.takeIf { it > 0 } ?: return@forEach
            result.add(id)
        }
        return result.toIntArray()
    }

    @JvmStatic
    fun getLaunchingTaskId(ctx: TileCardFirstGestureContext): Int {
        if (!isRealLaunchPending(ctx.recentsView)) {
            return -1
        }

        val taskView = resolveLaunchTaskView(ctx)
        // A positive task key id from the resolved view wins; otherwise gestureLastStartedTaskId
        // is returned as is, even when it is zero or negative.
        taskView?.task?.key?.id?.takeIf { it > 0 }?.let { taskId ->
            return taskId
        }
        return ctx.gestureLastStartedTaskId
    }

    @JvmStatic
    fun resolveLaunchTaskView(
        ctx: TileCardFirstGestureContext,
        explicitTaskView: TaskView? = null,
    ): TaskView? {
        // With the gate disabled the result is null even when an explicit view is passed; an
        // explicit view is otherwise returned without the pending-launch check.
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return null
        if (explicitTaskView != null) return explicitTaskView
        val localTaskView = if (isRealLaunchPending(ctx.recentsView)) {
            // Looks up the view by launchingTaskViewId unless it is NO_ID; if that id is absent or
            // finds nothing, localTransInfoAppIcon is used when it is a TaskView.
            ctx.launchingTaskViewId
                .takeIf { it != View.NO_ID }
                ?.let { ctx.findTaskViewByViewId(it) }
                ?: ctx.localTransInfoAppIcon as? TaskView
        } else {
            null
        }
        return localTaskView
    }

    @JvmStatic
    fun shouldForceFinishRecentsForCardFirst(
        ctx: TileCardFirstGestureContext,
        appearedTaskTarget: Array<RemoteAnimationTargetCompat>?,
    ): Boolean {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return false
        val cardFirstRealLaunch = isRealLaunchPending(ctx.recentsView)
        // All five conditions must hold; a null or empty target array, or one with no positive
        // self-requested task, gives false.
        return cardFirstRealLaunch &&
            ctx.localTransInfoAppIcon is TaskView &&
            ctx.isGestureEndTargetNewTask() &&
            !ctx.hasStateStartNewTask() &&
            appearedTaskTarget?.any {
                it.taskId > 0 && it.requestTransitionTaskId == it.taskId
            } == true
    }

    @JvmStatic
    fun syncLastStartedTaskIdFromAppearedIfNeeded(
        ctx: TileCardFirstGestureContext,
        appearedTaskTargets: Array<RemoteAnimationTargetCompat>,
    ) {
        // Leaves an already positive last started id alone, so only the first sync after a pending
        // launch writes it.
        if (!isRealLaunchPending(ctx.recentsView) || ctx.gestureLastStartedTaskId > 0) return
        appearedTaskTargets
            .firstOrNull { it.taskId > 0 && it.requestTransitionTaskId == it.taskId }
            ?.let { target ->
                ctx.updateGestureLastStartedTaskId(target.taskId)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "syncLastStartedTaskIdFromAppearedIfNeeded: taskId=${target.taskId}")
                }
            }
    }

    fun evaluateHandleTaskAppeared(
        ctx: TileCardFirstGestureContext,
        lastStartedTaskId: Int,
    ): HandleTaskAppearedDecision {
        // The state is computed before the gate check, so a disabled gate still returns it, with
        // the other decision fields at their defaults.
        val cardFirstState = computeHandleTaskAppearedCardFirstState(ctx)
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) {
            return HandleTaskAppearedDecision(
                state = cardFirstState,
            )
        }
        val includeCardFirst = shouldIncludeCardFirstInHandled(ctx)

        return HandleTaskAppearedDecision(
            state = cardFirstState,
            includeCardFirstInHandled = includeCardFirst,
            matchCardFirst = { target -> matchCardFirstAppearedTask(ctx, target, lastStartedTaskId) },
        )
    }

    fun evaluateOnTaskAppeared(
        ctx: TileCardFirstGestureContext,
        appearedTaskTargets: Array<RemoteAnimationTargetCompat>,
    ): TaskAppearedEvaluation {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) {
            return TaskAppearedEvaluation()
        }
        // The == true comparison treats a missing session as not stale.
        val ignoredStaleTaskAppeared = ctx.session
            ?.evaluateAndConsumeStaleTaskAppeared(extractAppearedTaskIds(appearedTaskTargets)) == true
        // One result drives both committing the appeared task and finishing recents.
        val forceTaskAppearedRecents =
            shouldForceFinishRecentsForCardFirst(ctx, appearedTaskTargets)
        return TaskAppearedEvaluation(
            ignoreStale = ignoredStaleTaskAppeared,
            forceCommitTaskAppeared = forceTaskAppearedRecents,
            forceFinishRecents = forceTaskAppearedRecents,
        )
    }

    fun evaluateOnTasksAppearedCallback(
        ctx: TileCardFirstGestureContext,
        appearedCompat: Array<RemoteAnimationTargetCompat>,
    ): TasksAppearedCallbackEvaluation {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) {
            return TasksAppearedCallbackEvaluation()
        }
        val staleAppeared = ctx.session
            ?.evaluateAndConsumeStaleTaskAppeared(extractAppearedTaskIds(appearedCompat)) == true
        // A stale result returns before the force-finish check, whereas evaluateOnTaskAppeared
        // computes both flags.
        if (staleAppeared) {
            return TasksAppearedCallbackEvaluation(
                ignoreStale = true,
            )
        }
        return TasksAppearedCallbackEvaluation(
            forceFinishRecents = shouldForceFinishRecentsForCardFirst(ctx, appearedCompat),
        )
    }

    fun executeFinishAfterLaunchAppeared(
        ctx: TileCardFirstGestureContext,
        appearedTaskTargets: Array<RemoteAnimationTargetCompat>,
    ) {
        // The id is synced first, so it is already stored when
        // executeFinishRecentsAfterLaunchAppeared runs.
        syncLastStartedTaskIdFromAppearedIfNeeded(ctx, appearedTaskTargets)
        ctx.executeFinishRecentsAfterLaunchAppeared(appearedTaskTargets)
    }

    fun matchCardFirstAppearedTask(
        ctx: TileCardFirstGestureContext,
        target: RemoteAnimationTargetCompat,
        lastStartedTaskId: Int,
    ): Boolean {
        val cardFirstState = computeHandleTaskAppearedCardFirstState(ctx)
        val cardFirstTaskView = ctx.localTransInfoAppIcon
        if (!cardFirstState.tileCardFirstRealLaunch || cardFirstTaskView !is TaskView) return false

        // Example: with launching id 12, a target with taskId 12 matches here; a target with
        // taskId 15 and requestTransitionTaskId 15 matches only through the new-task checks below.
        if (cardFirstState.cardFirstLaunchingTaskId > 0) {
            if (target.taskId == cardFirstState.cardFirstLaunchingTaskId) return true
        }
        return cardFirstState.tileCardFirstRealLaunch && cardFirstTaskView is TaskView &&
            ctx.isGestureEndTargetNewTask() && !ctx.hasStateStartNewTask() &&
            target.taskId > 0 && target.requestTransitionTaskId == target.taskId
    }

    fun shouldIncludeCardFirstInHandled(ctx: TileCardFirstGestureContext): Boolean {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return false
        // Also requires resolveLaunchTaskView to find a view, either by launchingTaskViewId or
        // through the app icon.
        return isRealLaunchPending(ctx.recentsView) && ctx.localTransInfoAppIcon is TaskView &&
            resolveLaunchTaskView(ctx) != null
    }

}
