/*
 * Interpolates a task view's alignment scale toward 1 and its alignment translation toward 0 as
 * the spring value goes from 0 to 1.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.TaskView

class AlignmentSpringUpdater(
    private val runningTask: TaskView,
    private val initialScaleX: Float,
    private val initialScaleY: Float,
    private val initialTranslationX: Float,
    private val initialTranslationY: Float
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        // For example, value 0.5 with initial scale 0.8 gives 0.8*0.5 + 0.5 = 0.9.
        runningTask.setAlignmentScaleX(initialScaleX * (1f - value) + 1f * value)
        runningTask.setAlignmentScaleY(initialScaleY * (1f - value) + 1f * value)
        runningTask.setAlignmentTranslationX(initialTranslationX * (1f - value))
        runningTask.setAlignmentTranslationY(initialTranslationY * (1f - value))
    }
}
