/*
 * Each invocation calls the touch helper's resetLayout.
 */
package com.android.launcher3.stack.view.edit

internal class ResetLayoutAction(private val helper: StackEditView.TouchEventHelper) : () -> Unit {
    override fun invoke() = helper.resetLayout()
}
