package com.android.launcher3.card.uscard

import com.oplus.card.manager.domain.model.CardModel

private class CardModelCacheCallback2(
    private val cardView: USCardView,
) : (CardModel, Boolean) -> Unit {
    /**
     * Same as the first callback: success becomes isFirstCacheEnable for this card view.
     */
    override fun invoke(cardModel: CardModel, success: Boolean) {
        (cardView as? USCardView)?.enableCacheView(
            cardModel = cardModel,
            enableCache = success,
        )
    }
}

/** The cache callback a recommendation container gives CardManager.createCard for one child card. */
internal fun createCardModelCallback2(cardView: USCardView): (CardModel, Boolean) -> Unit =
    CardModelCacheCallback2(cardView)
