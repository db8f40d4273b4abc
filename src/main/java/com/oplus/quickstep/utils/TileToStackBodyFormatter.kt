package com.oplus.quickstep.utils

import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController.TaskViewAnimValues

val TileToStackBodyFormatter =
    { targetValues: Map.Entry<Int, TaskViewAnimValues> ->
        val (taskViewId, values) = targetValues
        StringBuilder("taskViewId=").apply {
            // For id 5 the output begins taskViewId=5: offset[start->target] and ends with
            // titleAlpha[start->target].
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
            // Closes the final group; the earlier groups are closed by each following label's
            // leading bracket.
            append("]")
        }.toString()
    }
