/*
 * Implements the compact, no-title display state for a card view. Each callback first checks that
 * the view is a LauncherCardView and returns otherwise; only applyState and onInit log that case.
 * onEnter styles the card through applyState, onExit only logs, and onInit sets the starting
 * style. The view changes happen only when the card also implements ISuggestNoPaddingView, through
 * convertToCompactNoTitle or initCompactNoTitleStyle, and are skipped without a log otherwise.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.view.View
import com.android.launcher3.card.LauncherCardView
import com.oplus.basecommon.log.LogUtils

/**
 * 紧凑态无标题状态实现类
 */
class CompactNoTitleState : ICardState {

    override fun getStateType(): CardDisplayState {
        return CardDisplayState.COMPACT_NO_TITLE
    }

    override fun onEnter(cardView: View) {
        if (cardView !is LauncherCardView) return
        LogUtils.d(TAG, "onEnter COMPACT_NO_TITLE")
        // Reuses applyState, so entering the state and applying it directly give the same style.
        applyState(cardView)
    }

    override fun onExit(cardView: View) {
        if (cardView !is LauncherCardView) return
        LogUtils.d(TAG, "onExit COMPACT_NO_TITLE")
    }

    override fun applyState(cardView: View) {
        if (cardView !is LauncherCardView) {
            LogUtils.w(TAG, "applyState: cardView is not LauncherCardView")
            return
        }
        LogUtils.d(TAG, "${cardView.logCardInfo()}applyState COMPACT_NO_TITLE")
        applyCompactStyle(cardView)
    }

    override fun onInit(cardView: View) {
        if (cardView !is LauncherCardView) {
            LogUtils.w(TAG, "onInit: cardView is not LauncherCardView")
            return
        }
        initStyle(cardView)
    }

    /**
     * 紧凑态无标题风格
     */
    private fun applyCompactStyle(cardView: LauncherCardView) {
        // 调用专门的View接口方法，强类型调用
        if (cardView is ISuggestNoPaddingView) {
            cardView.convertToCompactNoTitle()
        }
    }

    private fun initStyle(cardView: LauncherCardView) {
        if (cardView is ISuggestNoPaddingView) {
            // The init path calls a separate method from convertToCompactNoTitle, so the first
            // styling and later transitions go through different view methods.
            cardView.initCompactNoTitleStyle()
        }
    }

    companion object {
        private const val TAG = "CompactNoTitleState"
    }
}
