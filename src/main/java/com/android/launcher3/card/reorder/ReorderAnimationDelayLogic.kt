/*
 * Computes start delays for reorder animations so that moved items start in waves, and moves a run
 * of children one cell along a grid. generateReorderResponseMap compares each view's current cell
 * with its target cell to sort it into one of four direction queues. assignReorderDelay then gives
 * each queue its own rising delay sequence. animateFolderChildToPosition and getReorderResponse
 * both pass their views through that map, and both skip the work when the light OS animation
 * feature is on. getExtrusionDelay is a separate linear delay based on column.
 */
package com.android.launcher3.card.reorder

import android.util.ArrayMap
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.celllayout.ItemConfiguration
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.CellAndSpan
import com.oplus.basecommon.log.LogUtils
import java.util.Comparator
import java.util.PriorityQueue
import kotlin.jvm.JvmStatic

object ReorderAnimationDelayLogic {
    private const val TAG = "ReorderAnimationDelayLogic"
    private const val HORIZONTAL = 1
    private const val VERTICAL = 2

    /**
     * Walks linear cell indices from startPos in steps of direction until it reaches endPos, where
     * index = y * gridCountX + x. Each occupied cell's child moves back one step to the previous
     * index. For example, with gridCountX 4, startPos 5, direction 1 and endPos 7, the child at
     * (2,1) moves to (1,1) and the child at (3,1) moves to (2,1). Returns false and does nothing
     * when light OS animation is on.
     */
    @JvmStatic
    fun animateFolderChildToPosition(cellLayout: CellLayout, startPos: Int, endPos: Int,
            direction: Int, gridCountX: Int): Boolean {
        if (AppFeatureUtils.isLightOSAnimation()) return false
        val viewPositions = ArrayMap<View, CellAndSpan>()
        var curPos = startPos
        while (true) {
            val nextPos = curPos + direction
            val x = nextPos % gridCountX
            val y = nextPos / gridCountX
            val v = cellLayout.getChildAt(x, y)
            val info = v?.tag as? ItemInfo
            // Empty cells are skipped, and the walk continues past them.
            if (v == null || info == null) {
                if (LogUtils.isLoggableVerbose()) LogUtils.v(TAG,
                    "animateFolderChildToPosition, ignore the empty cell,check the next pose")
            } else {
                viewPositions[v] = CellAndSpan(
                    curPos % gridCountX, curPos / gridCountX, info.spanX, info.spanY)
            }
            curPos = nextPos
            if (curPos == endPos) break
        }
        // Views whose cell does not change get no entry in the map, so they start with a delay of
        // 0.
        val responseMap = generateReorderResponseMap(viewPositions, null) ?: return false
        // The spring path receives the delay unchanged, while the plain path receives delay * 1000
        // truncated to an int.
        for ((view, cellAndSpan) in viewPositions) {
            val delay = responseMap[view] ?: 0.0f
            // Only the launcher's own cell layouts move by spring; a plain one moves in a line.
            (cellLayout as? com.android.launcher3.OplusCellLayout)?.animateChildToPositionBySpring(
                view, cellAndSpan.cellX, cellAndSpan.cellY,
                0.0f, delay, true, true, false, null)
                ?: cellLayout.animateChildToPosition(view, cellAndSpan.cellX, cellAndSpan.cellY,
                    (delay * 1000).toInt(), 0, true, true)
        }
        return true
    }

    /**
     * The drag view is excluded, and only views whose target differs from their ItemInfo cell are
     * queued. A vertical change takes priority over a horizontal one, so a diagonal move goes into
     * the up or down queue. The up and left queues pop the smallest coordinate first, and the down
     * and right queues pop the largest first. Every view tag must be an ItemInfo, or the cast
     * throws.
     */
    @JvmStatic
    fun generateReorderResponseMap(arrayMap: ArrayMap<View, CellAndSpan>,
            dragView: View?): ArrayMap<View, Float> {
        val responseMap = ArrayMap<View, Float>()
        // Queue of items that have shifted up
        val upColumnQueue = PriorityQueue(Comparator<View> { o1, o2 ->
            (o1.tag as ItemInfo)
                .cellY.compareTo((o2.tag as ItemInfo).cellY)
        })
        // Queue of items that have shifted down
        val downColumnQueue = PriorityQueue(Comparator<View> { o1, o2 ->
            (o2.tag as ItemInfo)
                .cellY.compareTo((o1.tag as ItemInfo).cellY)
        })
        // Queue of items that have shifted left within their row
        val leftRowQueue = PriorityQueue(Comparator<View> { o1, o2 ->
            (o1.tag as ItemInfo)
                .cellX.compareTo((o2.tag as ItemInfo).cellX)
        })
        // Queue of items that have shifted right within their row
        val rightRowQueue = PriorityQueue(Comparator<View> { o1, o2 ->
            (o2.tag as ItemInfo)
                .cellX.compareTo((o1.tag as ItemInfo).cellX)
        })
        for ((key, value) in arrayMap) {
            val child = key.tag as ItemInfo
            val cellAndSpan = value
            if (key != dragView &&
                (child.cellX != cellAndSpan.cellX || child.cellY != cellAndSpan.cellY)) {
                if (cellAndSpan.cellY < child.cellY) upColumnQueue.add(key)
                else if (cellAndSpan.cellY > child.cellY) downColumnQueue.add(key)
                else if (cellAndSpan.cellX < child.cellX) leftRowQueue.add(key)
                else if (cellAndSpan.cellX > child.cellX) rightRowQueue.add(key)
            }
        }
        // Each queue starts its own sequence at 0.3, so the four directions overlap in time rather
        // than running one after another.
        assignReorderDelay(responseMap, upColumnQueue, VERTICAL, "top")
        assignReorderDelay(responseMap, downColumnQueue, VERTICAL, "bottom")
        assignReorderDelay(responseMap, leftRowQueue, HORIZONTAL, "left")
        assignReorderDelay(responseMap, rightRowQueue, HORIZONTAL, "right")
        return responseMap
    }

    /**
     * The delay drops by 17 for each column to the right. With countX 4, cellX 1 gives 50 + 3 * 17
     * = 101, and cellX 3 gives 67.
     */
    @JvmStatic
    fun getExtrusionDelay(countX: Int, cellX: Int): Long {
        return 50L + ((countX - cellX) * 17L)
    }

    /**
     * A null result under light OS animation tells the caller to skip staggering.
     */
    fun getReorderResponse(solution: ItemConfiguration, dragView: View?): ArrayMap<View, Float>? {
        if (AppFeatureUtils.isLightOSAnimation()) return null
        return generateReorderResponseMap(solution.map, dragView)
    }

    // Assign each queued view a delay that grows with every new row or column it reaches
    private fun assignReorderDelay(responseMap: ArrayMap<View, Float>,
            reorderQueue: PriorityQueue<View>, direction: Int, dir: String) {
        // curPos starts at 0, so a first item at coordinate 0 keeps 0.3 and any other first item
        // gets 0.34. For example, an up queue with rows 1, 1 and 3 gets delays of 0.34, 0.34 and
        // 0.38.
        var delay = 0.3f
        var curPos = 0
        while (!reorderQueue.isEmpty()) {
            val view = reorderQueue.poll()
            if (view != null) {
                val itemInfo = view.tag as ItemInfo
                val cellXOrY =
                    if (direction == HORIZONTAL) itemInfo.cellX else itemInfo.cellY
                if (curPos != cellXOrY) delay += 0.04f
                responseMap[view] = delay

                if (LogUtils.isLoggableVerbose()) {
                    val title = itemInfo.title
                    val cellX = itemInfo.cellX
                    val cellY = itemInfo.cellY
                    LogUtils.v(
                        TAG,
                        "assignReorderDelay(), view=$title, dir=$dir " +
                            ",direction=$direction, cellX/Y=$cellX/$cellY, curPos=$curPos --> " +
                            "$cellXOrY, delay=$delay"
                    )
                }
                // Items sharing a row or column with the previous item keep the same delay,
                // because only a change in coordinate adds 0.04.
                curPos = cellXOrY
            }
        }
    }
}
