/*
 * Each invocation calls VibrationUtils.vibrate with the view's context and fixed arguments.
 */
package com.android.launcher3.stack.view.edit

import com.android.common.util.VibrationUtils

internal class VibrateOnFinish(private val view: StackEditView) : () -> Unit {
    override fun invoke() {
        VibrationUtils.vibrate(view.context, 68, 65L, true)
    }
}
