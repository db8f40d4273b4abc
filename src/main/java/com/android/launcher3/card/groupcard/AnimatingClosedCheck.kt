/*
 * Wraps groupCardView.isAnimatingClosed() as a function object that returns a Boolean.
 */
package com.android.launcher3.card.groupcard

private class AnimatingClosedCheck constructor(
    private val groupCardView: GroupCardView
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return groupCardView.isAnimatingClosed()
    }
}
