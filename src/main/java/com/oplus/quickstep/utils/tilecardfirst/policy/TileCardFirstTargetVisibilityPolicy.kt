/*
 * Switches the swipe-to-recents animation record and the running task view between two visibility
 * states: card-only, where target windows are hidden and the running task tile is shown with its
 * alpha locked, and panel, where targets are shown and the tile is hidden. The 256 interaction
 * flag on the record marks card-only, while the session holds the panel-suspend, panel-exit-window
 * and card-chain markers. enterCardOnlyMode sets the flag and marks the chain. The panel, exit and
 * single-reverse-open paths clear or reverse it, and maintainCardOnlyMode re-asserts it. The
 * shouldBlock queries let other code refuse to show targets or hide the task while card-only is
 * active, and most entry points return early when the launch gate is off for the view.
 */
package com.oplus.quickstep.utils.tilecardfirst.policy

import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchSession

/**
 * TileCard-first：目标窗口与卡片可见性的策略集中点。
 * 交互 flag 256 表示卡片态（CARDONLY）。
 */
object TileCardFirstTargetVisibilityPolicy {

    private const val TAG = "TileCardFirstTargetVis"

    /**
     * 卡片态：隐藏目标窗口，展示 recents 卡片层。
     */
    @JvmStatic
    fun applyCardOnlyHideWindowShowCards(
        ctx: TileCardFirstGestureContext,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
    ): Boolean = enterCardOnlyMode(ctx, toRecentsAnimRecord)

    /**
     * 面板态：显示目标窗口，隐藏 recents 卡片。
     */
    @JvmStatic
    fun applyPanelShowWindowHideCards(
        ctx: TileCardFirstGestureContext,
        toRecentsAnimRecord: ToRecentsAnimationRecord? = null,
    ) {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return
        // Falls back to the record kept by the app transition manager when the swipe handler no
        // longer holds one; with neither, nothing changes.
        val record = toRecentsAnimRecord ?: resolveToRecentsRecord(ctx) ?: return
        val recentsView = ctx.recentsView as? OplusRecentsViewImpl<*, *> ?: return
        // Read before the flag is cleared, so the log reports whether card-only was actually left.
        val wasCardOnly = record.hasDetectedInteractionFlag(256)
        // Marked even when the flag was not set, so clearPanelExitDeferState and
        // onPanelDismissedDeferCardFirst later find a suspended state to act on.
        ctx.session?.markCardOnlySuspendedForPanel()
        if (wasCardOnly) {
            record.clearDetectedInteractionFlag(256)
        }
        // Drops the card-only alpha lock so the running task tile follows normal alpha again
        // before it is hidden below.
        unlockRunningTaskAlphaForCardOnly(recentsView)
        record.showAllTargets(true, recentsView)
        recentsView.setRunningTaskHidden(true)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "applyPanelShowWindowHideCards: show targets + hide cards, unlockRunningTaskAlpha, " +
                    "wasCardOnly=$wasCardOnly, ${ctx.session?.debugStateString()}"
            )
        }
    }

    /**
     * 清理面板退出后的 defer 状态（不清除 CARDONLY flag）。
     */
    @JvmStatic
    fun clearPanelExitDeferState(ctx: TileCardFirstGestureContext) {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return
        val session = ctx.session ?: return
        // Returns before touching anything when neither marker is set, so repeated calls do
        // nothing and do not log.
        if (!session.isCardOnlySuspendedForPanel && !session.isPanelExitWindowModeActive) return
        // Both markers are cleared together; the 256 flag on the record is left alone.
        session.clearCardOnlySuspendedForPanel()
        session.clearPanelExitWindowMode()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "clearPanelExitDeferState: ${session.debugStateString()}")
        }
    }

    /**
     * Enters card-only and returns true on success. It returns false and changes nothing when the
     * gate is off, panel selection blocks entry, no record is found or the view is not an
     * OplusRecentsViewImpl. Order: flag first, then the rect spring is notified of its end,
     * targets hidden, tile shown with its header hidden, alpha locked, and the session's chain
     * marked active while both panel markers are cleared.
     */
    @JvmStatic
    fun enterCardOnlyMode(
        ctx: TileCardFirstGestureContext,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
    ): Boolean {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return false
        if (isPanelBlockingCardOnlyEntry(ctx.recentsView)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "enterCardOnlyMode: panel selection active, defer")
            }
            return false
        }
        // Unlike the panel path, this does not fall back to the transition manager's last record.
        val record = toRecentsAnimRecord ?: ctx.getSwipeUpHandlerRef().getToRecentsAnimRecord()
        if (record == null) {
            LogUtils.w(TAG, "enterCardOnlyMode: no ToRecentsAnimationRecord")
            return false
        }
        val recentsView = ctx.recentsView as? OplusRecentsViewImpl<*, *> ?: return false
        record.addDetectedInteractionFlag(256)
        // When the animator set has no rectFSpringAnim, this step is skipped.
        record.getAnimatorSet().rectFSpringAnim?.justNotifyEndCallback()
        record.hideAllTargets(true, recentsView)
        recentsView.setRunningTaskHidden(false)
        (recentsView.getRunningTaskView() as? OplusTaskViewImpl)
            ?.makeTaskHeaderHideWithoutAnimation()
        // Locked after the tile is made visible; a stableAlpha of 0 with contentAlpha 0.8 is
        // seeded to 0.8 before the lock is set.
        lockRunningTaskAlphaForCardOnly(recentsView)
        ctx.session?.markCardFirstToRecentsChainActive()
        // Entering card-only ends any panel suspension or panel-exit window mode recorded earlier.
        ctx.session?.clearCardOnlySuspendedForPanel()
        ctx.session?.clearPanelExitWindowMode()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "enterCardOnlyMode: hide targets, show card layer, lockRunningTaskAlpha, " +
                    "${ctx.session?.debugStateString()}"
            )
        }
        return true
    }

    /**
     * Leaves card-only only if the record carries the 256 flag; a null record or missing flag
     * returns untouched, and no gate check is made. Targets are shown again only when
     * restoreTargets is true and the record reports them hidden; otherwise the caller restores
     * them, as prepareRunningTaskSingleReverseOpen does.
     */
    @JvmStatic
    fun exitCardOnlyMode(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
        restoreTargets: Boolean,
    ) {
        val record = toRecentsAnimRecord ?: return
        if (!record.hasDetectedInteractionFlag(256)) return
        record.clearDetectedInteractionFlag(256)
        unlockRunningTaskAlphaForCardOnly(recentsView)
        if (restoreTargets && record.hasHideAllTargets) {
            record.showAllTargets(true, recentsView)
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "exitCardOnlyMode: restoreTargets=$restoreTargets")
        }
    }

    /**
     * True only when the gate is on, no panel overrides visibility, the record has the 256 flag
     * and a session exists that is either active per the gate or in handoff. A null record, null
     * session or active panel each yield false, so a flag left on the record after the session
     * ends does not count.
     */
    @JvmStatic
    fun isCardOnlyModeActive(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
    ): Boolean {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return false
        if (isPanelInteractionActive(recentsView)) return false
        return toRecentsAnimRecord?.hasDetectedInteractionFlag(256) == true &&
            TileCardFirstLaunchGate.session(recentsView)?.let { session ->
                TileCardFirstLaunchGate.isSessionActive(recentsView) || session.isHandoffActive()
            } == true
    }

    /**
     * 面板选中时禁止进入 CARDONLY。
     */
    @JvmStatic
    fun isPanelBlockingCardOnlyEntry(recentsView: RecentsView<*, *>?): Boolean =
        (recentsView as? OplusRecentsViewImpl<*, *>)?.oplusSwipeUpHandler?.isPanelSelectionActive
            ?: RecentsViewAnimUtil.isInSelected

    /**
     * 面板交互是否仍在覆盖卡片态的可见性。
     */
    @JvmStatic
    fun isPanelInteractionActive(recentsView: RecentsView<*, *>?): Boolean =
        (recentsView as? OplusRecentsViewImpl<*, *>)?.oplusSwipeUpHandler
            ?.isPanelOverridingCardOnlyVisibility()
            ?: RecentsViewAnimUtil.isInSelected

    /**
     * 卡片态下锁定 runningTask 的 stableAlpha（为 0 时取当前 contentAlpha）。
     */
    private fun lockRunningTaskAlphaForCardOnly(recentsView: OplusRecentsViewImpl<*, *>) {
        // Without a running OplusTaskViewImpl there is nothing to lock.
        val runningTask = recentsView.getRunningTaskView() as? OplusTaskViewImpl ?: return
        // Only a non-positive stableAlpha is replaced by mContentAlpha; a positive value such as
        // 0.6 is locked as is.
        if (runningTask.stableAlpha <= 0f) {
            runningTask.stableAlpha = recentsView.mContentAlpha
        }
        runningTask.lockStableAlpha = true
    }

    /**
     * Only clears the lock flag, so stableAlpha keeps its locked value; non-Oplus views or a
     * missing running task are ignored.
     */
    private fun unlockRunningTaskAlphaForCardOnly(recentsView: RecentsView<*, *>?) {
        val runningTask = (recentsView as? OplusRecentsViewImpl<*, *>)?.runningTaskView
            as? OplusTaskViewImpl ?: return
        runningTask.lockStableAlpha = false
    }

    /**
     * 卡片态下重新断言目标窗口隐藏，并锁定 runningTask 的 alpha。
     */
    @JvmStatic
    fun maintainCardOnlyMode(
        ctx: TileCardFirstGestureContext,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
    ) {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return
        if (isPanelInteractionActive(ctx.recentsView)) return
        val record = toRecentsAnimRecord ?: ctx.getSwipeUpHandlerRef().getToRecentsAnimRecord() ?: return
        // Returns before any change without the flag, so this only re-applies an existing
        // card-only state and never enters it.
        if (!record.hasDetectedInteractionFlag(256)) return
        val recentsView = ctx.recentsView as? OplusRecentsViewImpl<*, *> ?: return
        // Each step is guarded by the current state, so repeated calls only hide targets or show
        // the tile when something else undid them.
        if (!record.hasHideAllTargets) {
            record.hideAllTargets(true, recentsView)
        }
        if (recentsView.runningTaskTileHidden) {
            recentsView.setRunningTaskHidden(false)
        }
        lockRunningTaskAlphaForCardOnly(recentsView)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "maintainCardOnlyMode: re-assert hide targets, lockRunningTaskAlpha")
        }
    }

    /**
     * 面板消失后保持窗口显示、卡片隐藏，直到再次敲卡片。
     */
    @JvmStatic
    fun onPanelDismissedDeferCardFirst(ctx: TileCardFirstGestureContext) {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return
        // 结束目标为 RECENTS 时不做 defer，只清理状态
        if (ctx.isGestureEndTargetRecents()) {
            clearPanelExitDeferState(ctx)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onPanelDismissedDeferCardFirst: skip defer, endTarget=RECENTS")
            }
            return
        }
        // Without a session there is no suspend marker to convert, so nothing happens.
        val session = ctx.session ?: return
        // While the panel still overrides visibility the markers stay as they are, so a later call
        // can finish the conversion.
        if (isPanelInteractionActive(ctx.recentsView)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onPanelDismissedDeferCardFirst: panel still active, defer")
            }
            return
        }
        // Acts only when a panel suspension or exit window mode is already set, then turns the
        // suspension into panel-exit window mode.
        if (!session.isCardOnlySuspendedForPanel && !session.isPanelExitWindowModeActive) return
        session.clearCardOnlySuspendedForPanel()
        session.markPanelExitWindowMode()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "onPanelDismissedDeferCardFirst: keep window visible, cards hidden until card-first " +
                    "click, ${session.debugStateString()}"
            )
        }
    }

    /**
     * 单卡反向打开前退出卡片态：清除 CARDONLY flag、解锁 alpha、恢复目标窗口，并隐藏 runningTask。
     */
    @JvmStatic
    fun prepareRunningTaskSingleReverseOpen(
        ctx: TileCardFirstGestureContext,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
    ) {
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return
        val record = toRecentsAnimRecord ?: return
        val recentsView = ctx.recentsView as? OplusRecentsViewImpl<*, *> ?: return
        // Runs only when the session marks the card-first chain active; otherwise the record and
        // view are left untouched.
        if (!shouldTeardownCardOnlyForSingleReverseOpen(recentsView)) return
        // Captured before teardown only for the log line.
        val hadHideTargets = record.hasHideAllTargets
        val hadDetectedFlag = record.hasDetectedInteractionFlag(256)
        // restoreTargets is false because restoreTargetsAfterLeaveCardOnly below covers both the
        // hidden and not-hidden cases.
        exitCardOnlyMode(ctx.recentsView, record, restoreTargets = false)
        // Repeated unconditionally because exitCardOnlyMode returns before unlocking when the flag
        // is already gone.
        unlockRunningTaskAlphaForCardOnly(recentsView)
        restoreTargetsAfterLeaveCardOnly(record, recentsView)
        ctx.session?.clearCardFirstToRecentsChainActive()
        recentsView.setRunningTaskHidden(true)
        // Clears every detected interaction flag, not just 256, after the tile has been hidden.
        record.clearAllDetectedInteractionFlags()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "prepareRunningTaskSingleReverseOpen: hadCardOnlyFlag=$hadDetectedFlag " +
                    "hadHideAllTargets=$hadHideTargets " +
                    "handoff=${ctx.session?.isHandoffActive} " +
                    "lockStableAlpha=${(recentsView.runningTaskView as? OplusTaskViewImpl)?.lockStableAlpha} " +
                    "nowHasHideAllTargets=${record.hasHideAllTargets} ${ctx.session?.debugStateString()}"
            )
        }
    }

    /**
     * 退出 recents 前解除 runningTask 的 alpha 锁，使其随 contentAlpha 淡出。
     */
    @JvmStatic
    fun releaseRunningTaskAlphaForRecentsExit(recentsView: RecentsView<*, *>?) {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return
        val runningTask = (recentsView as? OplusRecentsViewImpl<*, *>)?.runningTaskView
            as? OplusTaskViewImpl ?: return
        // Unlocks only a currently locked tile, so the log line marks a real release.
        if (!runningTask.lockStableAlpha) return
        unlockRunningTaskAlphaForCardOnly(recentsView)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "releaseRunningTaskAlphaForRecentsExit: unlock runningTask for contentAlpha fade, " +
                    "${TileCardFirstLaunchGate.session(recentsView)?.debugStateString()}"
            )
        }
    }

    /**
     * Prefers the swipe handler's live record and falls back to the app transition manager's last
     * one; returns null if neither exists or the activity interface is missing.
     */
    private fun resolveToRecentsRecord(ctx: TileCardFirstGestureContext): ToRecentsAnimationRecord? =
        ctx.getSwipeUpHandlerRef().getToRecentsAnimRecord()
            ?: ctx.getSwipeUpHandlerRef().getActivityInterface()
                ?.getAppTransitionManager()?.lastToRecentsAnimRecord

    /**
     * session 已标记卡片链活跃时，单卡反向打开需要退出卡片态。
     */
    private fun shouldTeardownCardOnlyForSingleReverseOpen(recentsView: OplusRecentsViewImpl<*, *>): Boolean =
        TileCardFirstLaunchGate.session(recentsView)?.isCardFirstToRecentsChainActive == true

    /**
     * Shows all targets when they were hidden wholesale, otherwise asks the record to restore
     * per-target visibility.
     */
    private fun restoreTargetsAfterLeaveCardOnly(
        record: ToRecentsAnimationRecord,
        recentsView: OplusRecentsViewImpl<*, *>,
    ) {
        if (record.hasHideAllTargets) {
            record.showAllTargets(true, recentsView)
        } else {
            record.restoreTargetsVisibility(true, recentsView)
        }
    }

    /**
     * 委托 [onPanelDismissedDeferCardFirst]。
     */
    @JvmStatic
    fun resumeCardOnlyIfNeeded(ctx: TileCardFirstGestureContext) {
        onPanelDismissedDeferCardFirst(ctx)
    }

    /**
     * 卡片态下是否拦截隐藏 runningTask。
     */
    @JvmStatic
    fun shouldBlockHideRunningTaskForCardFirst(recentsView: RecentsView<*, *>?): Boolean {
        // Panel interaction takes precedence over card-only, so nothing is blocked while it
        // overrides visibility.
        if (isPanelInteractionActive(recentsView)) return false
        val view = recentsView as? OplusRecentsViewImpl<*, *> ?: return false
        val handler = view.oplusSwipeUpHandler
        // Same fallback order as resolveToRecentsRecord, but read from the view's own swipe
        // handler instead of the gesture context.
        val record = handler?.toRecentsAnimRecord ?: handler?.getActivityInterface()
            ?.getAppTransitionManager()?.lastToRecentsAnimRecord
        return isCardOnlyModeActive(recentsView, record)
    }

    /**
     * 卡片态下是否拦截显示目标窗口。
     */
    @JvmStatic
    fun shouldBlockShowTargetsForCardFirst(recentsView: RecentsView<*, *>?): Boolean {
        // The callee repeats this check, so showing targets and hiding the running task are
        // blocked under the same conditions.
        if (isPanelInteractionActive(recentsView)) return false
        return shouldBlockHideRunningTaskForCardFirst(recentsView)
    }

    /**
     * 面板打开时挂起卡片态：显示目标窗口，隐藏卡片。
     */
    @JvmStatic
    fun suspendCardOnlyForPanel(ctx: TileCardFirstGestureContext) {
        // Passes no record, so applyPanelShowWindowHideCards resolves one through
        // resolveToRecentsRecord.
        applyPanelShowWindowHideCards(ctx)
    }
}
