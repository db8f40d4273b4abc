/*
 * Writes each value it receives into the running task view's alignment scale on y.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.TaskView

internal class AlignScaleYSetter(private val runningTask: TaskView) : (Float) -> Unit {
    override fun invoke(v: Float) {
        runningTask.setAlignmentScaleY(v)
    }
}
