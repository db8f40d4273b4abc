/*
 * Divides the running task's y scale by its alignment y scale, so a y scale of 0.9 over an
 * alignment scale of 0.6 gives 1.5.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.TaskView

internal class AlignScaleYRatioGetter(private val runningTask: TaskView) : () -> Float {
    override fun invoke(): Float {
        return runningTask.getScaleY() / runningTask.getAlignmentScaleY()
    }
}
