/*
 * Resolves a drag by chaining a shared push solver with a one-cell target shift and an overlap
 * refinement, guided by the neighbor state held on the inspector. The push runs first, and its
 * outcome is returned as is when the inspector reports extrusion. Otherwise an existing solution
 * is refined, the target is shifted when a neighbor is known, or neighbor views are collected and
 * the push is retried. Every stage mutates the inspector's neighbor, its performResult and the
 * solution in place, so the order of the calls matters.
 */
package com.android.launcher3.card.reorder.solution

import logging.DebugLogger
import com.android.common.config.PrefixLogger
import com.android.launcher3.card.reorder.CardConfiguration
import com.android.launcher3.card.reorder.ReorderLayoutInspector
import com.oplus.basecommon.log.LogUtils

class BlockSolution(private val mPushMechanicSolution: PushMechanicSolution) : IReorderSolution {
    /**
     * Both helpers wrap the push solver passed in here, so every stage pushes with that one
     * solver.
     */
    private val mModifyResultSolution = ModifyResultSolution(mPushMechanicSolution)
    private val mOverlappingSolution = OverlappingSolution(mPushMechanicSolution)

    override fun find(inspector: ReorderLayoutInspector, solution: CardConfiguration): Boolean {
        mPushMechanicSolution.find(inspector, solution)
        if (LogUtils.isLoggableDebug()) {
            DebugLogger.log(
                TAG, "find(), hasExtrusion="
                        + inspector.hasExtrusion
                        + ", hasNeighbor="
                        + inspector.hasNeighbor
                        + ", isSolution=",
                solution.isSolution
            )
        }
        // When there is extrusion, no refinement is tried and the first push result is final.
        if (inspector.hasExtrusion) {
            return solution.isSolution
        }

        if (solution.isSolution) {
            if (inspector.hasNeighbor) {
                inspector.neighbor.updateWillGoLocation(solution)
                mOverlappingSolution.find(inspector, solution)
            }
            return true
        }

        if (inspector.hasNeighbor) {
            mModifyResultSolution.find(inspector, solution)
            if (solution.isSolution) {
                mOverlappingSolution.find(inspector, solution)
            }
            return solution.isSolution
        }

        // With no neighbor known yet, candidate neighbor views are gathered first, and the method
        // gives up when there are none.
        inspector.neighbor.collectAllNeighborViews(solution)
        if (inspector.neighbor.getNeighborViews().isEmpty()) return false

        mPushMechanicSolution.find(inspector, solution)
        if (LogUtils.isLoggableDebug()) {
            PrefixLogger.log(
                "find(), blockSolution=", TAG,
                solution.isSolution
            )
        }
        if (!solution.isSolution) {
            mModifyResultSolution.find(inspector, solution)
        }

        if (solution.isSolution) {
            // A successful retry records on the inspector that a neighbor now exists.
            inspector.hasNeighbor = true
            inspector.neighbor.updateWillGoLocation(solution)
            mOverlappingSolution.find(inspector, solution)
        } else {
            // On failure the collected views are cleared and both perfect drag result coordinates
            // are set to -1, and only then are the neighbor views restored.
            solution.failed()
            val neighbor = inspector.neighbor
            neighbor.getNeighborViews().clear()
            neighbor.getPerfectDragResult().apply {
                set(0, -1)
                set(1, -1)
            }
        }
        if (!solution.isSolution) inspector.neighbor.restoreNeighborViews(solution)

        return solution.isSolution
    }

    companion object {
        private const val TAG = "LCR_BlockSolution"
    }
}
