package com.android.launcher3.card

import com.oplus.card.manager.domain.model.CardModel

/**
 * Callback that takes a card model update and does nothing with it.
 */
internal object EmptyCardModelCallback : (CardModel, Boolean) -> Unit {

    // Card model updates are ignored here.
    override fun invoke(cardModel: CardModel, changedWithUnused: Boolean) {
    }


}
