/*
 * Keeps the per-drag reorder state of one CellLayout between calls. onPerformStart loads the touch
 * pixel, spans, drag view, mode and starting cells. calculateDirection turns them into the nearest
 * cell area and a drop direction, and onFoundSolution stores the first found solution in
 * realtimeSolution. onPerformDone resets the pixel records, results, flags and neighbor state, but
 * only if a solution was found since the last reset. The mFirstReorder flag links these calls: it
 * stays true from construction or reset until the first onFoundSolution, and it gates the
 * realtimeSolution copy, the resizeMode lookup and the reset.
 */
package com.android.launcher3.card.reorder

import android.os.Debug
import android.view.View
import com.android.common.util.WidgetUtils
import com.android.launcher.Launcher
import com.android.launcher.batchdrag.BatchDragView
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

/**
 * These fields are generally classified as follows:
 *  基本信息：launcher、cellLayout、index
 *  初始值：pixel、minSpan、span、dragView、batchDragViewList、dragMode
 *  当前值：所有的performResult
 *  上一个值：所有的preReordery、所有的preValidResult
 *  求值录结果：realtimeSolution
 *  实时变换状态判断：hasExtrusion、hasNeighbor，每次变换都重置。
 *  卡片：neighborViews
 */
class ReorderLayoutInspector(var launcher: Launcher, cellLayout: CellLayout) {

    /**
     * Time in milliseconds of the last recordPixelXY call that wrote a position; 0 means none
     * since the last reset.
     */
    var preReorderTime: Long = 0
        private set
    /**
     * True until onFoundSolution runs after construction or a reset; onPerformDone sets it back to
     * true.
     */
    private var mFirstReorder = true
    /**
     * Direction cached by calculateDirection for drag modes 2 to 4; -100 in both slots marks the
     * cache as used, so the next call computes a fresh vector.
     */
    private val mPreviousReorderDirection = intArrayOf(-1, -1)

    var cellLayout = cellLayout

    var batchDragViewList: List<BatchDragView>? = null
    var dragView: View? = null

    var dragMode = -1
    var reorderScreenId = 0

    var hasExtrusion = false      //反生过挤压移动
    var isCellLayoutChild = false //父控件是CellLayout
    var hasNeighbor = false       //是否发生过卡片复位

    /** 画面层实时求值结果，包括所有发生变动的卡片和主卡片  */
    val realtimeSolution = CardConfiguration()

    /** 画面层上次求值TopLeft坐标  */
    val preReorderPixel = intArrayOf(0, 0)

    /** 画面层上次求值坐标  */
    val preValidResult = intArrayOf(-1, -1)

    /** 画面层当前求值TopLeft坐标  */
    val pixel = IntArray(2)

    /** 画面层当前求值结果  */
    val performResult = intArrayOf(-1, -1)

    /** 数据层针对触屏上屏时的求值结果  */
    val dragResult = intArrayOf(-1, -1)
    /** 数据层针对触屏上屏时的求值结果  */
    val dragResultSpan = IntArray(2)

    /** 图标拖动方向向量  */
    val directionVector = intArrayOf(-1, -1)

    /**
     * 拖动View的初始宽高(按照cell数往上取整)
     * 下标[0]为InfoSpanX, [1] InfoSpanY
     */
    val minSpan = IntArray(2)

    /** 当前拖动View的实时宽高(按照cell数往上取整)  */
    val span = IntArray(2)

    /** 拖动View的初始坐标(cellX, cellY)  */
    val dragViewLocation = intArrayOf(-1, -1)

    /**
     * When false, initTmpOccupancy leaves mTmpOccupied untouched unless forced; onPerformDone sets
     * it back to true.
     */
    var isCommit = true

    val neighbor: CardNeighbor = CardNeighbor(this)

    fun getIndex(): Int {
        return launcher.workspace.getPageIndexForScreenId(cellLayout.getScreenId())
    }

    /**
     * 获取拖拽View的面积，返回int
     */
    fun getDragArea(): Int {
        // Both spans at -1 mean no size has been set and give an area of 0; otherwise the spans
        // are multiplied, so span (2, 3) gives 6.
        return if (span[0] == -1 && span[1] == -1) {
            0
        } else span[0] * span[1]
    }

    var resizeMode: Int = 3
        private set

    /**
     * ShortcutAndWidgetContainer的上级CellLayout的screenId
     * @param v 需要找到上级CellLayout的view
     */
    private fun screenId(v: View?): Int {
        // A null view yields a null parent, which fails the container check and gives -1, as does
        // a view outside a ShortcutAndWidgetContainer or a container not held by an
        // OplusCellLayout.
        return v?.parent.let { container ->
            if (container is ShortcutAndWidgetContainer) {
                val parent = container.parent
                if (parent is OplusCellLayout) {
                    parent.getScreenId()
                } else {
                    -1
                }
            } else {
                -1
            }
        }
    }

    /**
     * 通过CardConfiguration类型实例赋值dragResult数组
     * @param solution 卡片求值结果
     */
    fun applySolutionToResult(solution: CardConfiguration?) {
        // A null solution sets all four values to -1.
        dragResult[0] = (solution?.cellX ?: -1)
        dragResult[1] = (solution?.cellY ?: -1)
        dragResultSpan[0] = (solution?.spanX ?: -1)
        dragResultSpan[1] = (solution?.spanY ?: -1)
    }

    /**
     * 求最近的落位区域以及拖动方向向量
     */
    fun calculateDirection() {
        // We find the nearest cell into which we would place the dragged item,
        // assuming there's nothing in its way.
        cellLayout.findNearestArea(
            pixel[0],
            pixel[1],
            span[0],
            span[1],
            performResult
        )
        // In modes 2, 3 and 4 the cached direction is reused while it is not the -100 marker;
        // modes 2 and 3 then mark it used so only one call reuses it, while mode 4 keeps reusing
        // it. The cache starts at (-1, -1), not -100, so the first such call after construction
        // yields (-1, -1).
        if ((dragMode == 2) || (dragMode == 3) || (dragMode == 4)) {
            var direction = mPreviousReorderDirection[0]
            if (direction != -100) {
                directionVector[0] = direction.apply {
                    mPreviousReorderDirection[0]
                }
                directionVector[1] = mPreviousReorderDirection[1]
                if (dragMode == 2 || dragMode == 3) {
                    mPreviousReorderDirection[0] = -100
                    mPreviousReorderDirection[1] = -100
                }
            } else {
                // No cached direction: compute a new one from the pixel, span and nearest area,
                // and cache it for the next call.
                cellLayout.getDirectionVectorForDrop(
                    pixel[0], pixel[1], span[0], span[1],
                    dragView, performResult, directionVector
                )
                mPreviousReorderDirection[0] = directionVector[0]
                mPreviousReorderDirection[1] = directionVector[1]
            }
        } else {
            // Other modes always compute a fresh vector but still cache it, so a later call in
            // modes 2 to 4 reuses it.
            cellLayout.getDirectionVectorForDrop(
                pixel[0], pixel[1], span[0], span[1],
                dragView, performResult, directionVector
            )
            mPreviousReorderDirection[0] = directionVector[0]
            mPreviousReorderDirection[1] = directionVector[1]
        }
    }

    /**
     * 清空solution，并拷贝当前布局状态
     * @param solution 求值结果
     */
    fun initSolution(solution: CardConfiguration) {
        // Cleared first so entries of an earlier solution do not mix with the copied layout state.
        solution.clear()
        CardCellsMeasurer.copyStateToSolution(
            solution,
            false, false, dragView, cellLayout
        )
    }

    /**
     * initTmpOccupancy - 用mOccupied覆盖mTmpOccupied
     * @param force 为true时即使未提交也覆盖
     */
    fun initTmpOccupancy(force: Boolean) {
        if (LogUtilsConfig.DEBUG_CELLLAYOUT && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, StringBuilder().apply {
                append("initTmpOccupancy, isCommit=${isCommit}, force=${force},\n")
                append("mOccupied(${cellLayout.mOccupied.hashCode()}):${cellLayout.mOccupied} ")
                append("${if (force || isCommit) "copyTo" else ""} ")
                append("mTmpOccupied(${cellLayout.mTmpOccupied.hashCode()}):${cellLayout.mTmpOccupied}")
            }.toString())
        }
        // Copies the committed grid mOccupied over the scratch grid mTmpOccupied, discarding any
        // trial placement held there.
        if (force || isCommit) {
            cellLayout.mOccupied.copyTo(cellLayout.mTmpOccupied)
        }
    }

    /**
     * onFoundSolution - 找到最后的求值结果
     * @param pushSolution 计算轨迹过程中的最后一次求值结果
     */
    fun onFoundSolution(pushSolution: CardConfiguration) {
        preValidResult[0] = pushSolution.cellX
        preValidResult[1] = pushSolution.cellY
        if (LogUtils.isLoggableDebug()) LogUtils.d(TAG,
            "onFoundSolution(), mFirstReorder=$mFirstReorder, hasNeighbor=${hasNeighbor}, \n" +
                    "pushSolution=$pushSolution , \nrealtimeSolution=$realtimeSolution,Caller=${Debug.getCallers(5)}")
        // Only the first solution after a reset is copied into realtimeSolution; later calls only
        // update preValidResult.
        if (mFirstReorder) {
            mFirstReorder = false
            realtimeSolution.deepCopyFrom(pushSolution)
        }
    }

    /**
     * 重置本次拖动记录的各个状态
     */
    fun onPerformDone() {
        // If no solution was found since the last reset, the state is already clean and only the
        // drag view is cleared.
        if (mFirstReorder) {
            dragView = null
            return
        }
        if (LogUtils.isLoggableDebug()) LogUtils.d(TAG,
            "onPerformDone(), CellLayout: index=${getIndex()}, id=${cellLayout.getScreenId()}, cardScreenId=${CardReorderInject.cardFromScreenId}, reorderScreenId=$reorderScreenId"
        )

        // Restores flags, pixel records, results, timing, resize mode and neighbor data to their
        // start values; mPreviousReorderDirection, dragViewLocation, pixel, span and performResult
        // keep their values.
        mFirstReorder = true
        hasExtrusion = false
        hasNeighbor = false

        preReorderPixel[0] = 0
        preReorderPixel[1] = 0

        preValidResult[0] = -1
        preValidResult[1] = -1

        preReorderTime = 0
        resizeMode = 3

        realtimeSolution.clear()

        neighbor.getNeighborViews().clear()
        neighbor.getNeighborMaps().clear()

        dragView = null
        batchDragViewList = null
        isCommit = true
    }

    /**
     * 初始化各个状态参数
     * @param minSpanX 拖动View的最小宽，按照cell计数，向上取整
     * @param minSpanY 拖动View的最小高，按照cell计数，向上取整
     * @param spanX 当前初始拖动View的宽，按照cell计数，向上取整
     * @param spanY 当前初始拖动View的高，按照cell计数，向上取整
     * @param result 当前初始拖动View的左上方坐标(cellX, cellY)
     * @param mode 拖动View所进入的不同阶段
     */
    fun onPerformStart(
        pixelX: Int,
        pixelY: Int,
        minSpanX: Int,
        minSpanY: Int,
        spanX: Int,
        spanY: Int,
        dragView: View?,
        result: IntArray,
        mode: Int,
        batchDragViewList: List<BatchDragView>?
    ) {
        pixel[0] = pixelX
        pixel[1] = pixelY

        minSpan[0] = minSpanX
        minSpan[1] = minSpanY

        span[0] = spanX
        span[1] = spanY

        // The first non-null drag view is kept until onPerformDone clears it, so later calls
        // passing another view do not replace it.
        if (this.dragView == null) {
            this.dragView = dragView
        }
        this.batchDragViewList = batchDragViewList
        dragResult[0] = result[0]
        dragResult[1] = result[1]
        performResult[0] = result[0]
        performResult[1] = result[1]
        this.dragMode = mode
        // Looks up the drag view among this layout's children and copies its cellX and cellY; if
        // it is not found there, dragViewLocation keeps its earlier value.
        if (dragView != null) {
            val count = cellLayout.shortcutsAndWidgets.childCount
            for (i in 0 until count) {
                val v = cellLayout.shortcutsAndWidgets.getChildAt(i)
                if (v == dragView) {
                    if (v.layoutParams is CellLayoutLayoutParams) {
                        dragViewLocation[0] = (v.layoutParams as? CellLayoutLayoutParams)?.cellX ?: -1
                        dragViewLocation[1] = (v.layoutParams as? CellLayoutLayoutParams)?.cellY ?: -1
                    }
                }
            }
        }
        // resizeMode is read only before the first solution of a drag, so it stays fixed for the
        // rest of that drag.
        if (mFirstReorder) {
            resizeMode = WidgetUtils.enableResize(dragView)
        }
    }

    /**
     * 实时记录拖动View的移动坐标，以及上次移动的时间戳
     * @param init 为true时仅在尚未记录过坐标时记录
     * @param pixelX 当前拖动View的移动坐标x
     * @param pixelY 当前拖动View的移动坐标y
     */
    fun recordPixelXY(init: Boolean, pixelX: Float, pixelY: Float) {
        // With init true, the position is written only while preReorderPixel is still (0, 0), as
        // after construction or onPerformDone; a stored (340, 512) is left as it is.
        if (init && (preReorderPixel[0] != 0 || preReorderPixel[1] != 0)) {
            return
        }
        // toInt truncates toward zero, so 12.9 becomes 12.
        preReorderPixel[0] = pixelX.toInt()
        preReorderPixel[1] = pixelY.toInt()
        preReorderTime = System.currentTimeMillis()
    }

    private companion object {
        private const val TAG = "LCR_ReorderLayoutInspector"
    }
}
