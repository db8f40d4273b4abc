/*
 * Places the item at the area the cell layout finds nearest to the drag pixel, with spans allowed
 * between minSpan and span, and marks the solution failed when no area is returned.
 */
package com.android.launcher3.card.reorder.solution

import com.android.launcher3.card.reorder.CardConfiguration
import com.android.launcher3.card.reorder.ReorderLayoutInspector

class NoShuffleSolution : IReorderSolution {
    override fun find(inspector: ReorderLayoutInspector, solution: CardConfiguration): Boolean {
        inspector.initSolution(solution)

        val xy = IntArray(2)
        val spanXy = IntArray(2)
        inspector.cellLayout.findNearestArea(
            inspector.pixel[0],
            inspector.pixel[1],
            inspector.minSpan[0],
            inspector.minSpan[1],
            inspector.span[0],
            inspector.span[1],
            true,
            xy,
            spanXy
        )
        // Any negative coordinate is treated as no fit.
        return if (xy[0] < 0 || xy[1] < 0) {
            solution.failed()
            false
        } else {
            solution.success(xy, spanXy)
            true
        }
    }
}
