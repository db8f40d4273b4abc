/*
 * Each invocation calls the view's setFocusedOnCenterViewAccessibility and does nothing else.
 */
package com.android.launcher3.stack.view.edit

internal class FocusCenterOnFinishB(private val view: StackEditView) : () -> Unit {
    override fun invoke() = view.setFocusedOnCenterViewAccessibility()
}
