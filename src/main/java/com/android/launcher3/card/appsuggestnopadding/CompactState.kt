/*
 * Handles the compact display state of a card. Every entry point ignores views that are not
 * LauncherCardView, and only cards that also implement ISuggestNoPaddingView get restyled. onEnter
 * logs and then reapplies the compact style through applyState, while onInit sets the first
 * compact style.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.view.View
import com.android.launcher3.card.LauncherCardView
import com.oplus.basecommon.log.LogUtils

class CompactState : ICardState {
    companion object {
        private const val TAG = "CompactState"
    }

    override fun getStateType() = CardDisplayState.COMPACT

    /**
     * Entering delegates to applyState, so entering the state and reapplying it give the same
     * compact styling.
     */
    override fun onEnter(cardView: View) {
        if (cardView !is LauncherCardView) {
            return
        }
        LogUtils.d(TAG, "onEnter COMPACT")
        applyState(cardView)
    }

    /**
     * Exit only logs and reverts no styling.
     */
    override fun onExit(cardView: View) {
        if (cardView !is LauncherCardView) {
            return
        }
        LogUtils.d(TAG, "onExit COMPACT")
    }

    override fun applyState(cardView: View) {
        if (cardView !is LauncherCardView) {
            LogUtils.w(TAG, "applyState: cardView is not LauncherCardView")
            return
        }
        LogUtils.d(TAG, "${cardView.logCardInfo()}applyState COMPACT")
        applyCompactStyle(cardView)
    }

    /**
     * Unlike applyState, this calls the init variant, not the convert one.
     */
    override fun onInit(cardView: View) {
        if (cardView !is LauncherCardView) {
            LogUtils.w(TAG, "onInit: cardView is not LauncherCardView")
            return
        }
        initStyle(cardView)
    }

    /**
     * A LauncherCardView that is not an ISuggestNoPaddingView is left unchanged, with nothing
     * logged.
     */
    private fun applyCompactStyle(cardView: LauncherCardView) {
        if (cardView is ISuggestNoPaddingView) {
            cardView.convertToCompactStyle()
        }
    }

    private fun initStyle(cardView: LauncherCardView) {
        if (cardView is ISuggestNoPaddingView) {
            cardView.initCompactStyle()
        }
    }
}
