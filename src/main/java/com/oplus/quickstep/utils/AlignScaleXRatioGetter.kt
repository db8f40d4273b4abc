/*
 * Divides the running task's x scale by its alignment x scale, so an x scale of 1.2 over an
 * alignment scale of 0.8 gives 1.5.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.TaskView

internal class AlignScaleXRatioGetter(private val runningTask: TaskView) : () -> Float {
    override fun invoke(): Float {
        return runningTask.getScaleX() / runningTask.getAlignmentScaleX()
    }
}
