/*
 * Runs a card-first launch from recents during a multi reverse open. An animation first scrolls to
 * the target card and plays a scale spring, and only then is the real launchTask issued.
 * runCardFirstThenLaunch starts the session's card phase, enters card-only mode and starts an
 * interrupt animator set; when that set ends, launchTaskAfterCardFirstAnim launches unless the
 * session already has an effective launch, is handing off, or was aborted.
 * commitLaunchOnNewTaskSettled is the second entry: it checks the gesture end target, resolves a
 * TaskView and calls the same launch routine. Both paths share the TileCardFirstLaunchSession,
 * whose launch state is committed on start and rolled back on failure so a later commit can retry.
 */
package com.oplus.quickstep.utils.tilecardfirst.policy

import android.animation.Animator
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.integration.LocalTransInfo
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsAnimConstants
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstAbortReason
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession
import kotlin.jvm.JvmStatic

private const val TAG = "TileCardFirstLaunchPolicy"

/** Card-first launch and commit policy. */
object TileCardFirstLaunchPolicy {

    /**
     * Commits launchTask once the new task has settled, when the gate is enabled and a session exists.
     */
    @JvmStatic
    fun commitLaunchOnNewTaskSettled(ctx: TileCardFirstGestureContext): Boolean {
        // Returns false without launching when the gate is disabled, quick switch bypasses
        // card-first, or no session exists; true means the session holds an effective launch.
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return false
        if (TileCardFirstGestureLifecyclePolicy.shouldBypassCardFirstForQuickSwitch(ctx)) {
            return false
        }
        val s = TileCardFirstLaunchGate.session(ctx.recentsView) ?: return false
        // Only a commit-launch end target justifies a launch; any other end target returns false
        // and leaves the session untouched.
        if (!ctx.isCommitLaunchEndTarget()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "commitLaunchOnNewTaskSettled: skip, gestureEnd=${ctx.swipeUpHandlerRef.gestureState.endTarget} handlerEnd=${ctx.swipeUpHandlerRef.endTarget}",
                )
            }
            return false
        }
        // An earlier start already committed the launch, so success is reported without calling
        // launchTask a second time.
        if (s.hasEffectiveLaunch()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "commitLaunchOnNewTaskSettled: launch already effective, ${s.debugStateString()}")
            }
            return true
        }
        val tv = resolveLaunchTaskViewForCommit(ctx)
        if (tv == null) {
            LogUtils.i(TAG, "commitLaunchOnNewTaskSettled: no TaskView, ${s.debugStateString()}")
            return false
        }
        // On the handoff settle-open-app path the real launch state is rolled back and false
        // returned, so starting the new task is left to STATE_START_NEW_TASK handling.
        if (isHandoffSettleOpenAppPath(s, ctx)) {
            s.rollbackRealLaunchAfterFailedStart()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "commitLaunchOnNewTaskSettled: handoff path, defer STATE_START_NEW_TASK tv=$tv")
            }
            return false
        }
        val toRecentsAnimRecord = ctx.swipeUpHandlerRef.toRecentsAnimRecord
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "commitLaunchOnNewTaskSettled: launch tv=$tv")
        }
        launchTaskAfterCardFirstAnim(tv, toRecentsAnimRecord, ctx)
        // The result reads the session right after the launch routine returns; markLaunchCommitted
        // runs from the launchTask start callback, so the answer depends on whether that callback
        // has already fired.
        return s.hasEffectiveLaunch()
    }

    private fun computeNewTaskSnapToPageDurationMs(): Int = RecentsAnimConstants.cardFirstNewTaskSnapToPageDurationMs

    /**
     * Multi-launch snap duration, used by configureLaunchTaskPageScroll.
     */
    @JvmStatic
    fun computeNonInterruptScrollDurationMs(): Int = RecentsAnimConstants.multiLaunchSnapToPageDurationMs

    /**
     * Sets TOUCH_DEFAULT_SECOND interpolator and snaps to [targetPage].
     */
    @JvmStatic
    fun configureLaunchTaskPageScroll(recentsView: RecentsView<*, *>?, targetPage: Int) {
        // No-op when the gate is off or the view is null; the interpolator is set before
        // snapToPage so that this scroll uses it.
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return
        val rv = recentsView ?: return
        rv.mScroller.setInterpolator(Interpolators.TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR)
        rv.snapToPage(
            targetPage,
            computeNonInterruptScrollDurationMs(),
            rv.mScroller,
        )
    }

    @JvmStatic
    fun configureReverseOpenPageScroll(recentsView: RecentsView<*, *>?, targetPage: Int) {
        // Unlike configureLaunchTaskPageScroll this is not gated by TileCardFirstLaunchGate and
        // uses the single-launch snap duration.
        val rv = recentsView ?: return
        rv.mScroller.setInterpolator(Interpolators.TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR)
        rv.snapToPage(
            targetPage,
            RecentsAnimConstants.singleLaunchSnapToPageDurationMs,
            rv.mScroller,
        )
    }

    /**
     * The session's answer depends on whether the end target is a commit launch, so the same
     * session can take different paths for different gesture end targets.
     */
    @JvmStatic
    private fun isHandoffSettleOpenAppPath(
        session: TileCardFirstLaunchSession,
        ctx: TileCardFirstGestureContext,
    ): Boolean = session.isHandoffSettleOpenApp(ctx.isCommitLaunchEndTarget())

    /**
     * Order matters: the launch allowance is prepared, the real launch begun and the transition
     * info cached, all before launchTask is called.
     */
    internal fun launchTaskAfterCardFirstAnim(
        taskView: TaskView,
        toRecentsAnimRecord: AnimationRecord?,
        ctx: TileCardFirstGestureContext,
    ) {
        val s = ctx.session ?: return
        if (s.hasEffectiveLaunch()) {
            return
        }
        if (isHandoffSettleOpenAppPath(s, ctx)) {
            LogUtils.w(TAG, "launchTaskAfterCardFirstAnim: handoff context, expect STATE_START_NEW_TASK")
            return
        }
        // An aborted session still launches when the end target is a commit launch; otherwise the
        // abort stands.
        if (s.isAborted && !ctx.isCommitLaunchEndTarget()) {
            return
        }
        // The allowance is consumed in the start callback for both outcomes, so it covers exactly
        // one launchTask attempt.
        TileCardFirstGestureLifecyclePolicy.prepareLaunchTaskAllowance(ctx)
        TileCardFirstGestureLifecyclePolicy.beginRealLaunch(ctx, taskView)
        // -1 when there is no record; the value only appears in the log line.
        val preAnimationId = toRecentsAnimRecord?.animationId ?: -1
        // The LocalTransInfo for this task view is handed to the animation controller before
        // launchTask is called.
        OplusAnimManager.getAnimController().cacheLocalTransInfo(
            LocalTransInfo(taskView, null, null, true),
        )
        LogUtils.i(TAG, "launchTaskAfterCardFirstAnim: tv=$taskView preAnimationId=$preAnimationId")
        taskView.launchTask(
            { launchStarted ->
                LogUtils.i(TAG, "card-first launchStarted started=$launchStarted")
                // A started launch is committed; a failed start rolls the session back so
                // commitLaunchOnNewTaskSettled can try again.
                if (launchStarted) {
                    s.markLaunchCommitted()
                } else {
                    s.rollbackRealLaunchAfterFailedStart()
                    LogUtils.w(
                        TAG,
                        "launchTaskAfterCardFirstAnim: launch not started, allow commit retry",
                    )
                }
                // Runs after either outcome, together with resetting the handler's target state.
                TileCardFirstGestureLifecyclePolicy.consumeLaunchTaskAllowance(ctx)
                ctx.swipeUpHandlerRef.resetFactoryTargetState()
            },
            { success ->
                LogUtils.i(TAG, "card-first launchEnd success=$success")
            },
        )
    }

    /**
     * Tries in turn the session's cardFirstTargetPage when it is 0 or more, the launching TaskView
     * id when it is not -1, the next page's TaskView, and finally TileCardFirstTaskAppearedPolicy.
     * Example: page -1 and view id 42 leads to findTaskViewByViewId(42).
     */
    @JvmStatic
    private fun resolveLaunchTaskViewForCommit(ctx: TileCardFirstGestureContext): TaskView? {
        val recentsView = ctx.recentsView ?: return null
        val s = ctx.session ?: return null
        val page = s.cardFirstTargetPage
        if (page >= 0) {
            recentsView.getTaskViewAt(page)?.let { return it }
        }
        val viewId = ctx.launchingTaskViewId
        if (viewId != -1) {
            ctx.findTaskViewByViewId(viewId)?.let { return it }
        }
        recentsView.getNextPageTaskView()?.let { return it }
        return TileCardFirstTaskAppearedPolicy.resolveLaunchTaskView(ctx, null)
    }

    /**
     * Runs the card-first scroll and scale animation, then launches [taskView] when it ends.
     */
    @JvmStatic
    fun runCardFirstThenLaunch(
        taskView: TaskView,
        toRecentsAnimRecord: AnimationRecord?,
        activityInterface: BaseActivityInterface<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
        taskAnimationManager: TaskAnimationManager,
    ): Boolean {
        // Returns true only once the card animation has been started; every false return happens
        // before cardAnimSet is created or after the session is aborted.
        if (swipeUpHandler == null || activityInterface == null) return false
        if (!TileCardFirstLaunchGate.enabled(swipeUpHandler.recentsView)) {
            return false
        }
        val recentsView = swipeUpHandler.recentsView as? OplusRecentsViewImpl<*, *> ?: return false
        val ctx = TileCardFirstGestureContext.from(swipeUpHandler)
        val s = TileCardFirstLaunchGate.session(recentsView) ?: return false
        // A still-active previous card-first is aborted with MultiInterruptChain before this one
        // begins, since both use the same session from the gate.
        if (s.isActive) {
            LogUtils.w(TAG, "runCardFirstThenLaunch: chain abort previous card-first")
            TileCardFirstGestureLifecyclePolicy.abort(ctx, TileCardFirstAbortReason.MultiInterruptChain)
        }
        // The page is the child index of taskView in the recents view, so a view that is not a
        // child gives a negative index and aborts here.
        val recentsPage = recentsView.indexOfChild(taskView)
        if (recentsPage < 0) {
            LogUtils.w(TAG, "runCardFirstThenLaunch: invalid page for $taskView")
            return false
        }
        // The card phase is begun before card-only mode is tried, so a failure there must abort
        // the session with NewTaskConnectFailed rather than just returning.
        TileCardFirstGestureLifecyclePolicy.beginCardAnim(ctx, recentsPage)
        TileCardFirstGestureLifecyclePolicy.prepareAnimateToNewTask(ctx)
        val enteredCardOnly = TileCardFirstTargetVisibilityPolicy.enterCardOnlyMode(
            ctx,
            toRecentsAnimRecord as? ToRecentsAnimationRecord,
        )
        if (!enteredCardOnly) {
            TileCardFirstGestureLifecyclePolicy.abort(ctx, TileCardFirstAbortReason.NewTaskConnectFailed)
            return false
        }
        val cardAnimSet = recentsView.interruptAnimatorSetController.createInterruptAnimatorSet(
            CustomRectFSpringAnim.AnimType.REVERSE_TO_OPEN,
        )
        // The scroll-and-scale helper registers its own end listener, and this one is added after
        // it; both are in place before startInterruptAnimation at the end.
        startCardFirstTileScrollAndScaleAnim(recentsView, taskView, recentsPage, cardAnimSet)
        TileCardFirstGestureLifecyclePolicy.markHasTaskViewOpeningAnim(ctx)
        cardAnimSet.addListener(
            object : NullableAnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    TaskViewUtils.taskLaunchStart(recentsView)
                }

                override fun onAnimationCancel(animation: Animator) {
                    // Outside the card phase and without handoff there is nothing to abort.
                    if (s.phase != TileCardFirstLaunchSession.Phase.CARD_ANIM && !s.isHandoffActive()) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "card-first onCancel: phase=${s.phase} handoff=${s.isHandoffActive()}, skip cardSpringCancel abort")
                        }
                        return
                    }
                    // In CARD_ANIM with a handoff active, a cancel leaves the session as it is.
                    if (!s.isHandoffActive()) {
                        TileCardFirstGestureLifecyclePolicy.abort(ctx, TileCardFirstAbortReason.CardSpringCancel)
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    // taskLaunchEnd runs before the skip check, so it always pairs with the
                    // taskLaunchStart from onAnimationStart. When a cancel has aborted the
                    // session, the skip check then drops the launch.
                    TaskViewUtils.taskLaunchEnd(recentsView)
                    if (shouldSkipLaunchOnCardAnimEnd(ctx, s)) {
                        return
                    }
                    launchTaskAfterCardFirstAnim(taskView, toRecentsAnimRecord, ctx)
                }
            },
        )
        recentsView.interruptAnimatorSetController.startInterruptAnimation()
        return true
    }

    /**
     * Compose launch window anim gate: skipped while a real launch is pending.
     */
    @JvmStatic
    fun shouldSkipComposeLaunchWindowAnim(recentsView: RecentsView<*, *>?): Boolean =
        TileCardFirstLaunchGate.isRealLaunchPending(recentsView)

    internal fun shouldSkipLaunchOnCardAnimEnd(
        ctx: TileCardFirstGestureContext,
        s: TileCardFirstLaunchSession,
    ): Boolean {
        // Checked in order: effective launch, active handoff, abort. Any match makes the end
        // callback return without launching.
        if (s.hasEffectiveLaunch()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "card-first onEnd: launch already effective, skip")
            }
            return true
        }
        // With a handoff active the launch is left for commitLaunchOnNewTaskSettled.
        if (s.isHandoffActive()) {
            LogUtils.i(TAG, "card-first onEnd: handoff active, defer launch to commitOnNewTaskSettled")
            return true
        }
        if (s.isAborted && !s.isHandoffActive()) {
            LogUtils.i(TAG, "card-first onEnd: aborted (cancel), skip launchTask")
            return true
        }
        return false
    }

    /**
     * Card-first launch is used only for multi reverse open while the gate is enabled.
     *
     * @param recentsView Gate source for [TileCardFirstLaunchGate.enabled].
     */
    @JvmStatic
    fun shouldUseCardFirstLaunch(
        isMultiReverseOpen: Boolean,
        recentsView: RecentsView<*, *>? = null,
    ): Boolean {
        // Both conditions are required; a null recentsView is passed straight to the gate.
        return isMultiReverseOpen && TileCardFirstLaunchGate.enabled(recentsView)
    }

    /**
     * Hides the task header, snaps to [targetPage] and plays the card-first scale spring on [cardAnimSet].
     *
     * @see RecentInterruptAnimConfig.AnimationScene.CardFirstNewTask
     */
    private fun startCardFirstTileScrollAndScaleAnim(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: TaskView,
        targetPage: Int,
        cardAnimSet: MultiAnimatorSet,
    ) {
        // A TaskView that is not an OplusTaskViewImpl returns before snapping or adding the
        // spring, leaving cardAnimSet without these parts.
        val oplusTaskView = taskView as? OplusTaskViewImpl ?: run {
            LogUtils.w(TAG, "startCardFirstTileScrollAndScaleAnim: taskView not OplusTaskViewImpl")
            return
        }
        oplusTaskView.makeTaskHeaderHideWithoutAnimation()
        // The launching id stays set for the life of the card animation and is reset to -1 by the
        // end listener added below.
        recentsView.setLaunchingTaskViewId(oplusTaskView.taskViewId)
        val durationMs = computeNewTaskSnapToPageDurationMs()
        // scrollBefore, runningTaskBefore and targetPageBefore are captured only for the log line
        // after the snap.
        val scrollBefore = recentsView.scrollX
        val runningTaskBefore = recentsView.runningTaskIndex
        val currentSession = TileCardFirstLaunchGate.session(recentsView)
        val targetPageBefore = currentSession?.cardFirstTargetPage ?: -1
        // Set before snapToPage so the snap scroll uses this interpolator and not the scroller's
        // previous one.
        recentsView.mScroller.setInterpolator(
            Interpolators.TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR,
        )
        recentsView.snapToPage(
            targetPage,
            durationMs,
            recentsView.mScroller,
        )
        if (LogUtils.isLoggableInfo()) {
            val scrollAfter = recentsView.scrollX
            LogUtils.i(
                TAG,
                "startCardFirstTileScrollAndScaleAnim: snap page=$targetPage " +
                    "scrollBefore=$scrollBefore scrollAfter=$scrollAfter " +
                    "runningTaskIndex=$runningTaskBefore " +
                    "cardFirstTargetPage=$targetPageBefore " +
                    "duration=$durationMs",
            )
        }
        // The scale spring runs from the current scale progress to full progress, starting at
        // rest (no gesture velocity is carried into the card-first scene).
        cardAnimSet.play(
            recentsView.recentInterruptSpringCtrl.getRecentsViewScaleSpringAnim(
                RecentInterruptAnimConfig.AnimationScene.CardFirstNewTask,
                toValue = 1f,
            ),
        )
        // Resets the launching id on end, whether the set ended normally or after a cancel.
        cardAnimSet.addListener(
            object : NullableAnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    recentsView.setLaunchingTaskViewId(-1)
                }
            },
        )
    }

    /** Updates the last started task id for a pending real launch. */
    @JvmStatic
    fun updateLastStartedTaskIdForLaunch(ctx: TileCardFirstGestureContext, launchTaskView: TaskView? = null) {
        // Acts only while the gate is enabled and a real launch is pending; otherwise the gesture
        // state is left alone.
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView) ||
            !TileCardFirstLaunchGate.isRealLaunchPending(ctx.recentsView)
        ) {
            return
        }
        // launchTaskView is passed as a hint; TileCardFirstTaskAppearedPolicy decides the final
        // TaskView.
        val taskView = TileCardFirstTaskAppearedPolicy.resolveLaunchTaskView(ctx, launchTaskView)
        if (taskView == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateLastStartedTaskIdForLaunch: no TaskView, ${ctx.session?.debugStateString()}")
            }
            return
        }
        // Without a bound task there is no id to record, so nothing is updated.
        val currentTask = taskView.task ?: return
        val taskIds = taskView.taskIds
        // The first id is the primary task and the second is the paired task or -1. Example:
        // taskIds [7] gives (7, -1), and [7, 9] gives (7, 9).
        ctx.swipeUpHandlerRef.gestureState.updateLastStartedTaskId(
            taskIds[0],
            if (taskIds.size > 1) taskIds[1] else -1,
        )
        (ctx.swipeUpHandlerRef.gestureState as? OplusGestureState)
            ?.updateStartingNewTaskId(currentTask.key.id)
        // The starting new task id above is set only when the gesture state is an
        // OplusGestureState.
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "updateLastStartedTaskIdForLaunch: taskId=${currentTask.key.id}, ${ctx.session?.debugStateString()}",
            )
        }
    }
}
