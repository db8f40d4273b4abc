/*
 * Ignores the input and maps a position to its negative layer offset, e.g. position 2 with height
 * 100 gives -200.
 */
package com.android.launcher3.stack.view.edit

internal class ScrollPositionOffset(
        private val position: Int, private val view: StackEditView) : (Float) -> Float {
    override fun invoke(offset: Float) = (-position * view.mLayerHeight).toFloat()

}
