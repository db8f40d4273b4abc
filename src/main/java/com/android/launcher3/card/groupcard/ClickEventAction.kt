/*
 * Adapts groupCardView.clickEvent to a function type that takes a nullable MotionEvent, passing
 * the event through unchanged.
 */
package com.android.launcher3.card.groupcard

import android.view.MotionEvent

private class ClickEventAction constructor(
    private val groupCardView: GroupCardView
) : Function1<MotionEvent?, Unit> {
    override fun invoke(p1: MotionEvent?) {
        groupCardView.clickEvent(p1)
    }
}
