/*
 * Picks a reorder result for the current drag by trying strategies in a fixed order against one
 * inspector and returning the first configuration that succeeds. A fresh configuration is
 * initialised from the inspector, then a push is tried. Items that can grow into a big folder
 * inside a cell layout stop after that push. Otherwise a failed push is followed by a
 * re-initialised configuration and, unless only resizing, a one-cell target shift and then a
 * nearest-area placement.
 */
package com.android.launcher3.card.reorder.solution

import android.os.Debug

import com.android.launcher3.card.reorder.CardConfiguration
import com.android.launcher3.card.reorder.CardReorderInject
import com.android.launcher3.card.reorder.ReorderLayoutInspector
import com.oplus.basecommon.log.LogUtils

class ReorderSolutionDispatcher(private var mInspector: ReorderLayoutInspector) {
    private val mPushMechanicSolution = PushMechanicSolution()
    private val mNoShuffleSolution = NoShuffleSolution()
    private val mModifyResultSolution = ModifyResultSolution(mPushMechanicSolution)
    private val mBlockSolution = BlockSolution(mPushMechanicSolution)

    /**
     * Logs the inspector's drag result, drag result span and temporary occupancy with the
     * strategy's label and the last ten callers.
     */
    private fun logInSolution(reorderSolution: IReorderSolution, solution: CardConfiguration?) {
        if (LogUtils.isLoggableDebug()) {
            val mode = when (reorderSolution) {
                is PushMechanicSolution -> "Push"
                is NoShuffleSolution -> "NoShuffle"
                is BlockSolution -> "Block"
                is ModifyResultSolution -> "ModifyResult"
                else -> ""
            }
            LogUtils.d(
                TAG,
                "dispatch(), " + mode + " end, dragResult="
                        + mInspector.dragResult.contentToString()
                        + ", dragResultSpan=" + mInspector.dragResultSpan.contentToString()
                        + ",\n mTmpOccupied(" + mInspector.cellLayout.mTmpOccupied.hashCode() + ")="
                        + mInspector.cellLayout.mTmpOccupied
                        + " \nCaller=" + Debug.getCallers(10)
            )
        }
    }

    /**
     * Tries in turn the big folder solution, the push solution, the modify result solution and
     * the no shuffle solution.
     *
     * @return CardConfiguration, or null if none was found
     */
    fun dispatch(isOnlyResize: Boolean): CardConfiguration? {
        val solution = CardConfiguration()
        mInspector.initSolution(solution)
        // The big folder case returns after the push whatever its outcome, with no fallback to the
        // other strategies.
        if (CardReorderInject.canResizeFolderToBig(mInspector.dragView)
            && mInspector.isCellLayoutChild
        ) {
            // 1.1 Find big folder solution
            return if (mPushMechanicSolution.find(mInspector, solution)) {
                logInSolution(mPushMechanicSolution, null)
                solution
            } else {
                null
            }
        }

        // 1.2 Find highest priority push solution
        if (mPushMechanicSolution.find(mInspector, solution)) {
            logInSolution(mPushMechanicSolution, null)
            return solution
        }

        // The configuration is re-initialised from the inspector before the next strategy, because
        // the failed push has written into it.
        mInspector.initSolution(solution)
        if (!isOnlyResize) {
            // 1.3 Find modify result solution
            if (mModifyResultSolution.find(mInspector, solution)) {
                logInSolution(mModifyResultSolution, solution)
                return solution
            }
        }
        // 1.4 Final try if a shuffle solution has not yet been found
        return if (!isOnlyResize && mNoShuffleSolution.find(mInspector, solution)) {
            logInSolution(mNoShuffleSolution, null)
            solution
        } else {
            null
        }
    }

    companion object {
        private const val TAG = "LCR_ReorderSolutionDispatcher"
    }
}
