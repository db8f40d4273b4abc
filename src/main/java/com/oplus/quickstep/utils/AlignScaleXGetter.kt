/*
 * Reads the running task view's current alignment scale on x each time it is invoked.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.TaskView

internal class AlignScaleXGetter(private val runningTask: TaskView) : () -> Float {
    override fun invoke(): Float {
        return runningTask.getAlignmentScaleX()
    }
}
