/*
 * Formats one entry that maps a task view id to its animation values into a single log line,
 * listing each property's start and target.
 */
package com.oplus.quickstep.utils

import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController.TaskViewAnimValues

val StackToTileBodyFormatter =
    { targetValues: Map.Entry<Int, TaskViewAnimValues> ->
        val (taskViewId, values) = targetValues
        StringBuilder("taskViewId=").apply {
            // For id 3 the result reads taskViewId=3: offset[start->target], scale[...],
            // alpha[...], dimAlpha[...], titleAlpha[...].
            append(taskViewId)
            append(": offset[")
            append(values.offsetStart)
            append("->")
            append(values.offsetTarget)
            append("], scale[")
            append(values.scaleStart)
            append("->")
            append(values.scaleTarget)
            append("], alpha[")
            append(values.alphaStart)
            append("->")
            append(values.alphaTarget)
            append("], dimAlpha[")
            append(values.dimAlphaStart)
            append("->")
            append(values.dimAlphaTarget)
            append("], titleAlpha[")
            append(values.titleAlphaStart)
            append("->")
            append(values.titleAlphaTarget)
            // Closes the last group; each earlier group is closed by the next label's leading
            // bracket.
            append("]")
        }.toString()
    }
