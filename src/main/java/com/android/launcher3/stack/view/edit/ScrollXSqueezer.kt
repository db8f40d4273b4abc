/*
 * Forwards the container view and the squeeze amount to the touch helper's onScrollingXSqueeze.
 */
package com.android.launcher3.stack.view.edit

internal class ScrollXSqueezer(
        private val helper: StackEditView.TouchEventHelper
) : (StackEditAnimationHelper, StackEditContainerView, Float) -> Unit {
    override fun invoke(
            anim: StackEditAnimationHelper, view: StackEditContainerView, squeeze: Float) {
        helper.onScrollingXSqueeze(view, squeeze)
    }
}
