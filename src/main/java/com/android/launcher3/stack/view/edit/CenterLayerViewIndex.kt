/*
 * Truncates the absolute total offset divided by layer height into an index, e.g. offset -250 with
 * height 100 gives 2.
 */
package com.android.launcher3.stack.view.edit

import kotlin.math.abs

internal class CenterLayerViewIndex(
        private val proxy: StackEditView.Proxy, private val view: StackEditView) : () -> Int {
    override fun invoke(): Int = (abs(proxy.mTotalOffset) / view.mLayerHeight).toInt()
}
