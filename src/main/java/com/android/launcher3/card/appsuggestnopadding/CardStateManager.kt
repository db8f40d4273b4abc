/*
 * Holds one card view's display state as an ICardState object and drives that object's lifecycle.
 * setCardView has to come first. The first setState then goes through initState, which creates the
 * state and calls onInit. Each later setState with a new state calls onExit on the old object,
 * builds a new one and calls onEnter on it. Listeners receive the engine-level state once at init,
 * and after a change only when the engine state differs.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.view.View
import com.android.launcher3.card.LauncherCardView
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 卡片状态管理器
 * 负责管理卡片的状态转换
 */
class CardStateManager {

    private var currentState: ICardState? = null
    private var cardView: View? = null
    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop iterates,
     * without ConcurrentModificationException.
     */
    private val stateListeners = CopyOnWriteArrayList<(CardDisPlayStateForEngine) -> Unit>()

    fun addStateListener(listener: (CardDisPlayStateForEngine) -> Unit) {
        stateListeners.add(listener)
    }

    fun removeStateListener(listener: (CardDisPlayStateForEngine) -> Unit) {
        stateListeners.remove(listener)
    }

    private fun notifyStateChanged(oldState: CardDisplayState, newState: CardDisplayState) {
        val oldEngine = oldState.toEngineState()
        val newEngine = newState.toEngineState()
        // Example: COMPACT to COMPACT_NO_TITLE maps to COMPACT on both sides, so no listener is
        // called.
        if (newEngine == oldEngine) return
        stateListeners.forEach { it(newEngine) }
    }

    private fun logCardInfo(): String {
        // Log label: the card's own info, otherwise the view's hash code, otherwise "0" when no
        // view is set.
        return (cardView as? LauncherCardView)?.logCardInfo() ?: (cardView?.hashCode()?.toString() ?: "0")
    }

    fun setCardView(view: View) {
        this.cardView = view
    }

    /**
     * 切换状态。
     *
     * 状态切换时执行退出/进入流程。
     */
    fun setState(state: CardDisplayState) {
        if (currentState == null) {
            LogUtils.i(TAG, "${logCardInfo()} setState currentState null to init")
            // With no view set, initState only logs and leaves currentState null, so the next
            // setState tries to initialize again.
            initState(state)
            return
        }
        if ( currentState?.getStateType() == state) {
            LogUtils.i(TAG, "${logCardInfo()} setState not change state=$state")
            return
        }
        val oldState = currentState?.getStateType()
        LogUtils.i(TAG, "${logCardInfo()} setState change $oldState -> $state")
        // onExit and onEnter are skipped while no view is set, but currentState is still replaced.
        cardView?.let { currentState?.onExit(it) }
        
        currentState = createState(state)
        cardView?.let { currentState?.onEnter(it) }
        if (oldState != null) {
            notifyStateChanged(oldState, state)
        }
    }

    private fun createState(state: CardDisplayState): ICardState {
        return when (state) {
            CardDisplayState.SPREAD -> SpreadState()
            CardDisplayState.COMPACT -> CompactState()
            CardDisplayState.COMPACT_NO_TITLE -> CompactNoTitleState()
        }
    }

    fun getState(): CardDisplayState? {
        return currentState?.getStateType()
    }

    fun initState(state: CardDisplayState) {
        LogUtils.i(TAG, "${logCardInfo()} initState state=$state,cardView=$cardView")
        cardView?.let {
            currentState = createState(state)
            currentState?.onInit(it)
            stateListeners.forEach { listener -> listener(state.toEngineState()) }
        }?: run {
            LogUtils.i(TAG, "${logCardInfo()} initState state=$state,cardView null,check call order")
        }
    }


    companion object {
        private const val TAG = "CardStateManager"
    }
}
