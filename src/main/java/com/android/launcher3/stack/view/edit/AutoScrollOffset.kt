/*
 * Ignores the incoming offset and returns the proxy's total offset plus the auto scroller's
 * current speed.
 */
package com.android.launcher3.stack.view.edit

internal class AutoScrollOffset(
        private val view: StackEditView, private val scroller: StackEditView.SpringAutoScroller) : (Float) -> Float {
    override fun invoke(offset: Float) = view.mProxy.totalOffset + scroller.mSpeed
}
