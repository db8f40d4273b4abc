/*
 * Runs the extrusion step of card reordering on one cell layout: when the dragged card needs more
 * cells than are free, an ExtrusionItemBuilder picks items to extrude, and this class animates
 * that move and then commits or undoes it. attemptExtrusion must run first to fill the builder.
 * performExtrusion then starts the animation and applies the compact arrangement.
 * dropExtrusionItems or revertExtrusionItems ends the cycle, and both empty the animation list and
 * the builder. The inspector supplies the layout, launcher, drag view and drag result arrays that
 * each step reads or writes.
 */
package com.android.launcher3.card.reorder

import com.android.launcher3.card.reorder.CardCellsMeasurer.vacantCellsCount
import android.os.Debug
import android.view.View
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.oplus.basecommon.log.LogUtils
import java.util.Arrays

/**
 * attemptExtrusion writes back to the inspector's dragResult, dragResultSpan and hasExtrusion, so
 * every step here shares that one state.
 */
class ExtrusionReorderSolution(private var mInspector: ReorderLayoutInspector) {
    /**
     * Set by attemptExtrusion when the drag mode is 4, or by setPreformFromAcceptDrop.
     * performExtrusion uses it once, calling CardReorderInject.onAcceptDrop, and then resets it to
     * false.
     */
    private var isPreformFromAcceptDrop = false
    private val mExtrusionItemBuilder = ExtrusionItemBuilder()
    /**
     * Filled only by addExtrusionAnimationView and cleared only by dropExtrusionItems and
     * revertExtrusionItems. hadAnimation reports whether it is non-empty.
     */
    private val mExtrusionAnimationList = ArrayList<ExtrusionAnimation>()

    /**
     * add extrusionView for animation, if one item is extruded, animate add all extruded item's view to cellLayout.
     * for perform animation current, should release other extrusionViews.
     */
    private fun addExtrusionAnimationView() {
        // With no items there is nothing to animate, so the clip update below is skipped as well.
        if (mExtrusionItemBuilder.extrusionItems.isEmpty()) return
        // The items are copied so that later changes to the builder do not alter the list passed
        // to the animation or compared by isSame.
        val list = ArrayList(mExtrusionItemBuilder.extrusionItems)

        CardReorderInject.updateClip(mInspector.cellLayout, false)

        // If an animation already exists for the same item list, it is kept, so repeated calls
        // during one drag do not start duplicates.
        for (it in mExtrusionAnimationList) {
            if (it.isSame(list)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "addExtrusionAnimationView(), listSize=${mExtrusionAnimationList.size}, it=$it, hasAdded"
                    )
                }
                return
            }
        }
        // Only the first animation in the list is ended before the new one starts. The ended
        // animation stays in the list until drop or revert clears it.
        mExtrusionAnimationList.firstOrNull()?.endExtrusion()

        val extrusionAnimation = ExtrusionAnimation(mInspector.launcher, mInspector.cellLayout, list)
        mExtrusionAnimationList.add(extrusionAnimation)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "addExtrusionAnimationView(), " +
                        "extrusionSize=" + mExtrusionAnimationList.size + ", extrusionItemSize=" + list.size,
            )
        }
        extrusionAnimation.startExtrusion()
    }

    /**
     * try to build the extrusion items for the drag area, resets the drag result when that fails.
     */
    fun attemptExtrusion(cellLayout: OplusCellLayout) {
        // mOccupied is the layout's occupancy grid, and vacantCellsCount counts its free cells.
        val vacantCells = mInspector.cellLayout.mOccupied
        val vacantCellsCount: Int = vacantCells.vacantCellsCount()

        // Enough items are extruded to cover the shortfall of free cells, with a minimum of one. A
        // drag area of 4 with 1 vacant cell gives 3, while 5 vacant cells give 1.
        val extrusionCount = if (vacantCellsCount < mInspector.getDragArea()) {
            mInspector.getDragArea() - vacantCellsCount
        } else {
            1
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "attemptExtrusion(), start" +
                        ", cellLayoutIndex=" + mInspector.getIndex() +
                        ", vacantCellsCount=$vacantCellsCount" +
                        ", dragArea=" + mInspector.getDragArea() + ", extrusionCount=$extrusionCount" +
                        ", mode=" + mInspector.dragMode + ", cellLayout:" + cellLayout
            )
        }

        // build fills the builder's extrusionItems from the inspector's state, and its boolean
        // result decides success.
        val extrusionResult = mExtrusionItemBuilder.build(mInspector, extrusionCount)
        if (extrusionResult) {
            // This is recorded so that performExtrusion can carry out the accept-drop step later.
            isPreformFromAcceptDrop = mInspector.dragMode == 4
            mInspector.hasExtrusion = true
        } else {
            // On failure, both axes of the drag result and span are set to -1, which marks that
            // there is no target cell.
            mInspector.dragResult[0] = -1
            mInspector.dragResult[1] = -1
            mInspector.dragResultSpan[0] = -1
            mInspector.dragResultSpan[1] = -1
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "attemptExtrusion(), finally" +
                        ", cellLayoutIndex=" +
                        mInspector.getIndex() + ", result=" + Arrays.toString(mInspector.dragResult) +
                        ", resultSpan=" + Arrays.toString(mInspector.dragResultSpan) +
                        ", extrusionCount=$extrusionCount" +
                        ", success=$extrusionResult" + ", mode=" + mInspector.dragMode
            )
        }
    }

    /**
     * check whether the pending extrusion items can still be extruded, marks them as not extrudable otherwise.
     */
    fun canAddExtrusionItems(): Boolean {
        val builder = mExtrusionItemBuilder
        // When no reorder is being attempted, or there is nothing to extrude, nothing blocks
        // adding items.
        if (!builder.isAttemptReorder || builder.extrusionItems.isEmpty()) {
            return true
        }

        val launcher = mInspector.launcher
        val oplusWorkspace: OplusWorkspace = launcher.workspace
        // The builder is asked whether its items can still be extruded on the workspace. A
        // negative answer is stored on the builder as canExtrusion = false and then returned.
        val canExtrusion = builder.attemptExtrusion(oplusWorkspace, mInspector.cellLayout)
        if (!canExtrusion) {
            mExtrusionItemBuilder.canExtrusion = false
            return false
        }
        return true
    }

    /**
     * drop extrusion items.
     */
    fun dropExtrusionItems(cellLayout: OplusCellLayout) {
        // Without a running animation there is nothing to drop, and the builder is left untouched.
        if (!hadAnimation()) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "onDrop(), extrusionViewSize=${mExtrusionAnimationList.size}, cellLayoutIndex=${mInspector.getIndex()}" +
                        ", cellLayout:$cellLayout, caller:${Debug.getCallers(15)}"
            )
        }
        // Each animation moves its items to the following page. The list and the builder are then
        // emptied so the next drag starts fresh.
        for (extrusion in mExtrusionAnimationList) {
            extrusion.addToAfterPage()
        }

        mExtrusionAnimationList.clear()
        mExtrusionItemBuilder.clear()
    }

    /**
     * check exist animation.
     * @return true if there is active animation.
     */
    fun hadAnimation(): Boolean {
        return mExtrusionAnimationList.isNotEmpty()
    }

    /**
     * check exist extrusion item list.
     */
    fun hasExtrusionItems(): Boolean {
        return mExtrusionItemBuilder.extrusionItems.isNotEmpty()
    }

    fun hasExtrusionItemsOrInAnimationItems(): Boolean {
        return mExtrusionItemBuilder.hasExtrusionItemsOrInAnimationItems()
    }

    /**
     * check extrusionAnimation contains child view which may in animation.
     */
    fun isExtrusionContains(view: View?): Boolean {
        return mExtrusionItemBuilder.hasExtrusionItemsContains(view)
    }

    /**
     * return if this drag action is in accept drag.
     */
    fun isPreformFromAcceptDrop(): Boolean {
        return this.isPreformFromAcceptDrop
    }

    /**
     * perform extrusion and add animation.
     */
    fun performExtrusion(solution: CardConfiguration, intersectingViews: ArrayList<View>, isCommit: Boolean) {
        // Once isAttemptReorder is cleared, canAddExtrusionItems returns true at once, because the
        // extrusion is now being carried out.
        if (mExtrusionItemBuilder.isAttemptReorder) {
            mExtrusionItemBuilder.isAttemptReorder = false
        }

        // The extrusion animation starts before the compact arrangement moves the other items, and
        // it uses the items that attemptExtrusion built.
        addExtrusionAnimationView()
        // The cast requires the inspector's layout to be an OplusCellLayout; any other layout type
        // throws ClassCastException.
        CardCompactArrangement.apply(
            mInspector.cellLayout as OplusCellLayout,
            solution,
            intersectingViews,
            mInspector.dragView,
            mInspector.dragResult,
            mInspector.dragResultSpan,
            isCommit
        )

        // This runs at most once per mode-4 attemptExtrusion, because the flag is reset right
        // afterwards.
        if (isPreformFromAcceptDrop) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onFoundSolution(), cellLayoutIndex=${mInspector.getIndex()}, on accept drop.")
            }
            val launcher = mInspector.launcher
            val workspace = launcher.workspace
            CardReorderInject.onAcceptDrop(workspace)
            isPreformFromAcceptDrop = false
        }
    }

    /**
     * revert added extrusion items and executed reorder animation.
     * @param cellLayout base on which cellLayout to revert reorder animation and
     * shifted icon & folder
     */
    fun revertExtrusionItems(cellLayout: OplusCellLayout) {
        if (!hadAnimation()) {
            // If there are items but no animation, only a warning is logged; nothing is reverted
            // or cleared.
            if (mExtrusionItemBuilder.hasExtrusionItemsOrInAnimationItems()) {
                LogUtils.w(
                    TAG,
                    "revertExtrusionItems(),but no extrusion animation, cellLayoutIndex=${mInspector.getIndex()}"
                )
            }
            return
        }

        if (LogUtils.isLoggableDebug()) {
            val cell = cellLayout as CellLayout
            LogUtils.d(
                TAG, "revertExtrusionItems(), extrusionViewSize=${mExtrusionAnimationList.size}," +
                        "cellLayoutIndex=${mInspector.getIndex()}, isItemPlacementDirty=${cell.isItemPlacementDirty}" +
                        ", isItemCompactReordered=${cellLayout.isItemCompactReordered}, cellLayout:$cellLayout"
            )
        }
        val cell = cellLayout as CellLayout
        // Shifted items are reverted when placement is not dirty or the layout was compact
        // reordered. In every other case the shift is left in place.
        if (!cell.isItemPlacementDirty || cellLayout.isItemCompactReordered) {
            CardCompactArrangement.revertShift(cellLayout)
        }

        // Every animation is reverted, and then the list and the builder are cleared, in the same
        // way as dropExtrusionItems.
        for (extrusion in mExtrusionAnimationList) {
            extrusion.revertExtrusion()
        }
        mExtrusionAnimationList.clear()
        mExtrusionItemBuilder.clear()
    }

    /**
     * set is this solution came from accept drag.
     */
    fun setPreformFromAcceptDrop(isPreformFromAcceptDrop: Boolean) {
        this.isPreformFromAcceptDrop = isPreformFromAcceptDrop
    }

    companion object {
        private const val TAG = "LCR_ExtrusionReorderSolution"
    }
}
