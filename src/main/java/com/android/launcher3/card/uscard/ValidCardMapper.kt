package com.android.launcher3.card.uscard

/**
 * Takes the card from the nested model chain of each view.
 */
private object ValidCardMapper : (USCardView) -> t4.a_2? {
    override fun invoke(usCardView: USCardView): t4.a_2? {
        return usCardView.cardModel.cardModel?.card
    }
}
