/*
 * Starts the proxy's filling animation for a view being deleted. It uses the supplied animation
 * set and always passes the DELETE_FILL spring type.
 */
package com.android.launcher3.stack.view.edit

internal class PlayDeleteFillAnim(
        private val view: StackEditView
) : (StackEditContainerView, StackEditAnimationSet) -> Unit {
    override fun invoke(
            deletingView: StackEditContainerView,
            anim: StackEditAnimationSet) {
        view.mProxy.playFillingAnimOnDeleting(deletingView, anim,
                StackEditAnimationHelper.StackSpringType.DELETE_FILL)
    }
}
