/*
 * Cleans up after the filling animation that runs when a view is deleted. It clears the view's
 * pending fill-animation reference, reports the deletion to the proxy, then removes the deleted
 * view from the accompanying item's draw-after and draw-before lists.
 */
package com.android.launcher3.stack.view.edit

import kotlin.jvm.internal.Ref

internal class FillingOnDeleteListener(
        private val view: StackEditView,
        private val deletingView: StackEditContainerView,
        private val accompanyItem: Ref.ObjectRef<StackEditView.StackItem?>) : StackEditAnimationSet.Listener {
    /**
     * A cancel runs the same cleanup, so state is reset either way.
     */
    override fun onAnimationCancel(set: StackEditAnimationSet, stackAnim: Int) {
        onAnimationEnd(set)
    }

    override fun onAnimationEnd(set: StackEditAnimationSet) {
        view.mFillingOnDeleteAnim = null
        view.mProxy.onViewDeleted(deletingView)
        // The item is read from the shared reference at end time, so it may be set after
        // construction.
        accompanyItem.element?.drawAfter?.remove(deletingView)
        accompanyItem.element?.drawBefore?.remove(deletingView)
    }
}
