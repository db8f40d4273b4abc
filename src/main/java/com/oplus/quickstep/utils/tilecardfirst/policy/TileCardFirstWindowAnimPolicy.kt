/*
 * Adjusts the recents window animation while a tile card-first launch is in play, and every method
 * first returns early or false when TileCardFirstLaunchGate reports the feature disabled.
 * animateToProgressRecents, during an active session handoff, keeps card-only mode through
 * TileCardFirstTargetVisibilityPolicy and then shows a task header.
 * prepareFinishToRecentsAnimation retargets the rect spring of the to-recents record onto its own
 * next-frame rect. The two predicates let callers skip applying TVS while a gesture-driven
 * break-open spring runs, and skip the window spring for new tasks in card-only mode or during an
 * active session or handoff outside stack layout.
 */
package com.oplus.quickstep.utils.tilecardfirst.policy

import com.android.quickstep.GestureState
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate

object TileCardFirstWindowAnimPolicy {

    private const val TAG = "TileCardFirstWindowAnim"

    @JvmStatic
    fun animateToProgressRecents(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimationRecord: ToRecentsAnimationRecord?,
    ) {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return
        // A recents view of another type, a missing session or an inactive handoff all end the
        // call silently.
        val impl = recentsView as? OplusRecentsViewImpl<*, *> ?: return
        val session = TileCardFirstLaunchGate.session(impl) ?: return
        if (!session.isHandoffActive()) return
        // Card-only mode is kept only when a swipe-up handler exists, but the header step below
        // runs either way.
        impl.oplusSwipeUpHandler?.let { handler ->
            TileCardFirstTargetVisibilityPolicy.maintainCardOnlyMode(
                ctx = TileCardFirstGestureContext.from(handler),
                toRecentsAnimRecord = toRecentsAnimationRecord,
            )
        }
        // Show the header of the anchored task view, or of the running task view when there is no anchor.
        val anchor = session.cardFirstFocusAnchorIndex
        // An anchor of -1 means none, so the running task view of the record is used instead.
        val taskView = if (anchor != -1) {
            impl.getTaskViewAt(anchor) as? OplusTaskViewImpl
        } else {
            toRecentsAnimationRecord?.runningTaskView as? OplusTaskViewImpl
        }
        // Without a task view of the expected type no header is shown and the call ends after
        // logging.
        if (taskView == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.w(TAG, "showRecentsInterruptTaskHeader: no taskView anchor=$anchor")
            }
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "showRecentsInterruptTaskHeader: tv=$taskView anchor=$anchor")
        }
        taskView.makeTaskHeaderShown()
    }

    @JvmStatic
    fun prepareFinishToRecentsAnimation(
        recentsView: RecentsView<*, *>?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
    ) {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return
        // Each missing stage, whether record, spring, next state or rect, ends the call without
        // changing the spring.
        toRecentsAnimRecord ?: return
        val spring = toRecentsAnimRecord.animatorSet.rectFSpringAnim ?: return
        val nextTarget = spring.copyNextAnimState()?.nextFrameRectF ?: return
        // An empty rect, one with no positive width or height, is never set as the end target.
        if (nextTarget.isEmpty) return
        spring.updateEndTargetRectF(nextTarget, -1f)
    }

    /**
     * BreakOpen 动画正忙且为手势拖拽驱动时，阻止调用 applyToTarget(TVS)。
     *
     * 只在 spring 为手势拖拽驱动（GestureToDrag）时才阻止。
     */
    fun isBreakOpenSpringBlockingTvsApply(breakOpenRecord: AnimationRecord): Boolean {
        return breakOpenRecord.isRectFSpringAnimRunning &&
            breakOpenRecord.animatorSet.isGestureToDrag
    }

    /**
     * TILE卡片优先连续启动新 task 时不使用 window spring；stack 模式下不 skip。
     */
    fun shouldSkipWindowSpringForNewTask(
        ctx: TileCardFirstGestureContext,
        target: GestureState.GestureEndTarget?,
    ): Boolean {
        // A disabled gate or the stack layout never skips the window spring.
        if (!TileCardFirstLaunchGate.enabled(ctx.recentsView)) return false
        if (CommonSettingsValueProxy.isStackLayout()) return false
        val recentsView = ctx.recentsView
        // The record from the swipe-up handler is preferred; otherwise the last record of the
        // activity's app transition manager is used, and both may be null.
        val toRecentsAnimationRecord = ctx.swipeUpHandlerRef.toRecentsAnimRecord
            ?: ctx.swipeUpHandlerRef.activityInterface?.appTransitionManager?.lastToRecentsAnimRecord
        if (
            TileCardFirstTargetVisibilityPolicy.isCardOnlyModeActive(
                recentsView = recentsView,
                toRecentsAnimRecord = toRecentsAnimationRecord,
            )
        ) return true
        // Outside card-only mode the spring is skipped when the session is active or its handoff
        // is active; a null session counts as no handoff.
        return TileCardFirstLaunchGate.isSessionActive(ctx.recentsView) ||
            ctx.session?.isHandoffActive == true
    }

}
