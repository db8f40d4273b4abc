/*
 * Runs card drag reordering for one OplusCellLayout. Each drag move calls perform(), which loads
 * the shared ReorderLayoutInspector with the position, spans, mode and dragged views. It then
 * either takes a layout from ReorderSolutionDispatcher through performRealReorder, or pushes items
 * aside through ExtrusionReorderSolution, and copies the inspector's result cell and span back to
 * the caller. Both solutions read and write the same inspector, whose dragResult is the single
 * source of the returned cell. After the drag, onDrop or onRevert settle extruded items,
 * commitViewResizeState finalizes placement and ends the inspector's cycle, and reorderInCompact
 * fills gaps in compact arrangement.
 */
package com.android.launcher3.card.reorder

import com.android.launcher3.card.reorder.CardCellsMeasurer.vacantCellsCount
import android.os.Debug
import android.view.View

import com.android.launcher.Launcher
import com.android.launcher.batchdrag.BatchDragObject
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.card.reorder.solution.ReorderSolutionDispatcher
import com.android.launcher3.celllayout.ItemConfiguration
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

class CardDragReorder(private var mLauncher: Launcher, private var mCellLayout: OplusCellLayout) {
    /**
     * Per-drag state shared with both solutions. It is declared first because property
     * initializers run in order, and the two solutions below receive it in their constructors.
     */
    val inspector: ReorderLayoutInspector = ReorderLayoutInspector(mLauncher, mCellLayout)

    private val mExtrusionSolution: ExtrusionReorderSolution = ExtrusionReorderSolution(inspector)
    private val mReorderSolutionDispatcher: ReorderSolutionDispatcher = ReorderSolutionDispatcher(inspector)

    /**
     * Copies only indices 0 and 1 of the inspector's dragResult and dragResultSpan into the
     * caller's arrays, so both arrays need at least two slots.
     */
    private fun applyResult(resultCell: IntArray, resultSpan: IntArray) {
        resultCell[0] = inspector.dragResult[0]
        resultCell[1] = inspector.dragResult[1]

        resultSpan[0] = inspector.dragResultSpan[0]
        resultSpan[1] = inspector.dragResultSpan[1]

        if (LogUtils.isLoggableDebug()) {
            val resultStr = resultCell.contentToString()
            val resultSpanStr = resultSpan.contentToString()
            LogUtils.d("Card", TAG, "perform(), END, result=$resultStr, resultSpan=$resultSpanStr")
        }
    }

    /**
     * Makes the current temp placement final. It marks dragView's cells as occupied, commits the
     * temp placement, clears the dirty flag, switches back to real coordinates, drops the last
     * resize span and relays out children. Only then does it tell the inspector that the perform
     * cycle is done.
     */
    fun commitViewResizeState(dragView: View?) {
        if (LogUtils.isLoggableInfo()) {
            val cellHash = mCellLayout?.hashCode()
            val caller = Debug.getCallers(7)
            LogUtils.toFile(TAG, "commitViewResizeState cellLayout($cellHash), caller:$caller", true)
        }
        mCellLayout?.apply {
            markCellsForView(dragView, true, true)
            commitTempPlacement(null)
            setItemPlacementDirty(false)
            useTempCoords = false
            setLastResizeToCellSpan(null)
            shortcutsAndWidgets.requestLayout()
        }

        inspector.onPerformDone()
    }

    /**
     * Returns null when the extrusion solution has run no animation. Otherwise it returns 1 when
     * the computed flag is true and 0 when it is false; the log reports revert as the negation of
     * that flag.
     */
    fun handleExtrusionList(
        screenId: Int,
        type: Int,
        itemInfo: ItemInfo? = null,
        isDropOnFolder: Boolean, dropToLayoutScreenId: Int
    ): Int? {
        if (!mExtrusionSolution.hadAnimation()) {
            return null
        }
        // These values come from CardReorderInject state recorded earlier in the drag, so they
        // describe the last drag rather than anything passed in here.
        val dragFromAssistant = CardReorderInject.lastDragFromAssistant
        val dragToAssistant = CardReorderInject.lastDragToAssistant
        val cardFromScreenId = CardReorderInject.cardFromScreenId
        val reorderScreenId = inspector.reorderScreenId
        // Type 2 with an item has its own two cases. One is a non-folder drop of a container -104
        // item with both screen ids -1 onto the reorder screen. The other is a container -100 item
        // dropped on the reorder screen, not into the assistant, coming from the assistant or
        // another screen. In the other branch, the result is true only when screenId is not -1,
        // equals reorderScreenId, and differs from cardFromScreenId. For example, cardFromScreenId
        // -1 and screenId 5 on reorder screen 5 gives 1, while cardFromScreenId 5 with screenId 5
        // gives 0.
        val revertExtrusionItem = if (type == 2 && itemInfo != null) {
                !isDropOnFolder && itemInfo.container == -104 && screenId == -1 && cardFromScreenId == -1 && reorderScreenId == dropToLayoutScreenId ||
                    !dragToAssistant && screenId != -1 && (dragFromAssistant || cardFromScreenId == -1 || cardFromScreenId != screenId) && reorderScreenId == screenId && itemInfo.container == -100
        } else {
            (cardFromScreenId == -1 || cardFromScreenId != screenId) &&
                (cardFromScreenId != -1 || screenId != -1) &&
                (cardFromScreenId == -1 || screenId != -1) &&
                (screenId == -1 || reorderScreenId == screenId)
        }

        if (LogUtils.isLoggableDebug()) {
            var container: Int? = null
            if (itemInfo != null) {
                container = itemInfo.container
            }
            LogUtils.d("Card", TAG, "handleExtrusionList, type=$type, isDropOnFolder=$isDropOnFolder," +
                " cardFromScreenId: $cardFromScreenId, reorderScreenId=$reorderScreenId," +
                " dropToLayoutScreenId=$dropToLayoutScreenId, handleExtrusionScreenId: $screenId," +
                " container: $container, dragFromAssistant: $dragFromAssistant, dragToAssistant: $dragToAssistant," +
                " Revert?=${!revertExtrusionItem}")
        }
        return if (revertExtrusionItem) 1 else 0
    }

    fun hasExtrusionItems(): Boolean {
        return mExtrusionSolution.hasExtrusionItems()
    }

    fun hasExtrusionItemsOrInAnimationItems(): Boolean {
        return mExtrusionSolution.hasExtrusionItemsOrInAnimationItems()
    }

    fun isInExtrusionList(view: View?): Boolean {
        return mExtrusionSolution.isExtrusionContains(view)
    }

    /**
     * The clip is updated before the extruded items are dropped into this layout.
     */
    fun onDrop() {
        CardReorderInject.updateClip(mCellLayout, true)
        mExtrusionSolution.dropExtrusionItems(mCellLayout)
    }

    fun onRevert() {
        mExtrusionSolution.revertExtrusionItems(mCellLayout)
    }

    /**
     * The dispatcher is consulted only when the extrusion solution reports that items can be
     * added. Otherwise the pass runs as if no solution exists, and the null is still handed to
     * applySolutionToResult.
     */
    fun performRealReorder(isOnlyResize: Boolean) {
        val finalSolution: CardConfiguration? = if (mExtrusionSolution.canAddExtrusionItems()) {
            mReorderSolutionDispatcher.dispatch(isOnlyResize)
        } else {
            null
        }
        LogUtils.d(TAG, "performRealReorder finalSolution: $finalSolution")

        var foundSolution: Boolean = finalSolution != null
        // Temp coordinates are switched on before the result is applied. The block at the end
        // decides whether they stay on.
        mCellLayout.useTempCoords = true
        inspector.applySolutionToResult(finalSolution)
        val mode = inspector.dragMode
        if (finalSolution != null) {
            inspector.onFoundSolution(finalSolution)
            when (mode) {
                // Only modes 1, 2, 3 and 8 move views: the solution goes into the temp state,
                // intersecting views are extruded, and the items are animated, with mode 2 passed
                // as a flag. Other modes only update the inspector.
                1, 2, 3, 8 -> {
                    mCellLayout.copySolutionToTempState(finalSolution, inspector.dragView)
                    mExtrusionSolution.performExtrusion(finalSolution, mCellLayout.getIntersectingViews(), inspector.isCommit)

                    mCellLayout.setItemPlacementDirty(true)
                    CardReorderInject.animateItemsToSolution(mCellLayout, finalSolution, inspector.dragView, mode == 2)

                    // dragResult is rewritten, and the drag controller is told an auto reorder
                    // finished, only when the solution's cell differs from the current result.
                    if (inspector.dragResult[0] != finalSolution.cellX || inspector.dragResult[1] != finalSolution.cellY) {
                        inspector.dragResult[0] = finalSolution.cellX
                        inspector.dragResult[1] = finalSolution.cellY
                        inspector.launcher?.dragController?.apply {
                            updateHasFinishAutoReorder(true)
                        }
                    }

                    // A committing pass in modes 2 and 3 writes the temp placement through at
                    // once, so the layout is no longer dirty.
                    if (inspector.isCommit && (mode == 2 || mode == 3)) {
                        mCellLayout.commitTempPlacement(inspector.dragView)
                        mCellLayout.setItemPlacementDirty(false)
                    }
                }
            }
        } else {
            foundSolution = false
        }
        // Temp coordinates stay on only when a solution was found and the pass did not commit in
        // mode 2 or 3. A committed placement and a failed search both return to real coordinates.
        if (!inspector.isCommit || mode != 2 && mode != 3) {
            if (!foundSolution) {
                mCellLayout.useTempCoords = false
            }
        } else {
            mCellLayout.useTempCoords = false

        }
        mCellLayout.shortcutsAndWidgets.requestLayout()
    }

    /**
     * Does nothing unless compact arrangement is active and no layout switch is being applied.
     */
    fun reorderInCompact(revert: Boolean) {
        if (!LayoutUtilsManager.isCompactArrangement() || LayoutSettingsHelper.isInApplySwitchLayout()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Card", TAG, "Skipping reorderInCompact() due to conditions not met")
            }
            return
        }
        // While extruded items or their animations are still pending, the gap fill is posted to
        // the main thread after DELAY_FILL_UP_EMPTY_CELL ms. Otherwise it runs immediately.
        val needDelayApplyAndCommit: Boolean = hasExtrusionItemsOrInAnimationItems()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Card", TAG, "reorderInCompact(), cellLayoutIndex=${inspector.getIndex()}, revert=$revert, needDelayApplyAndCommit=$needDelayApplyAndCommit")
        }
        if (needDelayApplyAndCommit) {
            // Let the running extrusion animations finish before filling up the empty cells
            Executors.MAIN_EXECUTOR.postDelayed(Runnable {
                // Even if items are still pending after the delay, the fill goes ahead and only a
                // warning is logged.
                if (hasExtrusionItemsOrInAnimationItems()) {
                    LogUtils.w("Card", TAG, "after delay reorderInCompact hasExtrusionItems cellLayoutIndex=${inspector.getIndex()}")
                }
                mCellLayout?.apply {
                    // A layout with no parent is skipped, so a detached layout is never refilled.
                    if (getParent() != null) {
                        val placementCard = findFirstEmptyCell(false)
                        fillUpEmptyCell(placementCard, null, true, false)
                    }
                }
            }, DELAY_FILL_UP_EMPTY_CELL)
        } else {
            mCellLayout?.apply {
                if (getParent() != null) {
                    val placementCard = findFirstEmptyCell(false)
                    fillUpEmptyCell(placementCard, null, true, false)
                }
            }
        }
    }

    /**
     * Drops every view that is in the extrusion list from the solution's map. Matches are
     * collected first and removed after the walk, so the map is not changed while its entry
     * iterator is in use.
     */
    fun updateToExcludeExtrusionListView(locateSolution: ItemConfiguration) {
        val itemList = mutableListOf<View>()
        val interator = locateSolution.map.entries.iterator()
        while (interator.hasNext()) {
            val entry = interator.next()
            val key = entry.key
            val value = entry.value
            if (isInExtrusionList(key)) {
                itemList.add(key)
            }
        }
        itemList.forEach {
            locateSolution.map.remove(it)
        }
    }

    private companion object {
        private const val TAG = "LCR_CardDragReorder"
        /**
         * In milliseconds; this is how long the delayed fill waits for extrusion animations.
         */
        private const val DELAY_FILL_UP_EMPTY_CELL: Long = 700
    }

    /**
     * Returns null for non-widget drags. Otherwise it returns resultCell filled from the
     * inspector, which may hold negative values when no cell was found.
     */
    fun perform(
        dragWidget: Boolean, pixelX: Int, pixelY: Int,
        minSpanX: Int, minSpanY: Int, spanX: Int, spanY: Int, dragView: View?,
        resultCell: IntArray, resultSpan: IntArray, mode: Int, isOnlyResize: Boolean
    ): IntArray? {
        if (!dragWidget) return null
        // When the drag is outside the workspace and the card info's source is 2, resultCell
        // becomes [-1, -1] and resultSpan is left untouched.
        if (!CardReorderInject.isDragInLauncher(mLauncher.workspace) &&
            (mLauncher.dragEventHandler.getDragCardInfo()?.source == 2)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "perform(), not drag in Launcher, return.")
            }
            resultCell[0] = -1
            resultCell[1] = -1
            return resultCell
        }
        var cellLayoutChild: Boolean = false
        val dragObject = mLauncher.dragController.dragObject
        // Only a BatchDragObject supplies a list of dragged views; for any other drag object the
        // inspector gets null.
        val batchDragView = if (dragObject is BatchDragObject) {
            dragObject.batchDragViewList
        } else {
            null
        }

        inspector.onPerformStart(pixelX, pixelY,
            minSpanX, minSpanY, spanX, spanY,
            dragView, resultCell,
            mode, batchDragView)

        cellLayoutChild = CardReorderInject.isCellLayoutChild(dragView, mCellLayout)
        inspector.isCellLayoutChild = cellLayoutChild
        // Direction is computed only after onPerformStart and the child flag are set for this
        // move.
        inspector.calculateDirection()
        if (LogUtils.isLoggableDebug()) {
            val area = spanX * spanY
            val vacantCount = mCellLayout.mOccupied.vacantCellsCount()
            val tmpVacantCount = mCellLayout.mTmpOccupied.vacantCellsCount()
            val hasLastChildRemoved = mCellLayout.hasLastChildRemoved()
            val hasNeighbor = inspector.hasNeighbor
            val direction = inspector.directionVector.contentToString()
            val index = inspector.getIndex()
            val screenId = mCellLayout.screenId
            val resizeMode = inspector.resizeMode
            val resultCellStr = resultCell.contentToString()
            val resultSpanStr = resultSpan.contentToString()
            val occuCode = mCellLayout.mOccupied.hashCode()
            val mOccuString = mCellLayout.mOccupied
            val mTmpOccuCode = mCellLayout.mTmpOccupied.hashCode()
            val mTmpOccuString = mCellLayout.mTmpOccupied
            LogUtils.d("Card", TAG, "perform(), START, " +
                "mode=$mode, area=$area, vacantCount=$vacantCount, TmpVacantCount=$tmpVacantCount, " +
                "hasLastChildRemoved=$hasLastChildRemoved, isChild=$cellLayoutChild, hasNeighbor=$hasNeighbor, " +
                "direction=$direction, mCellLayout: index=$index, screenId=$screenId, " +
                "resizeMode=$resizeMode, resultCell=$resultCellStr,resultSpan=$resultSpanStr ,\n mOccupied($occuCode)=$mOccuString,\n " +
                "mTmpOccupied($mTmpOccuCode)=$mTmpOccuString")
        }
        val vacantCount = mCellLayout.mOccupied.vacantCellsCount()
        // A real reorder is tried when the free cell count covers the dragged span's area, or when
        // the dragged view already belongs to this layout. For example, a 4x2 card needs 8 free
        // cells, so with 6 free cells a card from another layout skips straight to extrusion.
        if (vacantCount >= spanX * spanY || cellLayoutChild) {
            performRealReorder(isOnlyResize)
            // A non-negative dragResult means a cell was found, and perform returns without trying
            // extrusion.
            if (inspector.dragResult[0] >= 0 && inspector.dragResult[1] >= 0) {
                applyResult(resultCell, resultSpan)
                return resultCell
            }
            // During a global drag in compact arrangement, a child with no cell is treated like a
            // foreign item, so extrusion gets a chance.
            if (mLauncher.dragController.isGlobalDragging && LayoutUtilsManager.isCompactArrangement()) {
                cellLayoutChild = false
            }
        }

        // Extrusion is attempted for views that do not belong to this layout, including children
        // reclassified just above.
        if (!cellLayoutChild) {
            mExtrusionSolution.attemptExtrusion(mCellLayout)
        }
        applyResult(resultCell, resultSpan)
        return resultCell
    }
}
