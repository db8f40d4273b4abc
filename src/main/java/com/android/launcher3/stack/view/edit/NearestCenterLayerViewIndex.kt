/*
 * Adds the rounded progress to the center index, e.g. index 3 with progress 0.6 gives 4.
 */
package com.android.launcher3.stack.view.edit

import kotlin.math.roundToInt

internal class NearestCenterLayerViewIndex(private val proxy: StackEditView.Proxy) : () -> Int {
    override fun invoke(): Int = proxy.mCenterLayerViewIndex + proxy.mProgress.roundToInt()
}
