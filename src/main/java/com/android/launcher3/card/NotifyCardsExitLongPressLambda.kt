/*
 * Ends long press on a card that will handle touch events. A GroupCardView with a shortcut list
 * exits long press and stops there; otherwise a TitleCardView is notified with false. Any other
 * card is left alone.
 */
package com.android.launcher3.card

import com.android.launcher3.card.groupcard.GroupCardView

/**
 * Lambda function for Notify Cards on Action Exit Long Press
 */
internal object NotifyCardsExitLongPressLambda : Function1<LauncherCardView, Unit> {
    override fun invoke(cardView: LauncherCardView) {
        if (cardView.isCardWillHandleTouchEvent) {
            if (cardView is GroupCardView) {
                val groupCard = cardView
                // A group card without a shortcut list falls through to the TitleCardView check.
                if (groupCard.systemShortCutList != null) {
                    groupCard.exitLongPress()
                    return
                }
            }
            if (cardView is TitleCardView) {
                cardView.notifyCardExitLongPress(false)
            }
        }
    }
}
