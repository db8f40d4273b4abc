/*
 * Tracks one tile-card first-open flow in the launcher as a small state machine: beginCardAnim
 * moves it to CARD_ANIM, beginRealLaunch to REAL_LAUNCH_PENDING, and complete,
 * rollbackRealLaunchAfterFailedStart or abortIfActive return it to NONE. Callers ask
 * shouldBlockLaunchTask and shouldBlockStartNewTask whether to hold back launches. After an abort
 * the tracked task id is kept, so new-task starts stay blocked until
 * evaluateAndConsumeStaleTaskAppeared sees that id or clearStaleAppearedAfterHomeSettled runs. A
 * separate handoff phase records a swipe that interrupted the card animation, so focus can return
 * to cardFirstTargetPage, and each abort reason decides whether that focus state survives.
 */
package com.oplus.quickstep.utils.tilecardfirst

import com.android.common.util.AppFeatureUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic

private const val TAG = "TileCardFirstLaunchSession"

/** 真实启动时 taskId 未知时记录的 stale taskId。 */
private const val STALE_LAUNCH_TASK_ID_UNKNOWN = 0

/**
 * Launcher 进程内「点贴片卡片首开」会话：负责 stale taskId、launchCommitted 等状态。
 */
class TileCardFirstLaunchSession {
    /**
     * NONE is idle; CARD_ANIM blocks every launchTask; REAL_LAUNCH_PENDING blocks it unless
     * prepareLaunchTaskAllowance has opened the gate, as shouldBlockLaunchTask shows.
     */
    enum class Phase { NONE, CARD_ANIM, REAL_LAUNCH_PENDING }

    @Volatile var phase: Phase = Phase.NONE
        private set

    /** 最近一次真实启动跟踪的 taskId；-1 表示未跟踪。 */
    private var staleLaunchTaskId: Int = -1
    /**
     * Set by abortIfActive and cleared by beginCardAnim, complete, clearAbortedIfNoStaleAppeared
     * and consumeStaleAppearedState; together with a tracked stale task id it forms the
     * awaiting-stale state that keeps shouldBlockStartNewTask true.
     */
    private var aborted: Boolean = false

    /** 为面板挂起卡片首开期间为 true。 */
    @Volatile
    private var cardOnlySuspendedForPanel: Boolean = false

    /** 面板退出窗口模式期间为 true。 */
    @Volatile
    private var panelExitWindowModeActive: Boolean = false

    /** 启动已提交。 */
    @Volatile var launchCommitted: Boolean = false
        private set

    /** 为 true 时 REAL_LAUNCH_PENDING 阶段放行 launchTask。 */
    private var allowLaunchTask: Boolean = false

    /** 最近一次贴片卡片首开的目标页号。 */
    var cardFirstTargetPage: Int = -1
        private set

    /** 卡片首开完成后记录的焦点锚点页号。 */
    var postCardFirstOpeningFocusAnchorPage: Int = -1
        private set

    /** 卡片首开到最近任务的链路进行中。 */
    @Volatile
    private var cardFirstToRecentsChainActive: Boolean = false

    /** 卡片首开的 handoff 阶段。 */
    @Volatile
    private var handoffPhase: TileCardFirstHandoffPhase = TileCardFirstHandoffPhase.NONE

    val isActive: Boolean get() = phase != Phase.NONE

    val isAborted: Boolean get() = aborted

    /**
     * Reflects markLaunchCommitted only; beginCardAnim, complete, rollback and abortIfActive all
     * reset it to false.
     */
    fun hasEffectiveLaunch(): Boolean = launchCommitted

    val isCardOnlySuspendedForPanel: Boolean get() = cardOnlySuspendedForPanel

    val isPanelExitWindowModeActive: Boolean get() = panelExitWindowModeActive

    val pendingInterruptFocusAfterCardFirst: Boolean
        get() = isHandoffActive()

    /**
     * Any negative target page maps to -1, so a page of -3 yields -1 and a page of 2 yields 2.
     */
    val cardFirstFocusAnchorIndex: Int
        get() = if (cardFirstTargetPage < 0) -1 else cardFirstTargetPage

    val cardFirstAnimInterruptedBySwipe: Boolean
        get() = handoffPhase == TileCardFirstHandoffPhase.INTERRUPTED_BY_SWIPE

    val isCardFirstToRecentsChainActive: Boolean get() = cardFirstToRecentsChainActive

    fun markHandoffInterruptedBySwipe() {
        handoffPhase = TileCardFirstHandoffPhase.INTERRUPTED_BY_SWIPE
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "markHandoffInterruptedBySwipe targetPage=$cardFirstTargetPage")
        }
    }

    /**
     * Same effect as markHandoffInterruptedBySwipe under a second name, just as
     * markPendingInterruptFocusAfterCardFirst mirrors markHandoffPendingFocus.
     */
    fun markCardFirstAnimInterruptedBySwipe() {
        markHandoffInterruptedBySwipe()
    }

    fun markHandoffPendingFocus() {
        handoffPhase = TileCardFirstHandoffPhase.PENDING_FOCUS
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "markHandoffPendingFocus targetPage=$cardFirstTargetPage")
        }
    }

    fun markPendingInterruptFocusAfterCardFirst() {
        markHandoffPendingFocus()
    }

    /**
     * Any phase other than NONE counts, so both INTERRUPTED_BY_SWIPE and PENDING_FOCUS make
     * pendingInterruptFocusAfterCardFirst true.
     */
    fun isHandoffActive(): Boolean = handoffPhase != TileCardFirstHandoffPhase.NONE

    /** The same state for callers that read it as a property. */
    val isHandoffActive: Boolean
        /**
         * Without a distinct JVM name this getter would compile to the same JVM signature as the
         * isHandoffActive() function above.
         */
        @JvmName("isHandoffActiveValue") get() = isHandoffActive()

    /**
     * True only when a handoff is pending and the gesture ends on a new task: PENDING_FOCUS with
     * true gives true, NONE with true gives false.
     */
    fun isHandoffSettleOpenApp(gestureEndTargetNewTask: Boolean): Boolean =
        isHandoffActive() && gestureEndTargetNewTask

    fun markCardFirstToRecentsChainActive() {
        cardFirstToRecentsChainActive = true
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "markCardFirstToRecentsChainActive targetPage=$cardFirstTargetPage")
        }
    }

    fun clearCardFirstToRecentsChainActive() {
        if (!cardFirstToRecentsChainActive) return
        cardFirstToRecentsChainActive = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "clearCardFirstToRecentsChainActive")
        }
    }

    fun beginCardAnim(targetPage: Int = -1) {
        // A new card-first run drops any handoff and anchor page left from the previous run, and
        // it discards the previous stale task id, which ends any awaiting-stale block.
        resetHandoffStateForNewCardFirst()
        postCardFirstOpeningFocusAnchorPage = -1
        val previousStale = staleLaunchTaskId
        aborted = false
        launchCommitted = false
        staleLaunchTaskId = -1
        cardFirstTargetPage = targetPage
        phase = Phase.CARD_ANIM
        allowLaunchTask = false
        logStaleInfo(
            "beginCardAnim: staleTaskId ${previousStale} -> -1 targetPage=$targetPage"
        )
    }

    fun beginRealLaunch(launchTaskId: Int = -1) {
        phase = Phase.REAL_LAUNCH_PENDING
        val previous = staleLaunchTaskId
        // Only positive ids are kept; -1 or 0 becomes STALE_LAUNCH_TASK_ID_UNKNOWN, which still
        // counts as tracked in hasTrackedStaleLaunch but can never be matched in
        // evaluateAndConsumeStaleTaskAppeared. An input of 57 is stored as 57. allowLaunchTask is
        // left as it was.
        staleLaunchTaskId = launchTaskId.takeIf { it > 0 } ?: STALE_LAUNCH_TASK_ID_UNKNOWN
        logStaleInfo(
            "beginRealLaunch: staleTaskId $previous -> $staleLaunchTaskId inputTaskId=$launchTaskId"
        )
    }

    /**
     * Opens the gate read by shouldBlockLaunchTask; it stays open until
     * consumeLaunchTaskAllowance, beginCardAnim, rollback, complete or abortIfActive closes it.
     */
    fun prepareLaunchTaskAllowance() {
        allowLaunchTask = true
    }

    fun consumeLaunchTaskAllowance() {
        allowLaunchTask = false
    }

    /**
     * In REAL_LAUNCH_PENDING this is true until prepareLaunchTaskAllowance and true again after
     * consumeLaunchTaskAllowance; NONE never blocks, even while the session awaits a stale task.
     */
    fun shouldBlockLaunchTask(): Boolean = when (phase) {
        Phase.CARD_ANIM -> true
        Phase.REAL_LAUNCH_PENDING -> !allowLaunchTask
        Phase.NONE -> false
    }

    fun markLaunchCommitted() {
        launchCommitted = true
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "markLaunchCommitted targetPage=$cardFirstTargetPage")
        }
    }

    fun clearLaunchCommitted() {
        if (launchCommitted && LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "clearLaunchCommitted")
        }
        launchCommitted = false
    }

    /** 启动失败时回滚 REAL_LAUNCH_PENDING 阶段 */
    fun rollbackRealLaunchAfterFailedStart() {
        // launchCommitted is cleared in every phase, even when the rollback itself is skipped
        // below.
        clearLaunchCommitted()
        // Only a pending real launch is rolled back; aborted is left untouched, and with the stale
        // id back at -1 the session no longer awaits a stale task.
        if (phase != Phase.REAL_LAUNCH_PENDING) {
            if (LogUtils.isLoggableInfo()) {
                logStaleInfo("rollbackRealLaunchAfterFailedStart: skip phase=$phase")
            }
            return
        }
        val previous = staleLaunchTaskId
        phase = Phase.NONE
        allowLaunchTask = false
        staleLaunchTaskId = -1
        logStaleInfo("rollbackRealLaunchAfterFailedStart: staleTaskId $previous -> -1")
    }

    /**
     * Records the target page as focus anchor after clearPendingInterruptFocusAfterCardFirst,
     * which resets both pages to -1; only the target page stays reset.
     */
    fun complete() {
        val targetPage = cardFirstTargetPage
        val previous = staleLaunchTaskId
        // Unlike abortIfActive, completion also drops the stale task id, so no awaiting-stale
        // block outlives a completed launch.
        phase = Phase.NONE
        aborted = false
        allowLaunchTask = false
        staleLaunchTaskId = -1
        launchCommitted = false
        clearCardOnlySuspendedForPanel()
        clearPanelExitWindowMode()
        clearCardFirstToRecentsChainActive()
        clearPendingInterruptFocusAfterCardFirst(clearAnchorPage = true)
        // A target of -1 leaves the anchor at -1; a target of 3 sets the anchor to 3 while
        // cardFirstTargetPage stays -1.
        if (targetPage >= 0) {
            postCardFirstOpeningFocusAnchorPage = targetPage
        }
        logStaleInfo("complete: staleTaskId $previous -> -1")
    }

    fun abortIfActive(
        reason: String,
        host: TileCardFirstAbortHost?
    ) {
        // The string is mapped to a typed reason so the focus-clearing rule and the host can
        // branch on it; the original text is kept only for logs.
        abortIfActive(
            reasonLog = reason,
            host = host,
            abortReason = TileCardFirstAbortReason.fromLegacyString(reason),
        )
    }

    fun abortIfActive(
        reason: TileCardFirstAbortReason,
        host: TileCardFirstAbortHost?
    ) {
        abortIfActive(reasonLog = reason.logName, host = host, abortReason = reason)
    }

    private fun abortIfActive(
        reasonLog: String,
        host: TileCardFirstAbortHost?,
        abortReason: TileCardFirstAbortReason,
    ) {
        // Further aborts after the first are no-ops until something clears aborted, so the host
        // side effects are not repeated.
        if (phase == Phase.NONE && aborted) {
            logStaleInfo("abortIfActive: skip alreadyAborted reason=$reasonLog")
            return
        }
        // Idle with no tracked id: no host call is made and aborted stays false, so only leftover
        // panel flags are reset.
        if (phase == Phase.NONE && !aborted && staleLaunchTaskId < 0) {
            // 空闲时只收口遗留的面板延迟标记
            if (cardOnlySuspendedForPanel || panelExitWindowModeActive) {
                clearCardOnlySuspendedForPanel()
                clearPanelExitWindowMode()
                logStaleInfo("abortIfActive: clear stale panel defer flags reason=$reasonLog")
            } else {
                logStaleInfo("abortIfActive: skip idle reason=$reasonLog")
            }
            return
        }
        val previousStale = staleLaunchTaskId
        val wasActive = phase != Phase.NONE
        val wasCardAnim = phase == Phase.CARD_ANIM
        // Focus state follows the reason: a card spring cancel or a new gesture keeps it,
        // RecentsAnimationStart keeps it only while a handoff is pending, and every other reason
        // clears the handoff and both pages.
        if (shouldClearPendingInterruptFocusOnAbort(abortReason)) {
            clearPendingInterruptFocusAfterCardFirst(clearAnchorPage = true)
        }
        // staleLaunchTaskId is kept here, so an abort during REAL_LAUNCH_PENDING with stale id 42
        // leaves phase NONE, aborted true and stale 42, and shouldBlockStartNewTask keeps
        // returning true.
        launchCommitted = false
        aborted = true
        phase = Phase.NONE
        allowLaunchTask = false
        clearCardOnlySuspendedForPanel()
        clearPanelExitWindowMode()
        // The host is called only if a phase was active or a launch id is tracked; with a null
        // host only the state above changes.
        if (wasActive || hasTrackedStaleLaunch()) {
            // 卡片首开动画阶段因 RecentsAnimationStart 中止时保留卡片首开动画
            val preserveCardFirstAnim =
                wasCardAnim && abortReason is TileCardFirstAbortReason.RecentsAnimationStart
            host?.performAbortSideEffects(
                reason = abortReason,
                preserveCardFirstAnim = preserveCardFirstAnim,
            )
        }
        val preserveCardFirstAnim =
            wasCardAnim && abortReason is TileCardFirstAbortReason.RecentsAnimationStart
        logStaleInfo(
            "abortIfActive: reason=$reasonLog staleTaskId=$previousStale wasActive=$wasActive preserveCardFirstAnim=$preserveCardFirstAnim"
        )
    }

    /**
     * 未跟踪 stale taskId 时只清除 aborted。
     */
    fun clearAbortedIfNoStaleAppeared() {
        // Clears aborted only when no launch id is tracked; with a tracked id the flag stays, so
        // the start block persists.
        if (staleLaunchTaskId < 0 && aborted) {
            logStaleInfo("clearAbortedIfNoStaleAppeared: clear aborted only")
            aborted = false
        } else if (LogUtils.isLoggableInfo()) {
            logStaleInfo("clearAbortedIfNoStaleAppeared: skip")
        }
    }

    /**
     * 回到桌面稳定后：会话空闲且无 handoff 时清除 stale taskId 与 aborted。
     */
    fun clearStaleAppearedAfterHomeSettled() {
        // All three checks must pass: idle phase, no pending handoff, and aborted or awaiting a
        // stale task. This is how an unknown stale id of 0 is released after an abort.
        if (phase != Phase.NONE) {
            logStaleInfo("clearStaleAfterHome: skip phase=$phase")
            return
        }
        if (isHandoffActive()) {
            logStaleInfo("clearStaleAfterHome: skip handoffActive")
            return
        }
        if (!isAwaitingStaleAppeared() && !aborted) {
            logStaleInfo("clearStaleAfterHome: skip noStaleNoAborted")
            return
        }
        consumeStaleAppearedState(
            reason = "homeSettled",
        )
    }

    fun markCardOnlySuspendedForPanel() {
        cardOnlySuspendedForPanel = true
    }

    fun clearCardOnlySuspendedForPanel() {
        cardOnlySuspendedForPanel = false
    }

    fun markPanelExitWindowMode() {
        panelExitWindowModeActive = true
    }

    fun clearPanelExitWindowMode() {
        panelExitWindowModeActive = false
    }

    fun shouldBlockStartNewTask(): Boolean {
        // With the feature flag off nothing is blocked, whatever the phase.
        if (!AppFeatureUtils.enableLightInterruptCardFirstLaunch()) return false
        // 已中止且 handoff 仍在时不拦截打开应用
        if (aborted && isHandoffActive()) {
            if (LogUtils.isLoggableInfo()) {
                logStaleInfo("shouldBlockStartNewTask: false handoffOpenApp")
            }
            return false
        }
        // Any active phase blocks; once idle, only the awaiting-stale state (aborted plus a
        // tracked id) still blocks.
        if (phase == Phase.CARD_ANIM || phase == Phase.REAL_LAUNCH_PENDING) {
            return true
        }
        if (isAwaitingStaleAppeared()) {
            if (LogUtils.isLoggableInfo()) {
                logStaleInfo("shouldBlockStartNewTask: true awaitingStale")
            }
            return true
        }
        return false
    }

    /**
     * RecentsAnimation 开始时按阶段决定是否进入 handoff 并中止会话；
     * 空闲且 handoff 仍在时跳过完整 [abortIfActive]。
     */
    fun onRecentsAnimationStartForHandoff(
        host: TileCardFirstAbortHost?,
    ) {
        // A host that is not a TileCardFirstGestureContext gives null, which skips both gesture
        // checks below: CARD_ANIM then marks the handoff, REAL_LAUNCH_PENDING does not.
        val gestureContext = host as? TileCardFirstGestureContext
        when (phase) {
            Phase.CARD_ANIM -> {
                // A committed launch aborts without marking a handoff, so the abort clears focus
                // state unless a handoff was already pending.
                if (launchCommitted) {
                    abortIfActive(TileCardFirstAbortReason.RecentsAnimationStart, host)
                    return
                }
                if (gestureContext != null && !gestureContext.isGestureLikelyInterruptingCardFirst()) {
                    logStaleInfo("onRecentsAnimationStart: CARD_ANIM skip handoff noGesture")
                    abortIfActive(TileCardFirstAbortReason.RecentsAnimationStart, host)
                    return
                }
                // Marking swipe and then pending focus leaves handoffPhase at PENDING_FOCUS, so
                // cardFirstAnimInterruptedBySwipe reads false afterwards. The pending handoff also
                // makes the abort keep the target page.
                markHandoffInterruptedBySwipe()
                markHandoffPendingFocus()
                abortIfActive(TileCardFirstAbortReason.RecentsAnimationStart, host)
            }
            Phase.REAL_LAUNCH_PENDING -> {
                // Unlike CARD_ANIM, a non-interrupting gesture here leaves the session pending
                // instead of aborting it.
                if (gestureContext != null && !gestureContext.isGestureLikelyInterruptingCardFirst()) {
                    logStaleInfo("onRecentsAnimationStart: REAL_LAUNCH_PENDING skip abort noGesture")
                    return
                }
                if (gestureContext != null) {
                    markHandoffInterruptedBySwipe()
                    markHandoffPendingFocus()
                }
                abortIfActive(TileCardFirstAbortReason.RecentsAnimationStart, host)
            }
            Phase.NONE -> {
                // An idle session with a pending handoff is left untouched, so its focus state and
                // aborted flag stay in place for the handoff.
                if (isHandoffActive()) {
                    logStaleInfo("onRecentsAnimationStartForHandoff: retain pending skip full abort")
                    return
                }
                abortIfActive(TileCardFirstAbortReason.RecentsAnimationStart, host)
            }
        }
    }

    /**
     * 清除 handoff 状态。
     *
     * @param clearAnchorPage 为 `true` 时一并清除目标页与焦点锚点页；为 `false` 时保留。
     */
    fun clearPendingInterruptFocusAfterCardFirst(clearAnchorPage: Boolean = false) {
        // hadFlag only decides whether anything is logged.
        val hadFlag = isHandoffActive() || cardFirstTargetPage != -1
        handoffPhase = TileCardFirstHandoffPhase.NONE
        if (clearAnchorPage) {
            cardFirstTargetPage = -1
            postCardFirstOpeningFocusAnchorPage = -1
        }
        if (hadFlag && LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "clearPendingInterruptFocusAfterCardFirst clearAnchor=$clearAnchorPage")
        }
    }

    /** 仅清 handoff 状态，保留锚点页 */
    fun clearHandoffFlagsOnly() {
        clearPendingInterruptFocusAfterCardFirst(clearAnchorPage = false)
    }

    /** 新手势按下重置全部 handoff / 焦点状态 */
    fun clearHandoffStateForNewGesture() {
        clearPendingInterruptFocusAfterCardFirst(clearAnchorPage = true)
    }

    /**
     * 手势起点仍在承接中则保留打断 handoff（连续上滑 / 动画进行中）；否则新手势按下清除。
     */
    fun shouldPreservePendingInterruptFocusOnGestureStart(
        continuingLastGesture: Boolean,
        isRecentsAnimationRunning: Boolean,
    ): Boolean = when {
        // Without a handoff there is nothing to preserve; otherwise a running recents animation or
        // a continuing gesture keeps it. PENDING_FOCUS with both inputs false returns false, so
        // the new gesture clears it.
        handoffPhase == TileCardFirstHandoffPhase.NONE -> false
        isRecentsAnimationRunning -> true
        continuingLastGesture -> true
        else -> false
    }

    private fun logStaleInfo(message: String) {
        if (!LogUtils.isLoggableInfo()) return
        LogUtils.i(TAG, "$message | ${debugStateString()}")
    }

    /**
     * Appended to every logStaleInfo message, so each transition log carries the full session
     * state.
     */
    fun debugStateString(): String = buildString {
        append("phase=")
        append(phase)
        append(" staleTaskId=")
        append(staleLaunchTaskId)
        append(" aborted=")
        append(aborted)
        append(" awaitingStale=")
        append(isAwaitingStaleAppeared())
        append(" handoffPhase=")
        append(handoffPhase)
        append(" cardFirstChain=")
        append(cardFirstToRecentsChainActive)
        append(" panelSuspended=")
        append(cardOnlySuspendedForPanel)
        append(" panelExitWindow=")
        append(panelExitWindowModeActive)
        append(" targetPage=")
        append(cardFirstTargetPage)
        append(" launchCommitted=")
        append(launchCommitted)
    }

    /**
     * Returns true only when the session awaits a stale task with a positive id found in
     * appearedTaskIds. Stale 42 with [7, 42] consumes the state and returns true; with [7] it
     * returns false and the block stays.
     */
    fun evaluateAndConsumeStaleTaskAppeared(appearedTaskIds: IntArray): Boolean {
        val formattedAppeared = formatAppearedTaskIds(appearedTaskIds)
        if (!isAwaitingStaleAppeared()) {
            logStaleInfo("evaluateStale: skip notAwaiting appeared=$formattedAppeared")
            return false
        }
        // An unknown id of 0 can never match, so this path never releases it.
        if (staleLaunchTaskId <= 0) {
            logStaleInfo("evaluateStale: skip unknownStaleTaskId appeared=$formattedAppeared")
            return false
        }

        val matched = appearedTaskIds.any { it == staleLaunchTaskId }
        if (!matched) {
            logStaleInfo(
                "evaluateStale: skip taskIdMismatch stale=$staleLaunchTaskId appeared=$formattedAppeared"
            )
            return false
        }

        consumeStaleAppearedState(
            reason = "matchedStale appeared=$formattedAppeared",
        )
        return true
    }

    /**
     * Clears the stale id and aborted together, which ends the awaiting-stale block; phase and
     * handoff state are not touched.
     */
    private fun consumeStaleAppearedState(reason: String) {
        val previousStale = staleLaunchTaskId
        val previousAborted = aborted
        staleLaunchTaskId = -1
        aborted = false
        logStaleInfo(
            "consumeStale: reason=$reason staleTaskId $previousStale -> -1 aborted $previousAborted -> false"
        )
    }

    private fun resetHandoffStateForNewCardFirst() {
        handoffPhase = TileCardFirstHandoffPhase.NONE
    }

    private fun shouldClearPendingInterruptFocusOnAbort(
        reason: TileCardFirstAbortReason,
    ): Boolean = when (reason) {
        is TileCardFirstAbortReason.CardSpringCancel,
        is TileCardFirstAbortReason.GestureStarted,
        -> false
        is TileCardFirstAbortReason.RecentsAnimationStart -> !isHandoffActive()
        else -> true
    }

    /**
     * -1 means untracked; both 0 (unknown id) and positive ids count as tracked.
     */
    private fun hasTrackedStaleLaunch(): Boolean = staleLaunchTaskId >= 0

    private fun isAwaitingStaleAppeared(): Boolean = aborted && hasTrackedStaleLaunch()

    /**
     * An empty array prints as [] and others as, for example, [7, 42].
     */
    private fun formatAppearedTaskIds(appearedTaskIds: IntArray): String =
        if (appearedTaskIds.isEmpty()) "[]" else appearedTaskIds.joinToString(prefix = "[", postfix = "]")

    companion object {
        // Returns null for any RecentsView that is not an OplusRecentsViewImpl.
        @JvmStatic
        internal fun from(recentsView: RecentsView<*, *>): TileCardFirstLaunchSession? =
            (recentsView as? OplusRecentsViewImpl<*, *>)?.tileCardFirstLaunchSession
    }
}
