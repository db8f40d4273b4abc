/*
 * Maps a USCardView to its inner model's card, or null when that model is missing.
 */
package com.android.launcher3.card.uscard

private object ValidCardMapper : (USCardView) -> t4.SdkCard? {
    override fun invoke(usCardView: USCardView): t4.SdkCard? {
        return usCardView.cardModel.cardModel?.card
    }
}
