/*
 * Extends CellLayout with page helpers for drag and reorder: it tracks the drag cell and span,
 * runs a one-shot post-layout listener, and animates a 0 to 255 background alpha kept in
 * bgRenderParam. Grid helpers scan the occupancy in row-major order, index y * countX + x, to find
 * empty cells and to pack items toward the start. A reorder works on the temporary occupancy and
 * temporary cell coordinates: hasLocateSolutionFor builds an ItemConfiguration,
 * copySolutionToTempState writes it into the temporary cells, and commitTempPlacement then makes
 * it real, while revertTempStateCompletely drops it. updateItemLocationsInDatabase writes the
 * resulting cells to the model.
 */
package com.android.launcher3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.android.launcher.layout.LastChildHelper
import com.android.launcher3.card.reorder.CardDragReorder
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.celllayout.ItemConfiguration
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.CellAndSpan
import com.android.launcher3.util.GridOccupancy

/**
 * The launcher's own cell layout: card reorder, batch drops, compact filling and the page
 * background on top of CellLayout.
 */
open class OplusCellLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CellLayout(context, attrs, defStyle) {

    /** Parameters of the page background drawn behind the cells. */
    class BgRenderParam {
        /**
         * Holds 0 to 255, as animateBackgroundAlpha writes it.
         */
        @JvmField
        var alpha: Int = 0
    }

    /**
     * One instance for the page, changed in place on every animation frame.
     */
    @JvmField
    val bgRenderParam = BgRenderParam()
    private var onLayoutFinishListener: (() -> Unit)? = null

    /** Runs the listener once, after the next layout of this page. */
    fun setOnLayoutFinishListener(listener: () -> Unit) {
        // Replaces any listener that has not run yet, so only the latest one runs.
        onLayoutFinishListener = listener
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Super runs first, so the listener sees the children already laid out.
        super.onLayout(changed, l, t, r, b)
        onLayoutFinishListener?.let {
            // Cleared before the call, so a listener that sets a new listener or triggers layout
            // does not run itself again; a new listener waits for the next layout.
            onLayoutFinishListener = null
            it()
        }
    }

    /** The span {spanX, spanY} the last resize of a card on this page went to, or null. */
    private var mLastResizeToCellSpan: IntArray? = null

    fun getLastResizeToCellSpan(): IntArray? = mLastResizeToCellSpan

    fun setLastResizeToCellSpan(span: IntArray?) {
        // Stores the caller's array itself, so later writes to it change what
        // getLastResizeToCellSpan returns.
        mLastResizeToCellSpan = span
    }
    /**
     * Kept so that a new alpha animation, or cancelBackgroundAnimation, can stop the running one.
     */
    private var mBackgroundAnimator: ValueAnimator? = null

    /** Reorders the cards of this page while a card is dragged over it. */
    val cardDragReorder: CardDragReorder by lazy(LazyThreadSafetyMode.NONE) {
        // Built on first access without locking, so that first access should happen on one thread;
        // the cast throws ClassCastException if the context's launcher is not
        // com.android.launcher.Launcher.
        CardDragReorder(Launcher.getLauncher(context) as com.android.launcher.Launcher, this)
    }


    /** Whether the temporary cells of the children are the ones laid out (Java: CellLayout.setUseTempCoords). */
    @set:JvmName("setUseTempCoordsProperty") var useTempCoords: Boolean = false
        set(value) {
            // Only children present now receive the value; a child added later keeps its own
            // setting until the property is set again.
            field = value
            // Children whose layout params are not CellLayoutLayoutParams are skipped.
            for (i in 0 until mShortcutsAndWidgets.childCount) {
                (mShortcutsAndWidgets.getChildAt(i).layoutParams as? CellLayoutLayoutParams)
                    ?.setUseTmpCoords(value)
            }
        }

    /** Whether the last reorder compacted the items. */
    var isItemCompactReordered: Boolean = false

    /** Cell of the view being dragged over this page (-1, -1 when none). */
    private val mDragCell = intArrayOf(-1, -1)
    /**
     * Defaults to 1x1 until setDragCell gives a span.
     */
    private val mDragViewCellSpan = intArrayOf(1, 1)


    /**
     * Returns the live array, so a caller that writes into it changes this page's drag cell.
     */
    fun getDragCell(): IntArray = mDragCell

    fun getDragViewCellSpan(): IntArray = mDragViewCellSpan

    fun setDragCell(cellX: Int, cellY: Int, spanX: Int, spanY: Int) {
        // No bounds check, so -1 can mark that nothing is being dragged over the page.
        mDragCell[0] = cellX
        mDragCell[1] = cellY
        mDragViewCellSpan[0] = spanX
        mDragViewCellSpan[1] = spanY
    }

    // ------------------------------------------------------------ background

    fun cancelBackgroundAnimation() {
        mBackgroundAnimator?.cancel()
        mBackgroundAnimator = null
    }

    /** Animates the background alpha (0..1 of full alpha) to the end value. */
    fun animateBackgroundAlpha(endValue: Float, response: Float, bounce: Float) {
        // Cancels first so two animators never write the alpha together; the new one starts from
        // the current alpha.
        cancelBackgroundAnimation()
        // The end value is clamped, then truncated: 0.5 gives 127 (from 127.5), and 1.4 clamps to
        // 255.
        val end = (endValue.coerceIn(0f, 1f) * 255).toInt()
        mBackgroundAnimator = ValueAnimator.ofInt(bgRenderParam.alpha, end).apply {
            // Response is taken as seconds: 0.35 gives 350 ms, and a negative value gives 0.
            duration = (response * 1000).toLong().coerceAtLeast(0L)
            addUpdateListener {
                // Every frame stores the alpha and invalidates so the page redraws with it.
                bgRenderParam.alpha = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    // ------------------------------------------------------------ grid

    fun setGridSize(x: Int, y: Int, requestLayout: Boolean) {
        setGridSize(x, y)
        if (requestLayout) requestLayout()
    }

    /** Sets the grid and a fixed size of the page, the cells sharing it evenly. */
    fun setGridCellSize(countX: Int, countY: Int, width: Int, height: Int) {
        setGridSize(countX, countY)
        setFixedSize(width, height)
        // Guards the divisions below; with a zero count the size is still set but the cell size
        // stays as it was.
        if (countX > 0 && countY > 0) {
            // Border space sits only between cells, so with width 1000, padding 20 on each side,
            // countX 4 and border 10, each cell is (1000 - 40 - 30) / 4 = 232 after truncating
            // 232.5.
            setCellDimensions(
                (width - paddingLeft - paddingRight - (countX - 1) * mBorderSpace.x) / countX,
                (height - paddingTop - paddingBottom - (countY - 1) * mBorderSpace.y) / countY
            )
        }
    }

    /** The empty 1x1 cells (x, y), in row-major order. */
    fun getEmptyCells(): ArrayList<android.graphics.Point> {
        val cells = ArrayList<android.graphics.Point>()
        for (y in 0 until countY) {
            for (x in 0 until countX) {
                // The occupancy is indexed x first, then y.
                if (!mOccupied.cells[x][y]) cells.add(android.graphics.Point(x, y))
            }
        }
        return cells
    }

    fun existsEmptyCell(): Boolean = findFirstEmptyCell(false) != null

    /** The first empty cell at or after (x, y) in the occupancy (before it when reverse). */
    fun findFirstEmptyCellWithStart(x: Int, y: Int, occupied: GridOccupancy?, reverse: Boolean): IntArray {
        // A null occupancy means the page's real one.
        val grid = occupied ?: mOccupied
        val total = countX * countY
        // Linear index: with countX 4, (1, 2) is 9, and 9 % 4 = 1, 9 / 4 = 2 give the cell back;
        // an x past the row end spills into the next row.
        var index = y * countX + x
        while (index in 0 until total) {
            val cx = index % countX
            val cy = index / countX
            if (!grid.cells[cx][cy]) return intArrayOf(cx, cy)
            // Reverse scans down to index 0, forward up to countX * countY - 1.
            index += if (reverse) -1 else 1
        }
        // {-1, -1} means no free cell in the scan direction.
        return intArrayOf(-1, -1)
    }

    /** Moves the cell to the next (or previous) position in row-major order. */
    fun updateCellToNextPos(cell: IntArray, reverse: Boolean, wrap: Boolean) {
        // Without wrap, x may end at -1 or countX and the row stays the same; callers must check
        // the result.
        if (reverse) {
            cell[0]--
            if (cell[0] < 0 && wrap) {
                cell[0] = countX - 1
                cell[1]--
            }
        } else {
            cell[0]++
            if (cell[0] >= countX && wrap) {
                cell[0] = 0
                cell[1]++
            }
        }
    }

    /** Whether every item of the page comes before the target cell. */
    fun isTargetCellBehindAllIcons(targetCell: IntArray, reorderOneStep: Boolean, dragInfo: ItemInfo?): Boolean {
        // Compares linear indexes: any other child at or after the target makes it false, and an
        // empty page gives true.
        val target = targetCell[1] * countX + targetCell[0]
        for (i in 0 until mShortcutsAndWidgets.childCount) {
            val child = mShortcutsAndWidgets.getChildAt(i)
            // The dragged item is matched by identity with the view tag and does not count.
            if (child.tag === dragInfo) continue
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            if (lp.cellY * countX + lp.cellX >= target) return false
        }
        return true
    }

    /** Finds consecutive empty cells for the given number of items, from the cell on. */
    fun findConsecutiveEmptyCells(
        cell: IntArray, count: Int, outCells: MutableList<CellAndSpan>,
        draggedInfos: List<ItemInfo>?, forward: Boolean
    ): List<ItemInfo> {
        val extra = ArrayList<ItemInfo>()
        // Negative start coordinates are clamped to 0; forward scans by ascending index, otherwise
        // by descending.
        var start = findFirstEmptyCellWithStart(cell[0].coerceAtLeast(0), cell[1].coerceAtLeast(0), mOccupied, !forward)
        var found = 0
        // Cells found need not touch: occupied cells are skipped, and each free cell found is
        // added as 1x1 to outCells, which is appended to and not cleared.
        while (found < count && start[0] >= 0) {
            outCells.add(CellAndSpan(start[0], start[1], 1, 1))
            found++
            val next = intArrayOf(start[0], start[1])
            updateCellToNextPos(next, !forward, true)
            // Stops when the next position leaves the grid, such as after the last cell going
            // forward.
            if (next[1] !in 0 until countY) break
            // The real occupancy is never marked here, so the same scan would find the same cells
            // again.
            start = findFirstEmptyCellWithStart(next[0], next[1], mOccupied, !forward)
        }
        // Returns the dragged infos that got no cell: with 3 infos and 2 free cells, the list
        // holds the third info; null infos give an empty list.
        draggedInfos?.let { if (it.size > found) extra.addAll(it.subList(found, it.size)) }
        return extra
    }

    /**
     * Gives the same result as findConsecutiveEmptyCells for the same cell, count and direction.
     */
    fun findConsecutiveEmptyCellsForTable(
        cell: IntArray, count: Int, outCells: MutableList<CellAndSpan>,
        outHorizontalCells: MutableList<CellAndSpan>, draggedInfos: List<ItemInfo>?, forward: Boolean
    ): List<ItemInfo> = findConsecutiveEmptyCells(cell, count, outCells, draggedInfos, forward)

    // ------------------------------------------------------------ children

    fun isReorderAnimatorsEmpty(): Boolean = mReorderAnimators.isEmpty()

    /**
     * Running means at least one reorder animator is still registered.
     */
    fun isChildAnimateRunning(): Boolean = !isReorderAnimatorsEmpty()

    fun isBelongToContainerType(containerType: Int): Boolean = mContainerType == containerType

    /**
     * True when the helper's list of last children is empty.
     */
    fun hasLastChildRemoved(): Boolean = getLastChildHelper().getLastChildren().isEmpty()

    /**
     * Logs the occupancy row by row ("1" taken, "0" free): the temporary one of a reorder when
     * [useTmpOccupied], else the real one.
     */
    fun printCellOccupy(useTmpOccupied: Boolean) {
        // Returns before walking the grid unless debug logging is on.
        if (!com.oplus.basecommon.log.LogUtils.isLoggableDebug()) return
        val grid = if (useTmpOccupied) mTmpOccupied else mOccupied
        val rows = StringBuilder("printCellOccupy:")
        for (y in 0 until countY) {
            rows.append('\n')
            // A 4x2 grid with (0,0) and (3,1) taken logs the rows 1000 and 0001.
            for (x in 0 until countX) rows.append(if (grid.cells[x][y]) '1' else '0')
        }
        com.oplus.basecommon.log.LogUtils.d("OplusCellLayout", rows.toString())
    }

    /** Marks or clears the cells of the view in the real (or temporary) occupancy. */
    fun markCellsForView(view: View?, value: Boolean, useRealOccupied: Boolean) {
        // Does nothing for a null view or for layout params of another type.
        val lp = view?.layoutParams as? CellLayoutLayoutParams ?: return
        val grid = if (useRealOccupied) mOccupied else mTmpOccupied
        // Clamped to the grid: cellX 3 with span 2 and countX 4 touches only x = 3; negative cells
        // are skipped by the check below.
        for (x in lp.cellX until (lp.cellX + lp.cellHSpan).coerceAtMost(countX)) {
            for (y in lp.cellY until (lp.cellY + lp.cellVSpan).coerceAtMost(countY)) {
                if (x >= 0 && y >= 0) grid.cells[x][y] = value
            }
        }
    }

    /** Finds a position for every child in order; isSolution is set when all of them fit. */
    fun hasLocateSolutionFor(children: List<View>, configuration: ItemConfiguration, temp: Boolean) {
        // Starts from an empty grid, not the page's occupancy, and places children first-fit in
        // list order, scanning rows then columns; a child without CellLayoutLayoutParams counts as
        // 1x1.
        val grid = GridOccupancy(countX, countY)
        var all = true
        for (child in children) {
            val lp = child.layoutParams as? CellLayoutLayoutParams
            val spanX = lp?.cellHSpan ?: 1
            val spanY = lp?.cellVSpan ?: 1
            var placed = false
            // A span wider or taller than the grid gives an empty range, so that child is not
            // placed.
            loop@ for (y in 0..countY - spanY) {
                for (x in 0..countX - spanX) {
                    if (grid.isAvailable(x, y, spanX, spanY)) {
                        // Marks the cells at once, so later children in the list see them taken;
                        // in a 4x4 grid, children of 2x2, 2x2 and 4x1 land at (0,0), (2,0) and
                        // (0,2).
                        for (i in x until x + spanX) for (j in y until y + spanY) grid.cells[i][j] = true
                        configuration.add(child, CellAndSpan(x, y, spanX, spanY))
                        placed = true
                        break@loop
                    }
                }
            }
            // A child that does not fit makes the configuration fail, but the children placed
            // before and after it stay in it.
            if (!placed) all = false
        }
        configuration.isSolution = all
    }

    /** Puts the solution's cells into the temporary cells of the children. */
    fun copySolutionToTempState(solution: ItemConfiguration, dragView: View?) {
        // Clears the whole temporary grid first, so cells from an earlier attempt do not linger.
        for (y in 0 until countY) for (x in 0 until countX) mTmpOccupied.cells[x][y] = false
        for (i in 0 until mShortcutsAndWidgets.childCount) {
            val child = mShortcutsAndWidgets.getChildAt(i)
            // The drag view is skipped, so its cells stay free in the temporary grid.
            if (child === dragView) continue
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            // Children missing from the solution keep their temporary cells and are not marked.
            val c = solution.map[child] ?: continue
            lp.setTmpCellXY(c.cellX, c.cellY)
            // Spans go straight into the real layout params, while the position goes only into the
            // temporary cells.
            lp.cellHSpan = c.spanX
            lp.cellVSpan = c.spanY
            markCellsForView(child, true, false)
        }
    }

    /** Makes the temporary cells of the children their real cells. */
    fun commitTempPlacement(dragView: View?) {
        // Copies the temporary grid cell by cell, so copySolutionToTempState must have run first
        // or stale temporary cells become real.
        for (y in 0 until countY) for (x in 0 until countX) mOccupied.cells[x][y] = mTmpOccupied.cells[x][y]
        for (i in 0 until mShortcutsAndWidgets.childCount) {
            val child = mShortcutsAndWidgets.getChildAt(i)
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            // A negative temporary x means the child never got a temporary cell; the drag view
            // keeps its own cells.
            if (child !== dragView && lp.tmpCellX >= 0) {
                lp.cellX = lp.tmpCellX
                lp.cellY = lp.tmpCellY
                (child.tag as? ItemInfo)?.let { info ->
                    info.cellX = lp.cellX
                    info.cellY = lp.cellY
                    info.spanX = lp.cellHSpan
                    info.spanY = lp.cellVSpan
                }
            }
        }
        setItemPlacementDirty(false)
    }

    /** Puts every child back to its real cell. */
    fun revertTempStateCompletely() {
        for (i in 0 until mShortcutsAndWidgets.childCount) {
            val child = mShortcutsAndWidgets.getChildAt(i)
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            // Temporary cells are reset to the real ones; the temporary grid itself is left as it
            // is.
            lp.setTmpCellXY(lp.cellX, lp.cellY)
        }
        // The setter pushes false to every child, so the layout requested next uses the real
        // cells.
        useTempCoords = false
        setItemPlacementDirty(false)
        requestLayout()
    }

    /** Moves the child to the cell; the move is animated like a spring toward the new cell. */
    @JvmOverloads
    fun animateChildToPositionBySpring(
        child: View, cellX: Int, cellY: Int, delay: Float, response: Float,
        shouldRemoveXY: Boolean = false, shouldAccelerate: Boolean = false,
        shouldOverShoot: Boolean = false, onEndAction: Runnable? = null
    ): Boolean {
        // Response is taken as seconds, so 0.25 gives 250; the delay is truncated to Int, so 30.7
        // becomes 30.
        val duration = (response * 1000).toInt().coerceAtLeast(0)
        val started = animateChildToPosition(child, cellX, cellY, duration, delay.toInt(), true, true)
        if (onEndAction != null) {
            // Looks up the animator the move registered for this child's params; Animator also
            // calls onAnimationEnd after a cancel.
            val animator = mReorderAnimators[child.layoutParams as? CellLayoutLayoutParams]
            if (animator != null) {
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) = onEndAction.run()
                })
            } else {
                // With no registered animator the action runs at once, so a given onEndAction runs
                // in every case.
                onEndAction.run()
            }
        }
        return started
    }

    /** Moves a child to the next empty cell (the last child may take the last empty cell). */
    fun moveToPosition(child: View, animate: Boolean, isLast: Boolean) {
        // Does nothing when the page has no empty cell; isLast goes to findFirstEmptyCell.
        val empty = findFirstEmptyCell(isLast) ?: return
        if (animate) {
            // The animated move takes a fixed 230.
            animateChildToPosition(child, empty[0], empty[1], 230, 0, true, true)
        } else {
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: return
            // Unmarks, moves and marks again so the occupancy follows the view; unlike
            // childToPosition, the item info is not updated here.
            markCellsAsUnoccupiedForView(child)
            lp.cellX = empty[0]
            lp.cellY = empty[1]
            markCellsAsOccupiedForView(child)
            requestLayout()
        }
    }

    /** Moves a child to the cell and shifts it horizontally by the padding. */
    fun childHorizontally(child: View, cellX: Int?, cellY: Int?, applyPadding: Boolean, padding: Int) {
        if (cellX != null && cellY != null) {
            // Both cells must be given for the move; translationX is set either way, and without
            // padding it returns to 0.
            childToPosition(child, cellX, cellY, null)
        }
        child.translationX = if (applyPadding) padding.toFloat() else 0f
    }

    /** Moves a child to the cell (keeping its order after the given view). */
    fun childToPosition(child: View, cellX: Int?, cellY: Int?, afterChild: View?) {
        val lp = child.layoutParams as? CellLayoutLayoutParams ?: return
        // A null cell leaves the child where it is.
        if (cellX == null || cellY == null) return
        markCellsAsUnoccupiedForView(child)
        lp.cellX = cellX
        lp.cellY = cellY
        (child.tag as? ItemInfo)?.let {
            // Keeps the item info in step with the layout params in memory.
            it.cellX = cellX
            it.cellY = cellY
        }
        markCellsAsOccupiedForView(child)
        requestLayout()
    }

    /** Adds a dropped view to the cell of this page. */
    fun onDropViewToCell(launcher: Launcher, cell: IntArray, view: View, container: Int) {
        // A view whose tag is not an ItemInfo is ignored.
        val info = view.tag as? ItemInfo ?: return
        info.cellX = cell[0]
        info.cellY = cell[1]
        // The item takes this page's screen id and the given container.
        info.screenId = screenId
        info.container = container
        // A view without CellLayoutLayoutParams gets new params sized from the item's span.
        val lp = (view.layoutParams as? CellLayoutLayoutParams)
            ?: CellLayout.LayoutParams(cell[0], cell[1], info.spanX, info.spanY)
        lp.cellX = cell[0]
        lp.cellY = cell[1]
        lp.cellHSpan = info.spanX
        lp.cellVSpan = info.spanY
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        // Index -1 appends the view, and the item id becomes the child id.
        addViewToCellLayout(view, -1, info.id, lp, true)
    }

    /** A child was dropped on this page: the last-child bookkeeping forgets it. */
    fun onDropChild(view: View) {
        // Removing a view that is not in the list leaves it unchanged.
        getLastChildHelper().getLastChildren().remove(view)
    }

    /** After a folder was created from two items, fills the gap the items left. */
    fun fillEmptyAfterCreateOrAddToFolder(animate: Boolean) {
        val children = ArrayList<View>()
        for (i in 0 until mShortcutsAndWidgets.childCount) children.add(mShortcutsAndWidgets.getChildAt(i))
        // Sorted by linear index so earlier items fill gaps first; children without
        // CellLayoutLayoutParams sort as 0.
        children.sortBy { (it.layoutParams as? CellLayoutLayoutParams)?.let { lp -> lp.cellY * countX + lp.cellX } ?: 0 }
        for (child in children) {
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            // Only 1x1 items move; larger ones keep their cells.
            if (lp.cellHSpan != 1 || lp.cellVSpan != 1) continue
            // Stops as soon as the page has no empty cell.
            val empty = findFirstEmptyCell(false) ?: break
            // Moves a child only to a cell before its own: with countX 4, items at 0, 2 and 3 and
            // cell 1 free, the item at 2 moves to 1, and without animation the one at 3 then moves
            // to the freed 2.
            if (empty[1] * countX + empty[0] < lp.cellY * countX + lp.cellX) {
                if (animate) {
                    animateChildToPosition(child, empty[0], empty[1], 230, 0, true, true)
                } else {
                    childToPosition(child, empty[0], empty[1], null)
                }
            }
        }
    }

    /** Reorders the page for a batch of dragged views: they take consecutive empty cells. */
    fun performBatchDragReorder(
        pixelX: Int, pixelY: Int, spanX: Int, spanY: Int, dragView: View?,
        batchDragViews: List<View>?, resultCell: IntArray?, mode: Int, solution: ItemConfiguration
    ): IntArray {
        // Writes into resultCell when given, so the caller's array holds the found cell.
        val result = resultCell ?: IntArray(2)
        // Only looks up the nearest free area for the span; no view is moved here.
        findNearestArea(pixelX, pixelY, spanX, spanY, result, true)
        // A negative x from the search counts as no solution.
        solution.isSolution = result[0] >= 0
        solution.cellX = result[0]
        solution.cellY = result[1]
        solution.spanX = spanX
        solution.spanY = spanY
        return result
    }

    /** Makes room for a view that grows from one span to another; false when it cannot. */
    fun createAreaForResizeVariableSizeHostView(
        view: View, oldSpan: CellAndSpan, newSpan: CellAndSpan, commit: Boolean
    ): Boolean {
        // Unmarks the view for the test so its own cells count as free; a 2x2 at (0,0) growing to
        // 2x3 then only needs (0,2) and (1,2) free.
        markCellsAsUnoccupiedForView(view)
        val fits = mOccupied.isAvailable(newSpan.cellX, newSpan.cellY, newSpan.spanX, newSpan.spanY)
        // The occupancy is restored whether or not the new span fits.
        markCellsAsOccupiedForView(view)
        // With commit false this is only a test and nothing moves.
        if (fits && commit) {
            // Returns the test result without changing anything when the view has no
            // CellLayoutLayoutParams.
            val lp = view.layoutParams as? CellLayoutLayoutParams ?: return fits
            markCellsAsUnoccupiedForView(view)
            lp.setCellAndSpan(newSpan.cellX, newSpan.cellY, newSpan.spanX, newSpan.spanY)
            markCellsAsOccupiedForView(view)
            requestLayout()
        }
        return fits
    }

    /** Writes the cells of every child to the database. */
    fun updateItemLocationsInDatabase() {
        // Without a launcher for the context nothing is written.
        val launcher = Launcher.getLauncherOrNull(context) ?: return
        for (i in 0 until mShortcutsAndWidgets.childCount) {
            val child = mShortcutsAndWidgets.getChildAt(i)
            val info = child.tag as? ItemInfo ?: continue
            val lp = child.layoutParams as? CellLayoutLayoutParams ?: continue
            // Each child keeps its item's container but gets this page's screen id and the cells
            // and spans from its layout params.
            launcher.modelWriter.modifyItemInDatabase(
                info, info.container, screenId, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan
            )
        }
    }
}
