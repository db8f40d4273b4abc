/*
 * Begins a horizontal scroll on a container. It installs a start aligner on the scroll-X view if
 * one exists, squeezes the container by the layout's phase-1 delete translation, then sets the
 * edit state to SCROLLING_X_PHASE1.
 */
package com.android.launcher3.stack.view.edit

internal class SetupScrollXStart(
        private val view: StackEditView, private val helper: StackEditView.TouchEventHelper
) : (StackEditContainerView) -> Unit {
    override fun invoke(it: StackEditContainerView) {
        view.mScrollXView?.withScrollXState(ScrollXAlignerStart(view))
        helper.onScrollingXSqueeze(it, view.mStackEditLayout.getDeleteItemViewPhase1TransX(it))
        view.mEditState = StackEditView.EditState.SCROLLING_X_PHASE1
    }
}
