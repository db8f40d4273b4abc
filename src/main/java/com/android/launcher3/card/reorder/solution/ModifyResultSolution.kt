/*
 * Moves the drop target one cell away from its current performResult and runs the shared push
 * solver again at that spot. The direction vector picks the axis and which side is tried first. If
 * the push fails, the original performResult is written back, so the inspector's target is left as
 * it was.
 */
package com.android.launcher3.card.reorder.solution

import com.android.common.util.CallerLogger
import com.android.launcher3.card.reorder.CardConfiguration
import com.android.launcher3.card.reorder.ReorderLayoutInspector
import com.oplus.basecommon.log.LogUtils

class ModifyResultSolution(private val mPushSolution: PushMechanicSolution) : IReorderSolution {
    /**
     * Accepts a candidate start n on one axis when it lies inside the grid, differs from the drag
     * view's own cell on that axis, and leaves room for the span; x selects columns, otherwise
     * rows. Example: with countX 4 and span 2, the values 0 to 2 pass, except the drag view's
     * column.
     */
    private fun isValid(inspector: ReorderLayoutInspector, n: Int, x: Boolean): Boolean {
        val cellLayout = inspector.cellLayout
        val cellCount = if (x) cellLayout.countX else cellLayout.countY
        val idx = if (x) 0 else 1
        return (n >= 0 && n <= cellCount
                && n != inspector.dragViewLocation[idx]
                && n + inspector.span[idx] <= cellCount)
    }

    override fun find(inspector: ReorderLayoutInspector, solution: CardConfiguration): Boolean {
        val newResult = modify(inspector) ?: return false

        // Kept so that a failed push can put the previous target back.
        val resultX = inspector.performResult[0]
        val resultY = inspector.performResult[1]

        inspector.performResult.apply {
            set(0, newResult[0])
            set(1, newResult[1])
        }
        // Pushes at the shifted target and fills the solution in place.
        mPushSolution.find(inspector, solution)
        if (!solution.isSolution) {
            // recovery
            inspector.performResult.apply {
                set(0, resultX)
                set(1, resultY)
            }
        } else {
            // When a neighbor is known, it is told the solution's new destination.
            if (inspector.hasNeighbor) {
                inspector.neighbor.updateWillGoLocation(solution)
            }
        }

        return solution.isSolution
    }

    /**
     * Moves the perform result by one cell, first against the drag direction and otherwise the
     * other way, as long as the new location stays valid inside the cell layout.
     *
     * @param inspector component inspector
     * @return IntArray result location or null
     */
    private fun modify(inspector: ReorderLayoutInspector): IntArray? {
        // Works on a copy, so performResult stays untouched when no shift is possible.
        val newResult = intArrayOf(inspector.performResult[0], inspector.performResult[1])
        when {
            // Only the first matching case runs, so any nonzero x direction takes priority over y.
            // Moving left (negative x) first tries one column to the right; moving right first
            // tries one column to the left.
            inspector.directionVector[0] < 0 -> {
                if (isValid(inspector, newResult[0] + 1, true)) {
                    newResult[0] = newResult[0] + 1
                } else if (isValid(inspector, newResult[0] - 1, true)) {
                    newResult[0] = newResult[0] - 1
                } else {
                    return null
                }
            }

            inspector.directionVector[0] > 0 -> {
                if (isValid(inspector, newResult[0] - 1, true)) {
                    newResult[0] = newResult[0] - 1
                } else if (isValid(inspector, newResult[0] + 1, true)) {
                    newResult[0] = newResult[0] + 1
                } else {
                    return null
                }
            }

            // Positive y first tries one row up; the else case, which covers negative and zero y,
            // first tries one row down.
            inspector.directionVector[1] > 0 -> {
                if (isValid(inspector, newResult[1] - 1, false)) {
                    newResult[1] = newResult[1] - 1
                } else if (isValid(inspector, newResult[1] + 1, false)) {
                    newResult[1] = newResult[1] + 1
                } else {
                    return null
                }
            }

            else -> {
                if (isValid(inspector, newResult[1] + 1, false)) {
                    newResult[1] = newResult[1] + 1
                } else if (isValid(inspector, newResult[1] - 1, false)) {
                    newResult[1] = newResult[1] - 1
                } else {
                    return null
                }
            }
        }

        if (LogUtils.isLoggableDebug()) {
            CallerLogger.log(
                newResult.contentToString(), TAG, StringBuilder("modify(), dragResult=")
                    .append(inspector.dragResult.contentToString()).append(", newResult=")
            )
        }
        // Both axes are checked again, because only the moved axis went through isValid.
        if (newResult[0] < 0 || newResult[0] + inspector.span[0] > inspector.cellLayout.countX)
            return null
        if (newResult[1] < 0 || newResult[1] + inspector.span[1] > inspector.cellLayout.countY)
            return null
        return newResult
    }

    companion object {
        private const val TAG = "LCR_ModifyResultSolution"
    }
}
