/*
 * Aligns the stack once for a scroll-X state. If the state is not yet aligned and not in phase 1,
 * it recomputes the proxy's total offset, passing whether the layout state is STACK. It then lays
 * out the children with a BOUNCE spring and marks the state aligned.
 */
package com.android.launcher3.stack.view.edit

import com.airbnb.lottie.LottieAnimationView

internal class ScrollXAligner(
        private val view: StackEditView
) : (StackEditAnimationHelper, StackEditContainerView, LottieAnimationView, StackEditContainerView.ScrollXState) -> Unit {
    override fun invoke(
            anim: StackEditAnimationHelper, containerView: StackEditContainerView,
            scrollXView: LottieAnimationView, scrollXState: StackEditContainerView.ScrollXState) {
        if (!scrollXState.aligned && !scrollXState.isAtPhase1) {
            view.mProxy.onUpdateTotalOffset(false, view.mLayoutState === StackEditView.LayoutState.STACK)
            view.onLayoutChildren(StackEditAnimationHelper.StackSpringType.BOUNCE)
            // Setting the flag keeps later calls on this state from repeating the relayout.
            scrollXState.aligned = true
        }
    }
}
