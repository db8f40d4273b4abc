/*
 * Refreshes the card's screenshot and then records the card in the shared collection of cards
 * drawn as pictures while a drag runs.
 */
package com.android.launcher3.card

/**
 * Lambda functions
 */
internal object DrawPicOnDragStartLambda : Function1<LauncherCardView, Unit> {
    override fun invoke(it: LauncherCardView) {
        LauncherCardUtil.refreshLauncherCardScreenShot(it)
        LauncherCardUtil.mDrawPicCardsOnDragging.add(it)
    }
}
