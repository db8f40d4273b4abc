/*
 * When the neighbor reports an overlap, retries the push on a deep copy of the current solution,
 * so a failed attempt leaves the original untouched. A successful copy replaces the solution.
 * Otherwise, if the neighbor holds a perfect drag result, that cell becomes the performResult, the
 * dragResult and the solution's cell. The method returns true in every case, so callers judge
 * success by the solution's own state.
 */
package com.android.launcher3.card.reorder.solution

import logging.DebugLogger

import com.android.launcher3.card.reorder.CardConfiguration
import com.android.launcher3.card.reorder.ReorderLayoutInspector
import com.oplus.basecommon.log.LogUtils

class OverlappingSolution(private val mPushMechanicSolution: PushMechanicSolution) : IReorderSolution {
    override fun find(inspector: ReorderLayoutInspector, solution: CardConfiguration): Boolean {
        if (inspector.neighbor.isOverlapping()) {
            val overlappingSolution = CardConfiguration()
            overlappingSolution.deepCopyFrom(solution)

            mPushMechanicSolution.find(inspector, overlappingSolution)
            val hasPerfectDragResult = inspector.neighbor.hasPerfectDragResult()

            if (LogUtils.isLoggableDebug()) {
                DebugLogger.log(
                    TAG, "find(), isOverlapping, overlappingSolution="
                            + overlappingSolution.print()
                            + "\n solution=" + solution.print()
                            + ", hasPerfectDragResult=", hasPerfectDragResult
                )
            }
            // The copy is taken back in full, so the spans and per-view placements from the retry
            // are kept.
            if (overlappingSolution.isSolution) {
                solution.deepCopyFrom(overlappingSolution)
            } else if (hasPerfectDragResult) {
                val perfectDragResult = inspector.neighbor.getPerfectDragResult()
                // Reset result to the perfect drag result
                inspector.performResult[0] = perfectDragResult[0]
                inspector.performResult[1] = perfectDragResult[1]
                inspector.dragResult[0] = perfectDragResult[0]
                inspector.dragResult[1] = perfectDragResult[1]
                // Only the cell is moved here; the solution's spans and all its other state stay
                // as they were.
                solution.cellX = perfectDragResult[0]
                solution.cellY = perfectDragResult[1]
            }
        }
        return true
    }

    companion object {
        private const val TAG = "LCR_OverlappingSolution"
    }
}
