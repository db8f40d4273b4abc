/*
 * Width-change callback that raises the new width to an optional minimum, then sets the title's
 * max width to that width minus the trigger's left and right text margins.
 */
package com.oplus.quickstep.rapidreaction

import android.widget.TextView

import java.util.function.Supplier

import kotlin.math.max

class MultiTriggerAnimControllerNormalWidthListenerRunner(
    private val widthLimitMin: Supplier<Float>?,
    private val controller: MultiTriggerAnimController,
    private val titleTv: TextView,
) : (Int) -> Unit {
    override fun invoke(newWidth: Int) {
        var newWidth = newWidth
        widthLimitMin?.get()?.let {
            newWidth = max(it.toInt(), newWidth)
        }
        // For example, width 300 with minimum 320 and margins of 16 each gives 288.
        val mtvMaxWidth =
            (newWidth - controller.mTriggerParams.mTVMarginLeft - controller.mTriggerParams.mTVMarginRight).toInt()
        if (titleTv.maxWidth != mtvMaxWidth) {
            titleTv.maxWidth = mtvMaxWidth
        }
    }
}
