/*
 * When the translation animation ends or is cancelled, recomputes the proxy's total offset with
 * flags false and true. It then requests a redraw through postInvalidate, which may be called from
 * any thread.
 */
package com.android.launcher3.stack.view.edit

internal class TranslationEndListener(private val view: StackEditView) : StackEditAnimationSet.Listener {
    override fun onAnimationEnd(set: StackEditAnimationSet) {
        view.mProxy.onUpdateTotalOffset(false, true)
        view.postInvalidate()
    }

    override fun onAnimationCancel(set: StackEditAnimationSet, stackAnim: Int) =
            onAnimationEnd(set)
}
