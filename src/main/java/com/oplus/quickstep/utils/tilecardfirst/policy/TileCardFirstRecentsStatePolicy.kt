/*
 * Answers one question for the state machine: skip its recents-view scale when the card-first gate
 * is on and either the card animation phase is running or an active session's spring scale
 * animator is.
 */
package com.oplus.quickstep.utils.tilecardfirst.policy

import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate

/**
 * TileCard-first：与状态机驱动的 RecentsView 缩放相关的策略。
 */
object TileCardFirstRecentsStatePolicy {

    /**
     * 是否应跳过状态机驱动的 RecentsView 缩放动画。
     */
    @JvmStatic
    fun shouldBlockStateMachineRecentsScale(recentsView: RecentsView<*, *>?): Boolean {
        if (!TileCardFirstLaunchGate.enabled(recentsView)) return false
        if (TileCardFirstLaunchGate.isCardAnimPhase(recentsView)) return true
        if (!TileCardFirstLaunchGate.isSessionActive(recentsView)) return false
        // Views of any other type cannot expose the spring controller, so they never block.
        val impl = recentsView as? OplusRecentsViewImpl<*, *> ?: return false
        return impl.getRecentInterruptSpringCtrl().recentsViewScaleAnimator.isRunning
    }
}
