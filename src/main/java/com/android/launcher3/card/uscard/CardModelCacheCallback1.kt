package com.android.launcher3.card.uscard

import com.oplus.card.manager.domain.model.CardModel

private class CardModelCacheCallback1(
    private val cardView: USCardView,
) : (CardModel, Boolean) -> Unit {
    /**
     * The success flag is forwarded as isFirstCacheEnable, so a failed cache attempt is passed on
     * as false.
     */
    override fun invoke(cardModel: CardModel, success: Boolean) {
        (cardView as? USCardView)?.enableCacheView(
            cardModel = cardModel,
            enableCache = success,
        )
    }
}

/** The cache callback a recommendation container gives CardManager.createCard for one child card. */
internal fun createCardModelCallback1(cardView: USCardView): (CardModel, Boolean) -> Unit =
    CardModelCacheCallback1(cardView)
