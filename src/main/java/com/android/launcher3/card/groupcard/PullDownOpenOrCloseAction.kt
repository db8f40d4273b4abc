/*
 * Function object that passes its Boolean argument to
 * groupCardView.openOrCloseStackOnPullingDownBlocking.
 */
package com.android.launcher3.card.groupcard

private class PullDownOpenOrCloseAction constructor(
    private val groupCardView: GroupCardView
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        groupCardView.openOrCloseStackOnPullingDownBlocking(p1)
    }
}
