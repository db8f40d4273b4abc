package com.android.launcher3.stack.view.edit

import kotlin.math.roundToInt

// Snaps an offset to the nearest whole multiple of the layer height.
internal class LayerHeightSnapper(
        private val view: StackEditView
) : (Float) -> Float {
    /**
     * Example: offset 260 with layer height 100 rounds to 3, giving 300.
     */
    override fun invoke(offset: Float): Float =
            (offset / view.mLayerHeight).roundToInt().toFloat() * view.mLayerHeight
}
