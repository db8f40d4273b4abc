/*
 * Handles the spread display state of a card, mirroring CompactState. Non-LauncherCardView views
 * are ignored, and only ISuggestNoPaddingView cards are restyled. onEnter logs and then reapplies
 * the spread style through applyState, while onInit sets the first spread style.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.view.View
import com.android.launcher3.card.LauncherCardView
import com.oplus.basecommon.log.LogUtils

class SpreadState : ICardState {
    companion object {
        private const val TAG = "SpreadState"
    }

    override fun getStateType() = CardDisplayState.SPREAD

    /**
     * Entering delegates to applyState, so entering the state and reapplying it give the same
     * spread styling.
     */
    override fun onEnter(cardView: View) {
        if (cardView !is LauncherCardView) {
            return
        }
        LogUtils.d(TAG, "onEnter SPREAD")
        applyState(cardView)
    }

    /**
     * Exit only logs and reverts no styling.
     */
    override fun onExit(cardView: View) {
        if (cardView !is LauncherCardView) {
            return
        }
        LogUtils.d(TAG, "onExit SPREAD")
    }

    override fun applyState(cardView: View) {
        if (cardView !is LauncherCardView) {
            LogUtils.w(TAG, "applyState: cardView is not LauncherCardView")
            return
        }
        LogUtils.d(TAG, "${cardView.logCardInfo()}applyState SPREAD")
        applySpreadStyle(cardView)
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
    private fun applySpreadStyle(cardView: LauncherCardView) {
        if (cardView is ISuggestNoPaddingView) {
            cardView.convertToSpreadStyle()
        }
    }

    private fun initStyle(cardView: LauncherCardView) {
        if (cardView is ISuggestNoPaddingView) {
            cardView.initSpreadStyle()
        }
    }
}
