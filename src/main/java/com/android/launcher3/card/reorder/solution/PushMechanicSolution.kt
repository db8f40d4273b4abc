/*
 * Searches for a placement of the dragged item at performResult by pushing the intersecting items
 * aside, and shrinks the item's span step by step when the full span does not fit. find starts
 * findInRecursion at the inspector's span. At each level, rearrangementExists collects the views
 * that overlap the target rectangle and asks the cell layout to push them or move them to
 * temporary locations. The solution configuration is filled in place, and every call on one
 * instance reuses the same mOccupiedRect.
 */
package com.android.launcher3.card.reorder.solution

import android.graphics.Rect

import com.android.launcher3.OplusCellLayout
import com.android.launcher3.card.reorder.CardConfiguration
import com.android.launcher3.card.reorder.CardReorderInject
import com.android.launcher3.card.reorder.ReorderLayoutInspector
import com.android.launcher3.celllayout.ItemConfiguration
import com.android.launcher3.util.GridOccupancy
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

import java.util.ArrayList

class PushMechanicSolution : IReorderSolution {
    /**
     * Holds the target rectangle in cell units and is overwritten by each call to
     * rearrangementExists.
     */
    private val mOccupiedRect = Rect()

    @Suppress("LongParameterList")
    private fun findInRecursion(
        spanX: Int, spanY: Int, decX: Boolean,
        inspector: ReorderLayoutInspector,
        solution: CardConfiguration, resizeMode: Int
    ) {
        // On success, performResult is recorded as the cell, together with the span tried at this
        // level.
        if (rearrangementExists(inspector, spanX, spanY, solution)) {
            solution.success(inspector.performResult, intArrayOf(spanX, spanY))
            return
        }
        // resize modes: 1 shrinks the x span, 2 the y span, 3 both
        if (resizeMode == 1 && spanX > inspector.minSpan[0]
            && (inspector.minSpan[1] == spanY || decX)
        ) {
            // Mode 1 shrinks x only while y is already at its minimum, or on the first call where
            // decX is true. Example: span 4x2 with min 2x2 tries 4x2, then 3x2, then 2x2, and then
            // fails.
            findInRecursion(spanX - 1, spanY, false, inspector, solution, resizeMode)
        } else if (resizeMode == 2 && spanY > inspector.minSpan[1]) {
            // Mode 2 shrinks y by one row per level, down to minSpan[1].
            findInRecursion(spanX, spanY - 1, true, inspector, solution, resizeMode)
        } else if (resizeMode == 3) {
            // Mode 3 tries both branches; the later branch runs only if the earlier one found
            // no solution.
            var solvedByX = false
            // Example: span 3x3 with min 2x2 tries the spans 3x3, 2x3, 2x2, 3x2 and 2x2 in that
            // order, until one of them fits.
            if (spanX > inspector.minSpan[0]
                && (inspector.minSpan[1] == spanY || decX)
            ) {
                findInRecursion(spanX - 1, spanY, false, inspector, solution, resizeMode)
                solvedByX = solution.isSolution
            }
            if (!solvedByX && spanY > inspector.minSpan[1]) {
                findInRecursion(spanX, spanY - 1, true, inspector, solution, resizeMode)
            }
        } else {
            // Modes 1 and 2 end here once they can shrink no further, and any other mode value
            // fails after its first attempt.
            solution.failed()
        }
    }

    /**
     * An algorithm between the occupied and temporary states. The temporary states of items on
     * the layout grid collection will be changed based on whether solutions can be found or not.
     */
    private fun rearrangementExists(
        inspector: ReorderLayoutInspector,
        spanX: Int, spanY: Int,
        solution: ItemConfiguration
    ): Boolean {
        val pushAreaX = inspector.performResult[0]
        val pushAreaY = inspector.performResult[1]
        // A negative target cell fails at once, before any state is touched.
        if (pushAreaX < 0 || pushAreaY < 0) return false

        val layout = inspector.cellLayout
        val intersectingViews = (layout as OplusCellLayout).intersectingViews
        // The layout's shared list is cleared and refilled on every call.
        intersectingViews.clear()

        mOccupiedRect.set(pushAreaX, pushAreaY, pushAreaX + spanX, pushAreaY + spanY)
        // The dragged view's entry, when there is one, is moved to the target, so later placement
        // work sees it there.
        val dragViewSolution = solution.map[inspector.dragView]
        dragViewSolution?.apply {
            cellX = pushAreaX
            cellY = pushAreaY
            this.spanX = spanX
            this.spanY = spanY
        }

        val r1 = Rect()
        for ((view, cellAndSpan) in solution.map) {
            // The dragged view and every view in the batch drag list are skipped, so they are
            // never treated as items to push.
            if (view == inspector.dragView) continue
            if (inspector.batchDragViewList != null) {
                if (inspector.batchDragViewList!!.any { it.getOriginalView() == view }) continue
            }
            val r2X = cellAndSpan.cellX
            val r2Y = cellAndSpan.cellY
            val r2SpanX = cellAndSpan.spanX
            val r2SpanY = cellAndSpan.spanY
            // Rect's operator set fills r1 with the other item's cells as left, top, right and
            // bottom.
            r1[r2X, r2Y, r2X + r2SpanX] = r2Y + r2SpanY
            if (Rect.intersects(mOccupiedRect, r1)) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(
                        TAG, "rearrangementExists(), intersects,"
                                + CardReorderInject.getViewMsg(view) + ",mOccupiedRect=" + mOccupiedRect +
                                ", r1=" + r1
                    )
                }
                intersectingViews.add(view)
            }
        }

        // The direction vector is passed as a copy, so any change the cell layout makes to it
        // stays off the inspector's vector.
        val tmpDirectionVector = intArrayOf(
            inspector.directionVector[0],
            inspector.directionVector[1]
        )
        if (LogUtilsConfig.DEBUG_ICON_REORDER && LogUtils.isLoggableDebug()) {
            for (view in intersectingViews) {
                LogUtils.d(
                    TAG,
                    "rearrangementExists,intersectingViews: " + CardReorderInject.getViewMsg(view) +
                            ", solution=" + solution
                )
            }
            val dragView = inspector.dragView
            val tmpOccupied: GridOccupancy = inspector.cellLayout.mTmpOccupied
            val occupied: GridOccupancy = inspector.cellLayout.mOccupied
            LogUtils.d(
                TAG, "rearrangementExists,inspector.dragView = " + dragView + ",\n"
                        + "tmpDirectionVector: " + tmpDirectionVector
                        + " cellLayout mTmpOccupied:" + tmpOccupied
                        + " mOccupied:" + occupied
            )
        }

        // A snapshot is stored on the solution, because the layout's list is reused by later
        // calls.
        solution.intersectingViews = ArrayList(intersectingViews)

        // return true immediately without attempting to fill temp location
        if (inspector.cellLayout.attemptPushInDirection(
                intersectingViews, mOccupiedRect,
                tmpDirectionVector, inspector.dragView, solution
            )
        ) {
            return true
        }
        // try for a layout where everything gets added to the temporary location
        if (inspector.cellLayout.addViewsToTempLocation(
                intersectingViews, mOccupiedRect,
                tmpDirectionVector, inspector.dragView, solution
            )
        ) {
            return true
        }

        // As a last step each intersecting view is placed on its own, and the first one that
        // cannot be placed ends the attempt with false.
        for (v in intersectingViews) {
            if (!inspector.cellLayout.addViewToTempLocation(
                    v, mOccupiedRect,
                    tmpDirectionVector, solution
                )
            ) {
                return false
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "rearrangementExists,last intersectingViews: "
                            + CardReorderInject.getViewMsg(v) + ", solution=" + solution
                )
            }
        }

        return true
    }

    override fun find(inspector: ReorderLayoutInspector, solution: CardConfiguration): Boolean {
        inspector.initTmpOccupancy(false)
        // The search always starts from the inspector's full span, with decX true and the
        // inspector's resize mode.
        findInRecursion(
            inspector.span[0], inspector.span[1],
            true, inspector, solution, inspector.resizeMode
        )
        return solution.isSolution
    }

    companion object {
        private const val TAG = "LCR_PushMechanicSolution"
    }
}
