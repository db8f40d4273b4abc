/*
 * Extends IRecentsViewLayout with two grid hooks on a RecentsView: one takes dismissal state and a
 * rebalance start index, the other takes task, grid and grid-task Rects.
 */
package com.oplus.quickstep.layout.grid

import android.graphics.Rect
import com.android.quickstep.views.RecentsView
import com.oplus.quickstep.layout.IRecentsViewLayout

interface IOplusRecentsViewGridLayout : IRecentsViewLayout {

    fun updateGridProperties(recentsView: RecentsView<*, *>, isTaskDismissal: Boolean, startRebalanceAfter: Int)

    fun updateGridTaskSize(
        recentsView: RecentsView<*, *>,
        taskSize: Rect,
        gridSize: Rect,
        gridTaskSize: Rect
    )

}
