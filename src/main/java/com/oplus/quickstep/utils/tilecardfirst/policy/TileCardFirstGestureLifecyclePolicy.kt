/*
 * Applies swipe-up gesture events (gesture start, recents animation start, end target, settle,
 * launch) to the TileCardFirstLaunchSession held by the gesture context, and answers whether the
 * start-new-task state should be skipped or blocked. Many entry points first ask
 * TileCardFirstLaunchGate whether card-first is enabled for the recents view and return early when
 * it is not; a null ctx.session turns most calls into no-ops. The session phase, its handoff flags
 * and ctx.hasTaskViewOpeningAnim are the shared state. A typical interrupted flow runs
 * beginCardAnim (CARD_ANIM), then onGestureStarted (deferred), then onGestureEndTarget RECENTS
 * (handoff), then shouldSkipStartNewTaskStateOnSettled.
 */
package com.oplus.quickstep.utils.tilecardfirst.policy

import com.android.common.config.AnimLogPrinter
import com.android.common.util.DisplayDensityLogger
import com.android.quickstep.GestureState
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstAbortReason
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession

// 瓦片卡片优先 实例会话生命周期决策

private const val TAG = "TileCardFirstLifecyclePolicy"

/**
 * Encapsulates [TileCardFirstLaunchSession] state mutations for the swipe-up gesture lifecycle.
 */
object TileCardFirstGestureLifecyclePolicy {

    /**
     * Called only from the RECENTS branch of onGestureEndTarget; turns a card animation cut short
     * by a swipe into a recents handoff, and does nothing unless the phase is CARD_ANIM and no
     * handoff is active yet.
     */
    private fun ensureHandoffForRecentsInterrupt(
        ctx: TileCardFirstGestureContext,
        session: TileCardFirstLaunchSession
    ) {
        if (session.phase != TileCardFirstLaunchSession.Phase.CARD_ANIM) return
        if (session.isHandoffActive()) return
        // The interruption and pending-focus marks are set before abortIfActive runs, so the abort
        // already sees them.
        session.markCardFirstAnimInterruptedBySwipe()
        session.markPendingInterruptFocusAfterCardFirst()
        ctx.hasTaskViewOpeningAnim = true
        session.abortIfActive(
            TileCardFirstAbortReason.RecentsAnimationStart,
                ctx
        )
        // Card-only mode is kept after the abort, using the handler's current to-recents record,
        // which may be null.
        TileCardFirstTargetVisibilityPolicy.maintainCardOnlyMode(
            ctx,
            ctx.swipeUpHandlerRef.toRecentsAnimRecord
        )
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "ensureHandoffForRecentsInterrupt:补 handoff on RECENTS endTarget")
        }
    }
    /**
     * Forwards to the session; with no session the allowance is neither prepared nor consumed.
     */
    fun prepareLaunchTaskAllowance(ctx: TileCardFirstGestureContext) {
        ctx.session?.prepareLaunchTaskAllowance()
    }

    fun consumeLaunchTaskAllowance(ctx: TileCardFirstGestureContext) {
        ctx.session?.consumeLaunchTaskAllowance()
    }

    fun beginRealLaunch(ctx: TileCardFirstGestureContext, launchTaskView: TaskView?) {
        // Falls back to -1 when the task view, its task or its key is null; for example a null
        // launchTaskView starts the real launch with id -1.
        val launchTaskId = launchTaskView?.task?.key?.id ?: -1
        ctx.session?.beginRealLaunch(launchTaskId)
        ctx.setGestureEndTargetNewTask()
        // With card-first enabled, only the last-started task id is updated and the method returns
        // before the screenshot start-new-task state at the bottom is set; when disabled, that
        // state is set instead.
        if (TileCardFirstLaunchGate.enabled(ctx.recentsView)) {
            // Card-first enabled: skip STATE_START_NEW_TASK here.
            TileCardFirstLaunchPolicy.updateLastStartedTaskIdForLaunch(ctx, launchTaskView)
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.logInfo(
                    "beginRealLaunch: skip STATE_START_NEW_TASK, ",
                    ctx.session?.debugStateString(),
                    TAG
                )
            }
            return
        }
        ctx.setStateStartNewTaskWithScreenshot()
        if (LogUtils.isLoggableInfo()) {
            AnimLogPrinter.logInfo("beginRealLaunch ", ctx.session?.debugStateString(), TAG)
        }
    }

    fun completeSession(ctx: TileCardFirstGestureContext) {
        val rv = ctx.recentsView
        // Prefers the swipe handler's current record and falls back to the app transition
        // manager's last one; both may be null.
        val toRecentsRecord = ctx.swipeUpHandlerRef.toRecentsAnimRecord
            ?: ctx.swipeUpHandlerRef.activityInterface?.appTransitionManager?.lastToRecentsAnimRecord
        // Card-only mode is exited before the session is completed, and it is exited even when
        // there is no session.
        TileCardFirstTargetVisibilityPolicy.exitCardOnlyMode(rv, toRecentsRecord, false)
        ctx.session?.complete()
    }

    /**
     * Both abort overloads differ only in the reason type and are no-ops without a session.
     */
    fun abort(ctx: TileCardFirstGestureContext, reason: TileCardFirstAbortReason) {
        ctx.session?.abortIfActive(reason, ctx)
    }

    fun abort(ctx: TileCardFirstGestureContext, reason: String) {
        ctx.session?.abortIfActive(reason, ctx)
    }

    fun markHasTaskViewOpeningAnim(ctx: TileCardFirstGestureContext) {
        ctx.hasTaskViewOpeningAnim = true
    }

    /**
     * Skips everything when card-first is disabled or no session exists.
     */
    fun onRecentsAnimationStart(ctx: TileCardFirstGestureContext) {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return
        val session = ctx.session ?: return
        // The session runs its own handoff logic first, so the isHandoffActive check below sees
        // any handoff it just started.
        session.onRecentsAnimationStartForHandoff(ctx)
        TileCardFirstTargetVisibilityPolicy.maintainCardOnlyMode(
            ctx,
            ctx.swipeUpHandlerRef.toRecentsAnimRecord
        )
        if (session.isHandoffActive) {
            // Marks that a task-view opening animation is in progress whenever the recents start
            // leaves a handoff active.
            ctx.hasTaskViewOpeningAnim = true
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onRecentsAnimationStart: card-first recents interrupt, hasTaskViewOpeningAnim=true")
            }
        }
    }

    /**
     * Steps run in a fixed order: launcher state for the new task, then reset and attach recents
     * to the app window, then animate to the NEW_TASK end target.
     */
    fun prepareAnimateToNewTask(ctx: TileCardFirstGestureContext) {
        ctx.ensureLauncherStateForNewTask()
        ctx.resetCurrentAnimationStateAndAttachRecentsToAppWindow()
        ctx.animateToNewTaskEndTarget()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "prepareAnimateToNewTask: endTarget=NEW_TASK")
        }
    }

    fun beginCardAnim(ctx: TileCardFirstGestureContext, targetPage: Int) {
        // Gesture side effects run even when there is no session, since only the session call is
        // null-guarded.
        ctx.session?.beginCardAnim(targetPage)
        ctx.onBeginCardAnimGestureSideEffects()
        if (LogUtils.isLoggableInfo()) {
            AnimLogPrinter.logInfo("beginCardAnim ", ctx.session?.debugStateString(), TAG)
        }
    }

    /**
     * Looks the session up through the gate from a bare RecentsView, so callers without a gesture
     * context can use it.
     */
    fun clearStaleAppearedAfterHomeSettled(recentsView: RecentsView<*, *>?) {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return
        TileCardFirstLaunchGate.session(recentsView)?.clearStaleAppearedAfterHomeSettled()
    }

    /**
     * Same gate-based lookup as above; a null recentsView or a disabled gate skips the call.
     */
    fun clearAbortedIfNoStaleAppeared(recentsView: RecentsView<*, *>?) {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return
        TileCardFirstLaunchGate.session(recentsView)?.clearAbortedIfNoStaleAppeared()
    }

    fun onGestureStarted(
        ctx: TileCardFirstGestureContext,
        continuingLastGesture: Boolean,
        isRecentsAnimationRunning: Boolean,
    ) {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return
        // A null session falls to the else branch, where every session call is guarded, so nothing
        // happens.
        when (ctx.session?.phase) {
            TileCardFirstLaunchSession.Phase.CARD_ANIM -> {
                // 卡片动画期间不在 GestureStarted 拆 session，等待 endTarget / onRecentsAnimationStart。
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "onGestureStarted: defer card-first abort, wait endTarget / onRecentsAnimationStart",
                    )
                }
            }
            // A pending real launch is aborted right away when a new gesture starts.
            TileCardFirstLaunchSession.Phase.REAL_LAUNCH_PENDING ->
                ctx.session?.abortIfActive(TileCardFirstAbortReason.GestureStarted, ctx)
            else -> {
                val session = ctx.session
                if (session?.isHandoffActive == true) {
                    // The combined recents-animation check from the context is passed along with
                    // continuingLastGesture; the isRecentsAnimationRunning parameter is not used
                    // here.
                    if (session.shouldPreservePendingInterruptFocusOnGestureStart(
                            continuingLastGesture,
                            ctx.isCombinedRecentsAnimationRunning(),
                        )
                    ) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(
                                TAG,
                                "onGestureStarted: keep pendingInterruptFocus for recents handoff",
                            )
                        }
                    } else {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(
                                TAG,
                                "onGestureStarted: clear stale pendingInterruptFocus for new gesture",
                            )
                        }
                        // Handoff state is cleared before the abort, so the abort runs on a
                        // session that is no longer in handoff.
                        session.clearHandoffStateForNewGesture()
                        session.abortIfActive(TileCardFirstAbortReason.GestureStarted, ctx)
                    }
                } else {
                    // 底部快速切换手势：提前清除残留的 appeared 状态。
                    if (session != null && ctx.isBottomQuickSwitchGesture() && !session.isActive && !session.isHandoffActive) {
                        session.clearStaleAppearedAfterHomeSettled()
                    }
                    // Every session without an active handoff is aborted here, whether or not it
                    // is a quick-switch gesture.
                    session?.abortIfActive(TileCardFirstAbortReason.GestureStarted, ctx)
                }
            }
        }
    }

    /**
     * Checks run in order: gate, quick-switch bypass, handoff settling into an app,
     * launchCommitted, real launch pending, then handoff with a RECENTS end target; the first
     * match decides and otherwise false is returned.
     */
    fun shouldSkipStartNewTaskStateOnSettled(ctx: TileCardFirstGestureContext): Boolean {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return false
        if (shouldBypassCardFirstForQuickSwitch(ctx)) return false
        val session = ctx.session ?: return false
        // Example: handoff settles opening an app with launchCommitted false and a real launch
        // pending, so the launch is rolled back and false lets the state be set.
        if (session.isHandoffSettleOpenApp(ctx.isCommitLaunchEndTarget())) {
            if (session.launchCommitted) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "shouldSkipStartNewTaskStateOnSettled: handoff but launchCommitted, skip STATE",
                    )
                }
                return true
            }
            // handoff 打开应用但尚未提交启动：回滚 REAL_LAUNCH_PENDING 并放行 STATE。
            if (TileCardFirstLaunchGate.isRealLaunchPending(ctx.recentsView)) {
                session.rollbackRealLaunchAfterFailedStart()
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "shouldSkipStartNewTaskStateOnSettled: handoff open app, allow STATE",
                )
            }
            return false
        }
        // Reached only when the settle is not a handoff opening an app.
        if (session.launchCommitted) {
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.logInfo(
                    "shouldSkipStartNewTaskStateOnSettled: launchCommitted, ",
                    session.debugStateString(),
                    TAG,
                )
            }
            return true
        }
        if (TileCardFirstLaunchGate.isRealLaunchPending(ctx.recentsView)) {
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.logInfo(
                    "shouldSkipStartNewTaskStateOnSettled: realLaunchPending, ",
                    session.debugStateString(),
                    TAG,
                )
            }
            return true
        }
        // A handoff that settles in recents also skips the start-new-task state.
        if (session.isHandoffActive && ctx.isGestureEndTargetRecents()) {
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.logInfo(
                    "shouldSkipStartNewTaskStateOnSettled: handoffRecents, ",
                    session.debugStateString(),
                    TAG,
                )
            }
            return true
        }
        return false
    }

    fun shouldBlockStartNewTask(ctx: TileCardFirstGestureContext): Boolean {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return false
        if (shouldBypassCardFirstForQuickSwitch(ctx)) return false
        // A missing session or a false result from the session both give false.
        return ctx.session?.shouldBlockStartNewTask() == true
    }

    /**
     * Only bottom quick-switch gestures can bypass. A null session bypasses; a session in phase
     * NONE with no handoff bypasses; any other phase or an active handoff keeps card-first.
     */
    fun shouldBypassCardFirstForQuickSwitch(ctx: TileCardFirstGestureContext): Boolean {
        if (!ctx.isBottomQuickSwitchGesture()) return false
        val session = ctx.session ?: return true
        if (session.phase != TileCardFirstLaunchSession.Phase.NONE) return false
        if (session.isHandoffActive) return false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "shouldBypassCardFirstForQuickSwitch: true")
        }
        return true
    }

    fun ensureHandoffAndShowRecentsHeader(
        ctx: TileCardFirstGestureContext,
        toRecentsRecord: ToRecentsAnimationRecord?,
    ) {
        // Needs an active handoff; otherwise nothing is changed or animated.
        val session = ctx.session ?: return
        if (!session.isHandoffActive) return
        ctx.hasTaskViewOpeningAnim = true
        // The caller supplies the to-recents record, so it may differ from the handler's current
        // one.
        TileCardFirstWindowAnimPolicy.animateToProgressRecents(ctx.recentsView, toRecentsRecord)
        if (LogUtils.isLoggableInfo()) {
            DisplayDensityLogger.logInfo(
                session.cardFirstFocusAnchorIndex,
                "ensureHandoffAndShowRecentsHeader: anchor=",
                TAG,
            )
        }
    }

    fun onGestureEndTarget(ctx: TileCardFirstGestureContext, target: GestureState.GestureEndTarget?) {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return
        if (target === GestureState.GestureEndTarget.RECENTS) {
            // Panel exit defer state is cleared for RECENTS before the session check, so it is
            // cleared even when there is no session.
            TileCardFirstTargetVisibilityPolicy.clearPanelExitDeferState(ctx)
        }
        val session = ctx.session ?: return
        when (target) {
            GestureState.GestureEndTarget.HOME -> {
                // The two branches cover every case: an idle session has stale appeared state
                // cleared, and any active or handoff session is aborted with HOME named as the
                // reason.
                if (!session.isActive && !session.isHandoffActive) {
                    session.clearStaleAppearedAfterHomeSettled()
                } else if (session.isActive || session.isHandoffActive) {
                    session.abortIfActive(
                        TileCardFirstAbortReason.GestureEndTargetOther(
                            target.toString()
                        ), ctx
                    )
                }
            }
            GestureState.GestureEndTarget.RECENTS -> {
                // May create the handoff first, so the isHandoffActive check below can be true
                // even when the session was still in CARD_ANIM on entry.
                ensureHandoffForRecentsInterrupt(ctx, session)
                // The tile recents stack layout is updated for the next page whether or not a
                // handoff exists.
                ctx.updateTileRecentsStackLayoutNextPage()
                if (session.isHandoffActive) {
                    ensureHandoffAndShowRecentsHeader(
                        ctx,
                        ctx.swipeUpHandlerRef.toRecentsAnimRecord,
                    )
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "onGestureEndTarget: RECENTS, pendingInterruptFocus",
                        )
                    }
                }
            }
            // A null or NEW_TASK target leaves the session untouched for the launch path.
            null, GestureState.GestureEndTarget.NEW_TASK -> {
            }
            else -> {
                // Any other target aborts an active or handoff session, with the target's name as
                // the reason.
                if (session.isActive || session.isHandoffActive) {
                    session.abortIfActive(
                        TileCardFirstAbortReason.GestureEndTargetOther(
                            target.toString()
                        ), ctx
                    )
                }
            }
        }
    }

    /**
     * Completes the session only when the gate reports a pending real launch; unlike
     * completeSession it does not exit card-only mode.
     */
    fun completeSessionIfRealLaunchPending(ctx: TileCardFirstGestureContext) {
        if (!TileCardFirstLaunchGate.isRealLaunchPending(ctx.recentsView)) return
        ctx.session?.complete()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "completeSessionIfRealLaunchPending: complete card-first session")
        }
    }
}
