/*
 * Models the grid around an item whose neighbours play a ripple animation, and maps each cell back
 * to a view. Each sealed subtype covers one surface: an open folder page, the home screen with its
 * page indicator, hotseat and search box rows, the app drawer list, or an invalid placeholder. The
 * companion factories inspect launcher state and the item's container. They return an Invalid
 * scene when the ripple must be skipped; otherwise they build a subtype and fill in the lateinit
 * animParam, isLargeCenter and centerLocation. Consumers call searchNearbyCells, whose TreeMap is
 * keyed by an integer distance so that iteration runs ring by ring outward, then resolve each cell
 * through xy2View.
 */
package com.android.launcher3.anim.ripple

import android.graphics.RectF
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.common.util.DisplayUtils
import com.android.launcher.UiConfig
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.settings.FingerClearBadgeSettingsUtils
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.anim.ripple.ItemsRippleAnimator.AnimParam
import com.android.launcher3.anim.ripple.ItemsRippleAnimatorScene.Companion.CenterRect
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.google.android.libraries.gsa.launcherclient.OverlayService
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference
import java.util.TreeMap
import kotlin.math.max
import kotlin.math.min

/**
 * Every scene works in integer cell coordinates, x for the column and y for the row. centerRect is
 * the inclusive block of cells that the ripple starts from, and the cells inside it are never
 * returned as neighbours.
 */
sealed class ItemsRippleAnimatorScene {

    /**
     * Returns null for any cell that has no view or whose host is gone. Callers must treat null as
     * "nothing to animate" rather than as an error.
     */
    abstract fun xy2View(x: Int, y: Int): View?

    abstract val rows: Int
    abstract val cols: Int
    /**
     * Holds inclusive cell bounds, so a 1x1 item has left == right and top == bottom.
     */
    abstract val centerRect: CenterRect

    /**
     * Restricts the scan to MAX_LEVEL cells on each side of the center, clamped to the grid. With
     * cols 4 and a center at column 1, the range is max(0,-2)..min(3,4), which gives 0..3. For
     * Invalid (cols -1, center -1) it gives 0..-2, an empty range, so nothing is scanned.
     */
    open val xRange: IntRange by lazy {
        IntRange(max(0, centerRect.left - MAX_LEVEL), min(cols - 1, centerRect.right + MAX_LEVEL))
    }
    open val yRange: IntRange by lazy {
        IntRange(max(0, centerRect.top - MAX_LEVEL), min(rows - 1, centerRect.bottom + MAX_LEVEL))
    }
    /**
     * Assigned by the factories right after construction; reading it earlier throws.
     * InDesktop.xy2View reads it on the hotseat row.
     */
    lateinit var animParam: AnimParam
    var isLargeCenter = false
    /**
     * Holds the screen position of the ripple origin in pixels: the center view's midpoint, or a
     * copy of the finger point for badge clearing.
     */
    lateinit var centerLocation: IntArray

    /**
     * 清角标时手指落点对应首环格子的视图。
     * 仅 [InDesktop] 覆盖；其它 scene 返回 null。
     */
    open fun focalClearBadgeFirstRingView(): View? = null

    /** The view at the cell (x, y), or null when the cell is empty or outside. */
    fun findViewByCell(cell: Pair<Int, Int>): View? = xy2View(cell.first, cell.second)

    /**
     * Builds the default ring map. Each non-center cell in the scan window is keyed by its
     * smallest squared distance to any center cell, and cells at equal distance share a list. The
     * TreeMap iterates keys in ascending order, so nearer rings come first.
     */
    open fun searchNearbyCells(): TreeMap<Int, MutableList<Pair<Int, Int>>> {
        val distance2NearbyCoords = TreeMap<Int, MutableList<Pair<Int, Int>>>()

        for (x in xRange) { // 遍历可能受影响区域的 x 坐标
            for (y in yRange) { // 遍历可能受影响区域的 y 坐标
                // 排除 centerRect 内的坐标
                if (x >= centerRect.left && x <= centerRect.right && y >= centerRect.top && y <= centerRect.bottom) {
                    // Center cells are excluded, so distance 0 never appears as a key here.
                    continue
                }

                // 计算坐标点 (x, y) 到 centerRect 各格的最小距离平方
                var minChebyshevDistance = Int.MAX_VALUE
                // Spanned centers are measured from their nearest covered cell. For a 2x1 center
                // at (1,1)-(2,1), the cell (4,1) gets min(9, 4) = 4.
                for (cx in centerRect.left..centerRect.right) {
                    for (cy in centerRect.top..centerRect.bottom) {
                        val currentChebyshevDistance = computeDistance(x, y, cx, cy)
                        minChebyshevDistance = min(minChebyshevDistance, currentChebyshevDistance)
                    }
                }

                // Uses squared distances as keys, so diagonal cells form rings of their own. From
                // center (1,1), the cell (2,2) lands under key 2 and the cell (3,1) under key 4.
                distance2NearbyCoords.getOrPut(minChebyshevDistance) { mutableListOf() }.add(Pair(x, y))
            }
        }
        return distance2NearbyCoords
    }

    /**
     * Returns the squared Euclidean distance with no square root. For example, (3,2) against (1,1)
     * gives 4 + 1 = 5. Callers only compare the values, so the ordering is the same as for true
     * distances.
     */
    fun computeDistance(x: Int, y: Int, cx: Int, cy: Int): Int {
        val dx = x - cx
        val dy = y - cy
        val a = dx * dx + dy * dy
        return a
    }

    override fun toString(): String {
        // Guards both lateinit fields, so a scene can be logged before the factory has finished
        // filling it in.
        val centerLocation = if (::centerLocation.isInitialized) centerLocation.contentToString() else "uninitialized"
        return "${javaClass.simpleName}: rows=$rows, cols=$cols, cellRect=$centerRect, xRange=$xRange, yRange=$yRange, animParam=${if(::animParam.isInitialized) animParam else "uninitialized"}, isLargeCenter=$isLargeCenter, centerLocation=$centerLocation"
    }


    /**
     * Covers the currently open folder. Cells are the folder's own page grid, and the center is
     * the item's cellX/cellY span.
     */
    class InFolder(launcher: Launcher, itemInfo: ItemInfo) : ItemsRippleAnimatorScene() {
        /**
         * Held weakly, so a scene kept by a running animation does not keep a destroyed activity
         * alive; every lookup then returns null.
         */
        private val launcherRef = WeakReference(launcher)
        override val rows = LauncherAppState.getIDP(launcher).numFolderRows
        override val cols = LauncherAppState.getIDP(launcher).numFolderColumns
        /**
         * Keeps the item's page-local cellX/cellY; the page itself is checked against the folder's
         * current page in handleItemInFolder.
         */
        override val centerRect = itemInfo.toCenterRect()
        /**
         * Counts items per folder page; handleItemInFolder divides an item's rank by it to get the
         * page number.
         */
        val maxSize = cols * rows

        override fun xy2View(x: Int, y: Int): View? {
            val launcher = launcherRef.get() ?: return null
            // Always reads the folder's current page, so cells on other pages cannot be resolved.
            return Folder.getOpen(launcher)?.mContent?.currentCellLayout?.getChildAt(x, y);
        }
    }
    /**
     * Covers the home screen. The workspace rows are extended with three extra rows for the page
     * indicator, the hotseat and the search box. In two-panel mode, both visible pages form one
     * grid of doubled width.
     */
    class InDesktop(
        launcher: Launcher,
        private val itemInfo: ItemInfo,
        val inWorkSpace: Boolean,
        val scrolling: Boolean = false,
        /** 指纹清角标：手指落点在屏幕上的坐标；非空时以落点换算的格子作为波纹扫描中心 */
        val focalScreenPx: IntArray? = null
    ) : ItemsRippleAnimatorScene() {
        private val launcherRef = WeakReference(launcher)
        /**
         * Is -1 when there is no hotseat. Several paths below skip work when it is 0.
         */
        private val hotseatCount = launcher.hotseat?.shortcutsAndWidgets?.childCount ?: -1
        private val inTwoPanel = DisplayUtils.isTwoPanelEnabled(launcher)
        /**
         * Classifies the item's side, which picks the vertical scan window in yRange. In the
         * hotseat with 5 items, cellX 0–1 gives LEFT, cellX 2 gives CENTER and cellX 3–4 gives
         * RIGHT. In the workspace, the first visible page gives LEFT and any other page gives
         * RIGHT. With no workspace, the result is RIGHT.
         */
        private val position = launcher.workspace?.let { workspace ->
            if (!inWorkSpace) {
                val centerX = itemInfo.cellX
                if (centerX < hotseatCount / 2) {
                    Position.LEFT
                } else if (centerX == hotseatCount / 2) {
                    Position.CENTER
                } else {
                    Position.RIGHT
                }
            } else {
                val currentPageAbs = workspace.getPageIndexForScreenId(itemInfo.screenId)
                // While a scroll is in flight, the pages under the scroll are used instead of the
                // settled visible pages.
                val visiblePages = if (scrolling) workspace.getPageIndices(workspace.mCurrentScrollOverPage) else workspace.visiblePageIndices
                if (visiblePages != null) {
                    if (visiblePages.indexOf(currentPageAbs) == 0) {
                        Position.LEFT
                    } else {
                        Position.RIGHT
                    }
                } else {
                    Position.RIGHT
                }
            }
        } ?: Position.RIGHT


        /**
         * Only hotseat items can get CENTER; workspace items are either LEFT or RIGHT.
         */
        enum class Position {
            LEFT, CENTER, RIGHT
        }

        // 行数 + 搜索框 + 页码 + hotseat
        companion object {
            /**
             * With 6 workspace rows, rows becomes 9. The page indicator then sits on row 6, the
             * hotseat on row 7 and the search box on row 8, and rows 0–5 stay workspace cells.
             */
            private const val ADD_ROW = 3;
            private const val ROW_REDUCE_SEARCH_BOX = 1
            private const val ROW_REDUCE_HOTSEAT_TASKBAR = 2
            private const val ROW_REDUCE_PAGE_INDICATOR = 3
        }
        override val rows = UiConfig.getRows() + ADD_ROW;


        /**
         * In two-panel mode, columns 0..cols/2-1 belong to the left page and the rest to the right
         * page; xy2View and centerRect use the same split.
         */
        override val cols = UiConfig.getCols() * (if (inTwoPanel) 2 else 1)
        private val pageIndicatorRowIndex = rows - ROW_REDUCE_PAGE_INDICATOR
        private val hotseatRowIndex = rows - ROW_REDUCE_HOTSEAT_TASKBAR
        private val searchBoxRowIndex = rows - ROW_REDUCE_SEARCH_BOX

        /**
         * Lazy because it reads position and cols, which are initialised further down the
         * constructor.
         */
        override val centerRect by lazy {
            if (inWorkSpace) {
                var left = itemInfo.cellX
                // Shifts right-page items into the doubled grid. With cols 8, an item at cellX 1
                // with spanX 2 on the right page covers columns 5..6.
                if (inTwoPanel && position == Position.RIGHT) {
                    left += cols / 2
                }
                val right = left + itemInfo.spanX - 1
                val top = itemInfo.cellY
                val bottom = top + itemInfo.spanY - 1
                CenterRect(left, top, right, bottom)
            } else {
                // For a hotseat item, the result holds columns cellX..cellX+spanX-1, and both top
                // and bottom are hotseatRowIndex. The center is therefore a strip on the hotseat
                // row.
                val top = itemInfo.cellX
                val bottom = hotseatRowIndex
                val right = itemInfo.cellX + itemInfo.spanX - 1
                val left = hotseatRowIndex
                CenterRect(top, bottom, right, left)
            }
        };


        /**
         * A finger-point ripple or a hotseat center scans every column. A workspace item scans
         * only MAX_LEVEL columns on each side of its span.
         */
        override val xRange by lazy {
            if (focalScreenPx != null) {
                0..<cols
            } else {
                if (inWorkSpace) {
                    IntRange(max(0, centerRect.left - MAX_LEVEL), min(cols - 1, centerRect.right + MAX_LEVEL))
                } else {
                    0..<cols
                }
            }
        }
        /**
         * Rows are chosen from the center row and the side. A page-indicator center scans from 0
         * to rows. LEFT scans from the top down to MAX_LEVEL rows below the center, capped at the
         * hotseat row. RIGHT and hotseat centers scan from MAX_LEVEL rows above, never above the
         * page indicator row, down to the hotseat.
         */
        override val yRange by lazy {
            if (focalScreenPx != null) {
                val focalTop = getBadgeClearRippleCenter().top
                when {
                    // With a finger point, the rows are chosen from the mapped focal cell, not
                    // from the anchor item.
                    focalTop == pageIndicatorRowIndex -> {
                        0..rows
                    }
                    position == Position.LEFT -> {
                        0..min(hotseatRowIndex, focalTop + MAX_LEVEL).also {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d("ItemsRippleAnimatorScene", "x2View: $it")
                            }
                        }
                    }
                    // With rows 9 and a RIGHT center on row 4, the window is max(6, 1)..7. Only
                    // the page indicator row and the hotseat row are scanned.
                    position == Position.RIGHT || !inWorkSpace -> {
                        max(pageIndicatorRowIndex, focalTop - MAX_LEVEL)..hotseatRowIndex
                    }
                    else -> {
                        max(0, focalTop - MAX_LEVEL)..focalTop
                    }
                }
            } else {
                // Applies the same rules to the item's own centerRect when there is no finger
                // point.
                if (centerRect.top == pageIndicatorRowIndex) {
                    0..rows // 页码是居中的
                } else {
                    if (position == Position.LEFT) {
                        0..min(hotseatRowIndex, centerRect.top + MAX_LEVEL)
                    } else if (position == Position.RIGHT || !inWorkSpace) { // RIGHT 或者 in hotSeat
                        max(pageIndicatorRowIndex, centerRect.top - MAX_LEVEL)..hotseatRowIndex // 如果超过page indicator，就找不到透明度变化的参考控件了
                    } else { // in workspace
                        max(0, centerRect.top - MAX_LEVEL)..centerRect.top
                    }
                }
            }
        }

        /**
         * Returns null without a finger point, or when the point cannot be mapped to a cell.
         * Otherwise it resolves the view under the first cell of the mapped rect.
         */
        override fun focalClearBadgeFirstRingView(): View? {
            if (focalScreenPx == null) {
                return null
            }
            // The mapped rect is always a single cell, so its left/top corner is the cell itself.
            val rect = focalScreenToGridCenterRect() ?: return null
            return xy2View(rect.left, rect.top)
        }

        /** 波纹扫描中心：有落点时用落点换算的格子，否则用 [centerRect]。 */
        fun getBadgeClearRippleCenter(): CenterRect =
            if (focalScreenPx != null) (focalScreenToGridCenterRect() ?: centerRect) else centerRect

        /** 点 (x, y) 到矩形的距离平方（格子坐标），点在矩形内为 0 */
        private fun distanceRectToPoint(rectF: RectF, x: Float, y: Int): Float {
            // Works in cell units as floats, so fractional hotseat columns can be compared against
            // workspace columns.
            val left = rectF.left
            val right = rectF.right
            val top = rectF.top
            val bottom = rectF.bottom
            // Measures the gap to the nearest edge on each axis, and a point inside the span
            // counts as 0. Against the rect 1..2 × 3..3, the point x 3.5, y 5 gives dx 1.5 and dy
            // 2, so the result is 2.25 + 4 = 6.25.
            val dxGridPx =
                when {
                    x in left..right -> 0f
                    x < left -> left - x
                    else -> x - right
                }
            val dyGridPx =
                when {
                    y.toFloat() in top..bottom -> 0f
                    y.toFloat() < top -> top - y.toFloat()
                    else -> y.toFloat() - bottom
                }
            // All three branches yield dx² + dy², because a zero term adds nothing.
            val gridDistance = if (dxGridPx == 0f) {
                dyGridPx * dyGridPx
            } else if (dyGridPx == 0f){
                dxGridPx * dxGridPx
            } else {
                dxGridPx * dxGridPx + dyGridPx * dyGridPx
            }
            return gridDistance
        }

        /**
         * Overrides the base search so the special rows get their own handling, and so a finger
         * point can replace the item as the center.
         */
        override fun searchNearbyCells(): TreeMap<Int, MutableList<Pair<Int, Int>>> =
            buildNearbyCoordsWithGridDistance(getBadgeClearRippleCenter())

        /** 按到中心矩形的距离对附近格子分组；搜索框、页码、hotseat 行单独处理 */
        private fun buildNearbyCoordsWithGridDistance(distanceCenter: CenterRect): TreeMap<Int, MutableList<Pair<Int, Int>>> {
            if(LogUtils.isLoggableDebug()) {
                LogUtils.d("ItemsRippleAnimatorScene", "buildNearbyCoordsWithGridDistance: $distanceCenter xRange: $xRange yRange: $yRange")
            }
            // Keys come from put below. Workspace scenes store distance × 100 truncated, while
            // hotseat scenes store the plain truncated distance.
            val distance2NearbyCoords = TreeMap<Int, MutableList<Pair<Int, Int>>>()
            var hasHotSeatCheck = false
            var pageIndicatorCheck = false;
            // Walks row by row; the three extra rows are handled before the ordinary workspace
            // rows.
            for (y in yRange) {
                // The search box row yields a single entry with x = -1, because xy2View ignores x
                // on that row. Its distance is measured at the center's left column, so only the
                // row gap counts.
                if (y == searchBoxRowIndex) {
                    if (!hasHotSeatCheck) hasHotSeatCheck = true;
                    val x1 = -1
                    val y1 = y
                    distance2NearbyCoords.put(distanceRectToPoint(distanceCenter.toRectF(), distanceCenter.left.toFloat(), y1), x1, y1)
                } else if (y == pageIndicatorRowIndex) {
                    // 页码行只计算一次，以列中心作为距离参考
                    if(pageIndicatorCheck) continue
                    // Adds the page indicator once, even when yRange reaches past it (0..rows).
                    // Its column is taken as (cols - 1) / 2, so the row width of cols 8 gives
                    // column 3.5.
                    pageIndicatorCheck = true
                    val x1 = -1
                    val y1 = y;
                    val centerX = (cols - 1) / 2.0f;
                    distance2NearbyCoords.put(distanceRectToPoint(distanceCenter.toRectF(), centerX, y1), x1, y1)
                } else if (y == hotseatRowIndex) {
                    // An empty hotseat adds no cells, and the early continue also avoids dividing
                    // by zero below.
                    if (hotseatCount == 0) continue;
                    // Covers every hotseat slot even when xRange is narrower than the hotseat.
                    val max = max(xRange.last, hotseatCount - 1);
                    for (x in 0..max) {
                        if (x >= distanceCenter.left && x <= distanceCenter.right && y >= distanceCenter.top && y <= distanceCenter.bottom) {
                            continue
                        } else {
                            // hotseat 的列按 cols / hotseatCount 换算到格网列；中心在 hotseat 时中心矩形的列也一并换算
                            if (inWorkSpace) {
                                // Spreads hotseat slots across the workspace width. With cols 4
                                // and 5 hotseat items, slot 3 maps to 3 * 4 / 5 = 2.4.
                                val xInHotSeatRange = (x * cols * 1f / (hotseatCount));
                                val dPx = distanceRectToPoint(distanceCenter.toRectF(), xInHotSeatRange, y);
                                distance2NearbyCoords.put(dPx, x, y)
                            } else {
                                // When the center itself is in the hotseat, its columns are scaled
                                // the same way, so both sides of the comparison are in workspace
                                // column units.
                                val xInHotSeatRange = (x * cols * 1f / (hotseatCount));
                                val d = distanceRectToPoint(
                                    rectF = distanceCenter.toRectF().apply {
                                        // Only the x bounds of the rect are rescaled; top and
                                        // bottom stay as hotseat rows.
                                        left = distanceCenter.left * cols * 1f / hotseatCount
                                        right = distanceCenter.right * cols * 1f / hotseatCount
                                    },
                                    x = xInHotSeatRange,
                                    y = y
                                )
                                distance2NearbyCoords.put(d, x, y)
                            }
                        }
                    }
                } else {
                    // Ordinary workspace rows use raw cell columns, and cells inside the center
                    // are skipped.
                    for (x in xRange) {
                        if (x >= distanceCenter.left && x <= distanceCenter.right && y >= distanceCenter.top && y <= distanceCenter.bottom) {
                            continue
                        } else {
                            // 中心在 hotseat 时，把中心矩形的列换算到格网列
                            if (inWorkSpace) {
                                distance2NearbyCoords.put(distanceRectToPoint(distanceCenter.toRectF(), x.toFloat(), y), x, y)
                            } else {
                                // Hotseat-centered scans need the hotseat count as a divisor, so
                                // an empty hotseat yields no workspace cells either.
                                if (hotseatCount == 0) continue;
                                val d = distanceRectToPoint(
                                    rectF = distanceCenter.toRectF().apply {
                                        left = distanceCenter.left * cols * 1f / hotseatCount
                                        right = distanceCenter.right * cols * 1f / hotseatCount
                                    },
                                    x = x.toFloat(),
                                    y = y
                                )
                                distance2NearbyCoords.put(d, x, y)
                            }
                        }
                    }
                }
            }
            return distance2NearbyCoords
        }

        /**
         * 是否处于 Toggle Bar / 页面预览态，或正在过渡到 Toggle Bar 态。
         */
        private fun inToggleBarState(): Boolean {
            // Counts the toggle bar and page preview states, plus a transition that is heading
            // into the toggle bar. In all of these the extra rows resolve to no view.
            val launcher = launcherRef.get() ?: return false
            return launcher.isInState(LauncherState.TOGGLE_BAR) ||
                launcher.isInState(LauncherState.PAGE_PREVIEW) ||
                (launcher.stateManager?.let {
                    it.isInTransition && it.state == LauncherState.TOGGLE_BAR
                } == true)
        }

        /** 落点是否命中 hotseat 中的某个格子 */
        private fun focalHitsHotseatCell(fx: Int, fy: Int, launcher: Launcher): Boolean {
            // Converts the screen point to hotseat-local pixels and rejects points outside the
            // hotseat's bounds. The column found by pointToCellExact must then be a valid slot.
            if (hotseatCount == 0) return false
            val hotseat = launcher.hotseat ?: return false
            val loc = IntArray(2)
            val grid = IntArray(2)
            hotseat.getLocationOnScreen(loc)
            val rx = fx - loc[0]
            val ry = fy - loc[1]
            if (rx < 0 || rx >= hotseat.width || ry < 0 || ry >= hotseat.height) return false
            // Writes the column into grid[0] and the row into grid[1].
            hotseat.pointToCellExact(rx, ry, grid)
            return grid[0] in 0 until hotseatCount
        }

        /**
         * Returns true as soon as the point falls within the bounds of any visible CellLayout.
         * Only the bounds decide; the cell written into grid is not used.
         */
        private fun focalHitsWorkspaceCell(fx: Int, fy: Int, launcher: Launcher): Boolean {
            val workspace = launcher.workspace ?: return false
            val loc = IntArray(2)
            val grid = IntArray(2)

            // Shares loc and grid across calls, so each call overwrites them.
            fun cellLayoutContainsFocal(cl: CellLayout): Boolean {
                cl.getLocationOnScreen(loc)
                val rx = fx - loc[0]
                val ry = fy - loc[1]
                if (rx < 0 || rx >= cl.width || ry < 0 || ry >= cl.height) return false
                cl.pointToCellExact(rx, ry, grid)
                return true
            }

            if (inTwoPanel) {
                val visibles = workspace.visiblePageIndices ?: return false
                for (i in 0 until visibles.size()) {
                    val cl = workspace.getPageAt(visibles.array.get(i)) as? CellLayout ?: continue
                    if (cellLayoutContainsFocal(cl)) {
                        return true
                    }
                }
                return false
            }
            // Single-panel mode only checks the current page.
            val cl = workspace.getPageAt(workspace.currentPage) as? CellLayout ?: return false
            return cellLayoutContainsFocal(cl)
        }

        /**
         * 落点是否映射到页码：非 Toggle Bar 态且页码可见时，落点在页码区域内；
         * 或落点不在任何 hotseat / 工作页格子内，且离页码不比离最近的工作页 / hotseat 远。
         */
        private fun shouldMapFocalToPageIndicator(fx: Int, fy: Int): Boolean {
            // The page indicator is never a focal target while the toggle bar is shown, matching
            // xy2View, which returns null for that row there.
            if (inToggleBarState()) {
                return false
            }
            // Requires a visible page indicator with a non-zero size before any geometry is
            // compared.
            val launcher = launcherRef.get() ?: return false
            val pageIndicator = launcher.workspace?.pageIndicator as OplusPageIndicator? ?: return false
            if (pageIndicator.visibility != View.VISIBLE || pageIndicator.alpha <= 0f) {
                return false
            }
            val w = pageIndicator.width
            val h = pageIndicator.height
            if (w <= 0 || h <= 0) return false
            val loc = IntArray(2)
            pageIndicator.getLocationOnScreen(loc)
            // A direct hit inside the indicator's bounds, edges included, wins outright.
            if (fx in loc[0]..(loc[0] + w) && fy in loc[1]..(loc[1] + h)) return true
            // Otherwise the finger point goes to a workspace or hotseat cell when it lies on one.
            if (focalHitsHotseatCell(fx, fy, launcher) || focalHitsWorkspaceCell(fx, fy, launcher)) {
                return false
            }
            // A point in the gaps goes to the indicator only when it is at least as close to it as
            // to the nearest layout. A tie favours the indicator, and if no layout could be
            // measured the answer is false.
            val piDistSq = distanceSqPointToRect(fx, fy, loc[0], loc[1], loc[0] + w, loc[1] + h)
            val layoutDistSq = distanceSqToNearestClearBadgeLayout(fx, fy, launcher)
            return layoutDistSq != null && piDistSq <= layoutDistSq
        }

        /**
         * 把手指落点换算为波纹扫描的格网中心：
         * 双面板时右侧页（页下标 1）的列加上 cols / 2，以对齐全宽格网坐标；
         * 落点优先映射到页码，见 [shouldMapFocalToPageIndicator]。
         */
        private fun focalScreenToGridCenterRect(): CenterRect? {
            // Returns null when the activity or the point is missing; getBadgeClearRippleCenter
            // then falls back to centerRect.
            val launcher = launcherRef.get() ?: return null
            val fxy = focalScreenPx ?: return null
            val fx = fxy[0]
            val fy = fxy[1]
            val grid = IntArray(2)
            val loc = IntArray(2)

            // Checks the page indicator first, so a point near it is not snapped to a cell.
            if (shouldMapFocalToPageIndicator(fx, fy)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("ItemsRippleAnimatorScene", "focalScreenToGridCenterRect: prefer pageIndicator row=$pageIndicatorRowIndex")
                }
                return pageIndicatorFocalCenterRect()
            }

            // Hotseat scenes clamp the column into 0..hotseatCount-1, so a point past either end
            // picks the nearest slot.
            if (!inWorkSpace) {
                val hotseat = launcher.hotseat ?: return null
                hotseat.getLocationOnScreen(loc)
                hotseat.pointToCellExact(fx - loc[0], fy - loc[1], grid)
                val gxRaw = grid[0]
                val gx0 = gxRaw.coerceIn(0, max(0, hotseatCount - 1))
                return CenterRect(gx0, hotseatRowIndex, gx0, hotseatRowIndex)
            }

            // The workspace branches below map the point to one cell of the unified grid.
            val workspace = launcher.workspace ?: return null
            // Picks the visible page closest to the point; a page that contains the point has
            // distance 0. On equal distances, minByOrNull keeps the earlier page.
            if (inTwoPanel) {
                data class LayoutCandidate(
                    val layout: CellLayout,
                    val screenX: Int,
                    val screenY: Int,
                    val width: Int,
                    val height: Int,
                    val pageIndex: Int,
                    val containsFocal: Boolean,
                )

                val visibles = workspace.visiblePageIndices ?: return null
                val size = visibles.size()
                val candidates = ArrayList<LayoutCandidate>()
                for (i in 0 until size) {
                    val pageIdx = visibles.array.get(i)
                    val cl = workspace.getPageAt(pageIdx) as? CellLayout ?: continue
                    cl.getLocationOnScreen(loc)
                    candidates.add(LayoutCandidate(cl, loc[0], loc[1], cl.width, cl.height, i, false))
                }
                if (candidates.isEmpty()) {
                    return null
                }
                val best =
                    candidates.minByOrNull {
                        // Clamps the point into the page's rectangle to find the page's nearest
                        // pixel; the squared gap is done in Long so large coordinates cannot
                        // overflow.
                        val cx = fx.coerceIn(it.screenX, it.screenX + it.width)
                        val cy = fy.coerceIn(it.screenY, it.screenY + it.height)
                        val dx = (fx - cx).toLong()
                        val dy = (fy - cy).toLong()
                        dx * dx + dy * dy
                    }
                        ?: return null
                val lx = fx - best.screenX
                val ly = fy - best.screenY
                // Takes the point relative to the chosen page, so it may fall outside that page
                // when the point lies between pages.
                best.layout.pointToCellExact(lx, ly, grid)
                // 右侧可见页：格网 X 加上 cols / 2
                val gxUnified =
                    if (size >= 2 && best.pageIndex == 1) grid[0] + cols / 2
                    else grid[0]
                // The right page (visible index 1, when at least two are visible) adds cols / 2 to
                // the column. With cols 8, column 2 there becomes 6.
                val gy0 = grid[1]
                return CenterRect(gxUnified, gy0, gxUnified, gy0)
            }

            // Single-panel mode always uses the current page, whichever page the anchor item is
            // on.
            val pageIdx = workspace.currentPage
            val cl = workspace.getPageAt(pageIdx) as? CellLayout ?: return null
            cl.getLocationOnScreen(loc)
            cl.pointToCellExact(fx - loc[0], fy - loc[1], grid)
            return CenterRect(grid[0], grid[1], grid[0], grid[1])
        }

        /**
         * Gives 0 when the point is inside the rect. For the point (10,50) against the rect
         * (0,0)-(20,30), the point clamps to (10,30), so the result is 20² = 400.
         */
        private fun distanceSqPointToRect(fx: Int, fy: Int, left: Int, top: Int, right: Int, bottom: Int): Long {
            val cx = fx.coerceIn(left, right)
            val cy = fy.coerceIn(top, bottom)
            val dx = (fx - cx).toLong()
            val dy = (fy - cy).toLong()
            return dx * dx + dy * dy
        }

        /** 点到可见工作页 / Hotseat 矩形的最小距离平方，用于与页码比较 */
        private fun distanceSqToNearestClearBadgeLayout(fx: Int, fy: Int, launcher: Launcher): Long? {
            // Stays null if no layout could be measured; shouldMapFocalToPageIndicator then
            // declines the mapping.
            var best: Long? = null

            // Keeps the smallest squared distance seen so far.
            fun considerRect(left: Int, top: Int, w: Int, h: Int) {
                val d = distanceSqPointToRect(fx, fy, left, top, left + w, top + h)
                val current = best
                best = if (current == null) {
                    d
                } else {
                    min(current, d)
                }
            }

            val loc = IntArray(2)
            val workspace = launcher.workspace
            // Measures only the surface the scene belongs to: visible workspace pages for
            // workspace scenes, and the hotseat otherwise.
            if (inWorkSpace && workspace != null) {
                if (inTwoPanel) {
                    val visibles = workspace.visiblePageIndices ?: return best
                    for (i in 0 until visibles.size()) {
                        val cl = workspace.getPageAt(visibles.array.get(i)) as? CellLayout ?: continue
                        cl.getLocationOnScreen(loc)
                        considerRect(loc[0], loc[1], cl.width, cl.height)
                    }
                } else {
                    val cl = workspace.getPageAt(workspace.currentPage) as? CellLayout ?: return best
                    cl.getLocationOnScreen(loc)
                    considerRect(loc[0], loc[1], cl.width, cl.height)
                }
            } else {
                val hotseat = launcher.hotseat ?: return best
                hotseat.getLocationOnScreen(loc)
                considerRect(loc[0], loc[1], hotseat.width, hotseat.height)
            }
            return best
        }

        /**
         * 把页码视作页码行上第 (cols - 1) / 2 列的单格，作为落点映射到页码时的波纹中心。
         */
        private fun pageIndicatorFocalCenterRect(): CenterRect {
            // With cols 8 the chosen column is 3, and with cols 9 it is 4. Either way this is the
            // middle column in integer terms.
            val gx = (cols - 1) / 2
            return CenterRect(gx, pageIndicatorRowIndex, gx, pageIndicatorRowIndex)
        }

        /**
         * Converts a float distance into a map key. Zero means the cell touches the center span,
         * so it is dropped.
         */
        private fun TreeMap<Int, MutableList<Pair<Int, Int>>>.put(distance: Float, x: Int, y: Int) {
            if (distance == 0f) return;
            // Workspace scenes multiply by 100 before truncating, so 0.25 and 0.5 become keys 25
            // and 50 instead of both collapsing to 0.
            val distanceInt = (if (inWorkSpace) {
                // WorkSpace 页面
                distance * 100
            } else {
                distance
            }).toInt()
            // Keys from the two scales are never mixed within one scene, because inWorkSpace is
            // fixed for the scene's lifetime.
            getOrPut(distanceInt) { mutableListOf() }.add(Pair(x, y))
        }

        /**
         * Resolves cells by row band: the page indicator, the hotseat, the search box, and
         * otherwise the workspace page that owns the column.
         */
        override fun xy2View(x: Int, y: Int): View? {
            val launcher = launcherRef.get() ?: return null;
            // The page indicator row returns the whole indicator whatever x is, so one entry
            // animates it.
            if (y == pageIndicatorRowIndex) { // 不用动画就null
                if (inToggleBarState()) {
                    return null
                }
                return launcher.workspace.pageIndicator as OplusPageIndicator?
            } else if (y == hotseatRowIndex) {
                return if (inToggleBarState()) {
                    null
                } else {
                    // A two-panel workspace ripple animates the whole hotseat as one view, except
                    // for badge clearing. Badge clearing reads animParam, which must already be
                    // set.
                    if (inWorkSpace && inTwoPanel && animParam !is AnimParam.ItemDragClearBadge) {
                        launcher.hotseat // 双页时，返回 hotSeat
                    } else {
                        // Slots beyond the hotseat's item count give null, so columns past the
                        // hotseat in a wide scan are skipped.
                        if (x < hotseatCount) {
                            launcher.hotseat?.shortcutsAndWidgets?.getChildAt(x, 0) // 单页时，用真实 x 位置
                        } else {
                            null
                        }
                    }
                };
            } else if (y == searchBoxRowIndex) { // ItemDrag 且不在工作区时返回 null
                // Without bottom search support this row has no view. During an item drag in the
                // hotseat it is also left out.
                return if(BottomSearchManager.oplusFeatureSupport(launcher)) {
                    if (animParam is AnimParam.ItemDrag && !inWorkSpace) {
                        null;
                    } else {
                        BottomSearchManager.getBottomView();
                    }
                } else null
            } else { // 工作区
                val workspace = launcher.workspace
                return if (workspace == null) {
                    null
                } else {
                    // 双页
                    if (inTwoPanel) {
                        // 根据 x 找到正确的左右页；横滑时使用滚动中的页
                        val currentScreenIds = if (scrolling) workspace.getPageIndices(workspace.mCurrentScrollOverPage) else workspace.visiblePageIndices;
                        // Columns at cols/2 and above belong to the right page. If only one page
                        // is visible, they fall back to the first page but still subtract cols/2.
                        val isRightPage = x >= cols / 2
                        val pickScreenId =
                            if (currentScreenIds == null) {
                                return null;
                            } else if (currentScreenIds.size() >= 2 && isRightPage) {
                                currentScreenIds.getArray().get(1)
                            } else {
                                currentScreenIds.getArray().get(0)
                            };
                        // 双页时，右页需要偏移 x
                        val realX = if(isRightPage) { x - cols / 2 } else x;
                        // Uses the workspace row unchanged as the CellLayout row, so the extra
                        // rows never reach this branch.
                        val cellLayout = workspace.getPageAt(pickScreenId) as? CellLayout;
                        cellLayout?.getChildAt(realX, y);
                    } else if (inWorkSpace) { // 单页
                        // 有落点时格子坐标基于当前页，用当前页的 screenId 取子 View
                        val screenId =
                            if (focalScreenPx != null) {
                                // Focal grids are built on the current page, so the lookup follows
                                // the current page rather than the anchor item's screen.
                                workspace.getScreenIdForPageIndex(workspace.currentPage)
                            } else {
                                itemInfo.screenId
                            }
                        workspace.getScreenWithId(screenId)?.getChildAt(x, y)
                    } else { // hotseat：取当前页的 CellLayout
                        // Hotseat-centered scenes reach workspace rows through the current page.
                        val workspace = launcher.workspace ?: return null;
                        val cellLayout = workspace.getPageAt(workspace.currentPage) as? CellLayout;
                        cellLayout?.getChildAt(x, y);
                    }
                }
            }
        }

        override fun toString(): String {
            return "${super.toString()}, itemInfo=$itemInfo, inWorkSpace=$inWorkSpace, scrolling=$scrolling, inTwoPanel=$inTwoPanel, position=$position, hotseatCount=$hotseatCount, pageIndicatorRowIndex=$pageIndicatorRowIndex, hotseatRowIndex=$hotseatRowIndex, searchBoxRowIndex=$searchBoxRowIndex)"
        }
    }
    /**
     * Covers the app drawer list. Row 0 is a title; with the prediction strip shown there follow a
     * row of predicted apps and a second title on row 2, and then app rows. Positions are adapter
     * indices of the active RecyclerView.
     */
    class InAllApps(launcher: Launcher, private val itemInfo: ItemInfo) : ItemsRippleAnimatorScene() {
        private val launcherRef = WeakReference(launcher)
        /**
         * Decides which of the two position layouts position2XY and xy2Position use.
         */
        private val showPrediction = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(launcher)

        companion object {
            private const val POSITION_PREDICTION_TITLE = 0
            private const val ROW_INDEX_PREDICTION_TITLE = 0
            private const val POSITION_ALL_APP_TITLE = 0
            private const val ROW_INDEX_PREDICTION_CONTENT = 1
            private const val POSITION_PREDICTION_ALL_APP_TITLE = 5
            private const val ROW_INDEX_PREDICTION_ALL_APP_TITLE = 2
            private const val ROW_INDEX_ALL_APP_TITLE = 0
            private const val X_ALL_APP_TITLE_LEFT = 0
            
            private const val INVALID_POSITION = -1
        }

        override val rows: Int
        override val cols: Int

        /**
         * Holds the adapter position of the centered item, or INVALID_POSITION when its title was
         * not found.
         */
        private var position: Int


        /**
         * Inverse of xy2Position. Without predictions and with cols 5, position 7 maps to ((7-1) %
         * 5, (7-1) / 5 + 1), which is (1, 2). An unknown position maps to (-1, -1).
         */
        private fun position2XY(): Pair<Int, Int> {
            val xy =
                if (position == INVALID_POSITION) {
                    -1 to -1
                } else {
                    // With predictions, position 0 is the first title, 1..4 are predicted apps on
                    // row 1, 5 is the second title and later positions are app rows.
                    if (showPrediction) {
                        if (position == 0) { // 预测应用标题在0位置
                            ROW_INDEX_PREDICTION_TITLE to ROW_INDEX_PREDICTION_TITLE
                        } else if (position < POSITION_PREDICTION_ALL_APP_TITLE) { // 预测应用内容
                            (position - 1) % cols to ROW_INDEX_PREDICTION_CONTENT
                        } else if (position == POSITION_PREDICTION_ALL_APP_TITLE) { // 标题
                            // Places the second title at column 1 of row 2.
                            1 to ROW_INDEX_PREDICTION_ALL_APP_TITLE
                        } else { // 所有应用内容
                            // With cols 4, position 6 maps to ((6-2) % 4, 2 + (6-2) / 4), which is
                            // (0, 3).
                            val yTrick = 2
                            (position - 2) % cols to (yTrick + (position - ROW_INDEX_PREDICTION_ALL_APP_TITLE) / cols)
                        }
                    } else {
                        // Without predictions, only position 0 is a title, and every later
                        // position fills rows from row 1.
                        if (position == 0) { // 应用标题在0位置
                            ROW_INDEX_ALL_APP_TITLE to ROW_INDEX_ALL_APP_TITLE
                        } else { // 所有应用内容
                            val yTrick = 1
                            (position - 1) % cols to (position - yTrick) / cols + yTrick
                        }
                    }
                }
            return xy
        }
        /**
         * Maps a cell to its adapter position. Without predictions and with cols 5, the cell (1,
         * 2) gives 5 * 1 + 1 + 1 = 7. Either coordinate at -1 yields INVALID_POSITION.
         */
        private fun xy2Position(x: Int, y: Int): Int {
            // -1, -1 代表无效
            var position = INVALID_POSITION
            if (x != -1 && y != -1) {
                position = 0;
                if (showPrediction) {
                    // 预测应用
                    if (y == ROW_INDEX_PREDICTION_TITLE) {
                        // 标题
                        position += POSITION_PREDICTION_TITLE
                    } else if (y == ROW_INDEX_PREDICTION_CONTENT) {
                        // 内容
                        position += x + 1
                    } else {
                        // With predictions, the cell (0, 3) with cols 4 gives 4 * 1 + 0 + 2 = 6,
                        // matching position2XY.
                        if (y == ROW_INDEX_PREDICTION_ALL_APP_TITLE) {
                            // 标题
                            position += POSITION_PREDICTION_ALL_APP_TITLE
                        } else {
                            // 所有应用内容
                            position += cols * (y - ROW_INDEX_PREDICTION_ALL_APP_TITLE) + x + 2
                        }
                    }
                } else {
                    // 不用预测应用
                    if (y == ROW_INDEX_ALL_APP_TITLE) {
                        // 所有应用标题
                        position += POSITION_ALL_APP_TITLE
                    } else {
                        // 所有应用内容
                        position += cols * (y - 1) + x + 1
                    }
                }
            }
            return position
        }

        /**
         * Is a single cell, assigned in init from the item's position.
         */
        override val centerRect: CenterRect


        override fun xy2View(x: Int, y: Int): View? {
            val launcher = launcherRef.get() ?: return null;
            // Cells that map to no position, or to a holder that is not laid out, give null.
            val getChildPosition = xy2Position(x, y)
            return if (getChildPosition == -1) {
                null
            } else {
                val allAppsView = launcher.appsView
                if (allAppsView == null) null
                else {
                    val apps = allAppsView.activeRecyclerView ?: return null
                    // Off-screen positions have no view holder, so they resolve to null.
                    val viewItem: RecyclerView.ViewHolder = apps.findViewHolderForAdapterPosition(getChildPosition) ?: run {
                        null
                    } ?: return null
                    val itemView = viewItem.itemView ?: return null;
                    // Title rows are RelativeLayouts. Column 0 takes their first child and any
                    // other column the second, which pairs with addNearbyTitle adding only the
                    // first and last columns.
                    if (itemView is RelativeLayout) {
                        val childCount = itemView.childCount;
                        if (x == 0) {
                            if (childCount > 0) itemView.getChildAt(0)
                            else null
                        } else {
                            if (childCount > 1) itemView.getChildAt(1)
                            else  null
                        }
                    } else {
                        itemView
                    }
                }
            }
        }

        /**
         * Reads the list from the drawer; the lookup below matches the item by title.
         */
        init {
            val apps = launcher.appsView.activeRecyclerView.apps
            rows = apps.numAppRows;
            cols = launcher.deviceProfile.allapps().numShownAllAppsColumns
            // Takes the first app whose title matches; -1 when none does.
            val index = apps.apps.indexOfFirst { it.title == itemInfo.title }
            position = index
            // Without predictions, index 0 gets position 1 and therefore the cell (0, 1). With
            // predictions, 5 more is added before the 1.
            if (index != INVALID_POSITION) {
                // 标题占 1 个位置；显示预测应用时，前面还有预测应用标题和内容
                position = (if (showPrediction) POSITION_PREDICTION_ALL_APP_TITLE else 0) + 1 + index
            }
            // An unfound item gives the center (-1, -1); no cell matches it, and xy2View resolves
            // -1 coordinates to null.
            val (x, y) = position2XY()
            centerRect = CenterRect(x, y, x, y)
        }

        /**
         * 返回当前 position 对应的 item 视图
         */
        fun centerViewByItemInfo(): View? {
            // Resolves the adapter position directly, without a cell, so it works for titles and
            // for apps alike.
            val launcher = launcherRef.get() ?: return null;
            return launcher.appsView.activeRecyclerView.findViewHolderForAdapterPosition(position)?.itemView
        }

        /**
         * Keys cells by squared distance as the base search does, but a title row contributes only
         * its first and last columns.
         */
        override fun searchNearbyCells(): TreeMap<Int, MutableList<Pair<Int, Int>>> {
            val distance2NearbyCoords = TreeMap<Int, MutableList<Pair<Int, Int>>>()
            for (y in yRange) { // 遍历可能受影响区域的 y 坐标
                for (x in xRange) { // 遍历可能受影响区域的 x 坐标
                    // 排除 centerRect 内的坐标
                    if (x >= centerRect.left && x <= centerRect.right && y >= centerRect.top && y <= centerRect.bottom) {
                        continue
                    }
                    // The center is one cell, so this pair of loops runs once per scanned cell.
                    for (cx in centerRect.left..centerRect.right) {
                        for (cy in centerRect.top..centerRect.bottom) {
                            // 标题行只取首尾两格
                            if (showPrediction) {
                                // On a title row, the current x is ignored and the two end cells
                                // are added instead.
                                if (y == ROW_INDEX_PREDICTION_ALL_APP_TITLE) {
                                    distance2NearbyCoords.addNearbyTitle(y, cx, cy)
                                    continue
                                }
                            } else if (y == ROW_INDEX_ALL_APP_TITLE) {
                                distance2NearbyCoords.addNearbyTitle(y, cx, cy)
                                continue
                            }
                            val distance = computeDistance(x, y, cx, cy)
                            distance2NearbyCoords.getOrPut(distance) { mutableListOf() }.add(Pair(x, y))
                        }
                    }
                }
            }
            return distance2NearbyCoords
        }

        /**
         * Keys each title end by its own squared distance to the center. From the center (1, 3)
         * with cols 5, the row 2 cells (0, 2) and (4, 2) get keys 2 and 10.
         */
        private fun TreeMap<Int, MutableList<Pair<Int, Int>>>.addNearbyTitle(y: Int, centerX: Int, centerY: Int) {
            getOrPut(computeDistance(0, y, centerX, centerY)) { mutableListOf() }.add(Pair(0, y))
            getOrPut(computeDistance(cols - 1, y, centerX, centerY)) { mutableListOf() }.add(Pair(cols - 1, y))
        }

        override fun toString(): String {
            return "${super.toString()}, showPrediction=$showPrediction, position=$position"
        }


    }

    /**
     * Carries the reason a ripple is skipped, and the exception when there is one. The -1 grid
     * size leaves both scan ranges empty and xy2View always returns null.
     */
    class Invalid(val desc: String, val e: Throwable? = null) : ItemsRippleAnimatorScene() {
        override val rows = -1
        override val cols = -1
        /**
         * Uses (-1, -1, -1, -1), which lies outside every grid.
         */
        override val centerRect = CenterRect.default

        override fun xy2View(x: Int, y: Int): View? = null

        override fun toString(): String {
            return "$desc ${e?.stackTraceToString() ?: ""} \n ${super.toString()}"
        }
    }

    companion object {
        private const val TAG = "ItemsRippleAnimatorScene"
        /**
         * Sets how many cells outward the default scan windows reach on each side of the center.
         */
        const val MAX_LEVEL = 3
        private const val DEFAULT = -1

        /**
         * Holds inclusive cell bounds; toRectF keeps the same four numbers as floats for the
         * distance math.
         */
        data class CenterRect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
            fun toRectF() = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

            override fun toString(): String = "$left, $top, $right, $bottom"

            companion object {
                @JvmStatic
                val default = CenterRect(-1, -1, -1, -1)
            }
        }

        /**
         * Items outside the drawer state are treated as home screen items.
         */
        private fun handleItemInAllApps(launcher1: Launcher, itemInfo: ItemInfo): ItemsRippleAnimatorScene =
            if (launcher1.isInState(LauncherState.ALL_APPS)) {
                InAllApps(launcher1, itemInfo)
            } else {
                // 不在应用抽屉时按桌面处理
                handleItemInDesktop(launcher1, itemInfo)
            }

        /**
         * Returns a workspace scene only when the item's page is visible, no folder is open and
         * the drawer is closed. During a scroll, the scrolled-over pages count as visible.
         */
        private fun handleItemInDesktop(launcher: Launcher, itemInfo: ItemInfo): ItemsRippleAnimatorScene {
            val workspace = launcher.workspace ?: return Invalid("workspace = null")
            val inScrolling = workspace.scroller?.isFinished?.not() ?: false
            val itemPage = workspace.getPageIndexForScreenId(itemInfo.screenId)
            val visiblePages = if (inScrolling) workspace.getPageIndices(workspace.mCurrentScrollOverPage) else workspace.visiblePageIndices
            // A page missing from the visible set gives an Invalid scene that lists the pages, for
            // logging.
            return if (visiblePages.contains(itemPage)) {
                val folder = Folder.getOpen(launcher)
                if (folder != null) {
                    return Invalid("folder is opened")
                }
                if (launcher.isInState(LauncherState.ALL_APPS)) {
                    return Invalid("all apps is opened")
                }
                InDesktop(launcher, itemInfo, true, inScrolling)
            } else {
                Invalid("not on the current page: visiblePages = ${visiblePages.joinToString()}, itemPage = $itemPage")
            }
        }

        /**
         * Hotseat ripples are skipped while the toggle bar is shown; otherwise the scene is built
         * with no scrolling and no finger point.
         */
        private fun handleItemInHotseat(launcher1: Launcher, itemInfo: ItemInfo): ItemsRippleAnimatorScene {
            return if (launcher1.isInState(LauncherState.TOGGLE_BAR)) {
                return Invalid("skip hotseat rippling in edit mode")
            } else {
                val handleItemInDesktop =
                    InDesktop(launcher1, itemInfo, false, false)
                handleItemInDesktop
            }
        }

        /**
         * Uses the item's page-local cells and span. An item at (2,1) with spanX 2 and spanY 1
         * yields (2,1)-(3,1).
         */
        private fun ItemInfo.toCenterRect(): CenterRect {
            val left = cellX
            val top = cellY
            val right = cellX + spanX - 1
            val bottom = cellY + spanY - 1
            return CenterRect(left, top, right, bottom)
        }

        /**
         * 获取 view 在屏幕上的中心点坐标
         */
        fun View.centerLocation(): IntArray =
            IntArray(2).also {
                // Starts from the view's top-left on screen and then adds half of its size.
                getLocationOnScreen(it)
                var w = width
                var h = height
                // A view that has not been measured reports 0×0. Its size is then rebuilt from the
                // cell size times its span, for example 100 × 2 = 200 wide, which moves the center
                // 100 px right.
                if (w == 0 && h == 0) {
                    // 宽高都为 0 时，用所在 CellLayout 的格子大小和跨度计算宽高
                    val sc = parent as? ShortcutAndWidgetContainer
                    // The fallback needs the CellLayout parent chain and its layout params;
                    // otherwise the top-left corner is used as the center.
                    if (sc != null) {
                        val cl = sc.parent as? CellLayout
                        val lp = layoutParams as? CellLayoutLayoutParams
                        if (lp != null && cl != null) {
                            w = cl.cellWidth * lp.cellHSpan
                            h = cl.cellHeight * lp.cellVSpan
                            LogUtils.w(TAG, "centerView w,h = 0,0 compute(layoutParams + cellLayout) w,h = $w,$h")
                        }
                    }
                }
                it[0] += w / 2
                it[1] += h / 2
            }


        /**
         * Returns null when no blocking condition applies; any non-null result should be returned
         * as the scene.
         */
        private fun handleInvalidScene(
            launcher: Launcher?,
            centerView: View,
            animParam: AnimParam,
        ): ItemsRippleAnimatorScene? {
            // Checks run in order, so the first failing condition names the Invalid scene.
            return if (launcher == null) {
                return Invalid("launcher is null")
            } else if (!launcher.isStarted && !launcher.isResumed) {
                return Invalid("launcher is not shown")
            } else {
                val launcher1 = launcher as? com.android.launcher.Launcher
                if (launcher1 != null &&
                    launcher1.iconFallenStatesTouchController?.let { it.isInFalling || it.isInstateIconFallen } == true
                    ) {
                    return Invalid("in falling state")
                } else if (AppCustomizerManager.getInstance().isShowAppEdit) {
                    return Invalid("appEdit is shown")
                } else {
                    // The remaining checks depend on the animation type.
                    when (animParam) {
                        is AnimParam.ItemAdd -> {
                            // An item that is being added while it is itself being dragged, alone
                            // or in a batch selection, gets no ripple.
                            if (launcher.dragLayer.isDragging(centerView)) {
                                return Invalid("view is be dragged")
                            } else {
                                val batchDragViewManager = launcher1?.batchDragViewManager
                                if (batchDragViewManager != null && batchDragViewManager.isDragging()) {
                                    val selectedViewList = batchDragViewManager.selectedViewList
                                    if (selectedViewList != null) {
                                        for (selectable in selectedViewList) {
                                            if (selectable.getOriginalView() == centerView) {
                                                return Invalid("view is be batch dragged")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        is AnimParam.ItemDrag -> {
                            // Drags are skipped while the overlay is showing, while a floating
                            // view is open, or while the layout is locked.
                            val client = OverlayService.getInstance(launcher).client
                            if (client != null && client.mAssistScreenShowing) {
                                return Invalid("Overlay is shown")
                            } else if (AbstractFloatingView.hasOpenView(launcher, 2)) {
                                return Invalid("AbstractFloatingView is shown")
                            } else if (LauncherSettingsUtils.isLauncherLayoutLocked(launcher)){
                                return Invalid("launcher layout is locked")
                            }
                        }
                        is AnimParam.ItemDragClearBadge -> {
                            // 指纹清角标：与 ItemDrag 相同的检查
                            val client = OverlayService.getInstance(launcher).client
                            if (client != null && client.mAssistScreenShowing) {
                                return Invalid("Overlay is shown")
                            } else if (AbstractFloatingView.hasOpenView(launcher, 2)) {
                                return Invalid("AbstractFloatingView is shown")
                            } else if (LauncherSettingsUtils.isLauncherLayoutLocked(launcher)){
                                return Invalid("launcher layout is locked")
                            }
                        }
                        is AnimParam.ItemRemove -> {
                            // Removal always yields an Invalid scene.
                            return Invalid("remove ripple animator is not support")
                        }
                        else -> {
                        }
                    }
                    // Any other animation type passes with no further checks.
                    null;
                }
            }
        }

        /**
         * 指纹清角标：以手指在屏幕上的落点为波纹中心创建桌面场景。
         * 与 [create] 共用无效场景检查。
         */
        @JvmStatic
        fun createDesktopClearBadgeFocal(
            launcher: Launcher,
            focalScreenPx: IntArray,
            animParam: AnimParam.ItemDragClearBadge,
        ): ItemsRippleAnimatorScene {
            // Builds a home-screen scene centered on a finger point instead of on an item view. A
            // real item is still needed as an anchor: it chooses between workspace and hotseat,
            // and it must be on a visible page.
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "createDesktopClearBadgeFocal position: ${focalScreenPx.joinToString(",")} animParam: $animParam",
                )
            }
            // The drag layer stands in for the center view. handleInvalidScene only compares the
            // view for ItemAdd, so the badge-clear path never uses it.
            val centerViewPlaceholder = launcher.dragLayer
            val invalid = handleInvalidScene(launcher, centerViewPlaceholder, animParam)
            if (invalid != null) {
                return invalid
            }

            val workspace = launcher.workspace ?: return Invalid("workspace = null")
            // Borrows the first item found on the current page, or else in the hotseat. With no
            // items at all, no ripple is built.
            val anchorItem = findClearBadgeAnchorItemInfo(launcher) ?: return Invalid("no anchor item for clear badge ripple")

            // -100：桌面容器
            val badgeAnchorInDesktop = anchorItem.container == -100
            // Copies the caller's array, so later changes to it do not move the scene's center.
            val focalPx = focalScreenPx.clone()
            var scene: InDesktop
            // A non-desktop anchor makes a hotseat scene, which is again skipped in the toggle bar
            // state.
            if (!badgeAnchorInDesktop) {
                if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
                    return Invalid("skip hotseat rippling in edit mode")
                }
                scene =
                    InDesktop(
                        launcher,
                        anchorItem,
                        inWorkSpace = false,
                        scrolling = false,
                        focalScreenPx = focalPx,
                    )
            } else {
                // Applies the same visibility, folder and drawer checks as handleItemInDesktop,
                // using the anchor's page.
                val inScrolling = workspace.scroller?.isFinished?.not() ?: false
                val anchorPage = workspace.getPageIndexForScreenId(anchorItem.screenId)
                val visiblePages = if (inScrolling) workspace.getPageIndices(workspace.mCurrentScrollOverPage) else workspace.visiblePageIndices
                if (!visiblePages.contains(anchorPage)) {
                    return Invalid("not on the current page: visiblePages = ${visiblePages.joinToString()}, itemPage = $anchorPage")
                }
                if (Folder.getOpen(launcher) != null) {
                    return Invalid("folder is opened")
                }
                if (launcher.isInState(LauncherState.ALL_APPS)) {
                    return Invalid("all apps is opened")
                }
                scene =
                    InDesktop(
                        launcher,
                        anchorItem,
                        inWorkSpace = true,
                        scrolling = inScrolling,
                        focalScreenPx = focalPx,
                    )
            }

            // animParam must be set before the ring count is computed, because that computation is
            // given the finished scene.
            scene.also {
                it.animParam = animParam
                it.isLargeCenter = AnimParam.isLargeSize(anchorItem)
                // Copies the finger point again, so centerLocation and focalScreenPx do not share
                // an array.
                it.centerLocation = focalPx.clone()
                (it.animParam as? AnimParam.ItemDragClearBadge)?.ringCount =
                    FingerClearBadgeSettingsUtils.calculateClearBadgeRippleRingCount(launcher, it)
            }
            return scene
        }

        /**
         * 找一个清角标时用作扫描参照的图标 [ItemInfo]。
         * 优先用当前页 CellLayout 上第一个 tag 为 [ItemInfo] 的图标；找不到再用 Hotseat 中的。
         */
        private fun findClearBadgeAnchorItemInfo(launcher: Launcher): ItemInfo? {
            // Scans the current page first and returns the first child whose tag is an ItemInfo.
            val workspace = launcher.workspace ?: return null
            val currentPage = workspace.getPageAt(workspace.currentPage)
            if (currentPage is CellLayout) {
                val container = currentPage.shortcutsAndWidgets
                for (i in 0 until container.childCount) {
                    val child = container.getChildAt(i)
                    val info = child.tag as? ItemInfo
                    if (info != null) {
                        return info
                    }
                }
            }
            // Falls back to the hotseat when the current page has no tagged child.
            val hotseat = launcher.hotseat
            val container = hotseat?.shortcutsAndWidgets
            if (container != null) {
                for (i in 0 until container.childCount) {
                    val child = container.getChildAt(i)
                    val info = child.tag as? ItemInfo
                    if (info != null) {
                        return info
                    }
                }
            }
            return null
        }


        /**
         * Builds the scene for a ripple centered on an existing item view, picking the subtype by
         * item type and container id, then fills in the shared fields.
         */
        @JvmStatic
        fun create(centerView: View, itemInfo: ItemInfo, animParam: AnimParam): ItemsRippleAnimatorScene {
            // Uses the created activity, which may be null; that case is turned into an Invalid
            // scene below.
            val launcher = Launcher.ACTIVITY_TRACKER.createdActivity
            // Runs before the try, so the try block covers only the subtype selection.
            val handleInvalidScene = handleInvalidScene(launcher, centerView, animParam)
            val container = itemInfo.container
            var scene: ItemsRippleAnimatorScene // 在try-catch块外声明变量
            try {
                // Branch order matters. AppInfo items go to the drawer whatever their container
                // is, and any non-negative container is treated as a folder id.
                scene = when {
                    // 异常情况检查布局
                    launcher == null -> Invalid("launcher is null")
                    handleInvalidScene != null -> handleInvalidScene
                    // 表示应用抽屉ItemInfo
                    itemInfo is AppInfo -> handleItemInAllApps(launcher, itemInfo)
                    // 表示在文件夹内的图标
                    container >= 0 -> handleItemInFolder(launcher, centerView, itemInfo, container, animParam)
                    // 表示在桌面中的图标
                    container == -100 -> handleItemInDesktop(launcher, itemInfo)
                    // 表示在Hotseat中的图标
                    container == -101 -> handleItemInHotseat(launcher, itemInfo)
                    // 容器 -104 同样按应用抽屉处理
                    container == -104 -> handleItemInAllApps(launcher, itemInfo)

                    else -> Invalid("unknown containerId = $container")
                }
            } catch (e: Exception) {
                // 捕获异常并创建调试场景
                scene = Invalid("create ItemsRippleAnimatorScene error", e)
            }

            // Badge-clear animations keep their own level. On large screens, hotseat ripples get
            // level 7 and other scenes level 5; elsewhere the level is left unchanged.
            if (animParam !is AnimParam.ItemDragClearBadge){
                animParam.animLevel = if (ItemsRippleAnimator.isLargeScreen()) {
                    if (scene is InDesktop && !(scene.inWorkSpace)) { // hot seat，但平板，强制用level = 7，
                        7
                    } else {
                        5
                    }
                } else {
                    animParam.animLevel
                };
            }

            // 设置动画参数、是否大图标与中心点
            scene.also {
                // Also runs for Invalid scenes, so every returned scene can be logged with its
                // parameters.
                it.animParam = animParam
                it.isLargeCenter = AnimParam.isLargeSize(itemInfo)
                // centerLocation is read from the view at creation time, so it does not follow the
                // view if the view moves later.
                it.centerLocation = centerView.centerLocation()
            }
            return scene
        }

        /**
         * Handles an item inside a folder. An open folder with a matching id gives a folder scene;
         * a closed folder restarts creation on the folder's own icon.
         */
        private fun handleItemInFolder(
            launcher1: Launcher,
            centerView: View,
            itemInfo: ItemInfo,
            containerId: Int,
            animParam: AnimParam,
        ): ItemsRippleAnimatorScene {
            // The return inside run leaves handleItemInFolder directly when the open folder is the
            // hidden-apps folder.
            val scene =
                Folder.getOpen(launcher1)?.run {
                    // 文件夹已打开，在文件夹内执行动画
                    if (this is AppHiddenFolder) {
                        return Invalid("in app hidden folder")
                    }
                    // Only the open folder whose id equals the item's container qualifies.
                    val openFolderItemInfo = info
                    if (openFolderItemInfo == null) {
                        Invalid("open folder tag(ItemInfo) is null")
                    } else if (containerId != openFolderItemInfo.id) {
                        Invalid("not in the current open folder")
                    } else {
                        InFolder(launcher1, itemInfo).let {
                            // Adding an item to a page that is not shown is skipped. With maxSize
                            // 9 (3×3), rank 10 is on page 1.
                            if (animParam is AnimParam.ItemAdd && itemInfo.rank / it.maxSize != mContent.currentPage) {
                                Invalid("not in the current page on open folder")
                            } else {
                                it
                            }
                        }
                    }
                } ?: run {
                    //文件夹在桌面，根据容器ID获取Item，并执行动画
                    val folderIcon =
                        WorkspaceHelper.getHomescreenIconByItemId(
                            launcher1.workspace,
                            itemInfo.container,
                        )
                    // Finds the folder's icon on the home screen by the container id and reads its
                    // ItemInfo.
                    val itemInfoWithFolder = folderIcon?.tag as? ItemInfo
                    // Calls create again with the folder's ItemInfo, so the ripple is centered on
                    // the folder icon in its workspace or hotseat position.
                    itemInfoWithFolder?.let { create(centerView, it, animParam) }
                        ?: let { Invalid("folder tag(ItemInfo) is null") }
                }
            return scene
        }


    }
}
