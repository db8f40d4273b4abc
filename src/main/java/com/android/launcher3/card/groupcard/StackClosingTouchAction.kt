/*
 * Function object that forwards each MotionEvent to
 * groupCardView.dispatchTouchEventOnStackClosing.
 */
package com.android.launcher3.card.groupcard

import android.view.MotionEvent

private class StackClosingTouchAction constructor(
    private val groupCardView: GroupCardView
) : Function1<MotionEvent, Unit> {
    override fun invoke(p1: MotionEvent) {
        groupCardView.dispatchTouchEventOnStackClosing(p1)
    }
}
