/*
 * Extends ItemConfiguration with helpers that reset, deep-copy, compare and log a candidate
 * placement: the result cell and span, isSolution, and the per-view map, savedMap and sortedViews.
 * success and failed set the result fields, while clear and remove also edit the three
 * collections.
 */
package com.android.launcher3.card.reorder

import android.util.ArrayMap
import android.view.View
import com.android.launcher3.celllayout.ItemConfiguration
import com.android.launcher3.util.CellAndSpan

class CardConfiguration : ItemConfiguration() {

    /**
     * Lists each view through getViewMsg with its CellAndSpan, one entry per line.
     */
    private fun <K : View, V : CellAndSpan> print(arrayMap: ArrayMap<out K, V>): String {
        val r = StringBuilder()
        for ((view, cellAndSpan) in arrayMap) {
            r.append(" \n view=").append(CardReorderInject.getViewMsg(view))
                .append(", cellAndSpan=").append(cellAndSpan)
        }
        return r.toString()
    }

    /**
     * Each map entry is copied into a new CellAndSpan, so shifting positions here leaves the
     * source's entries untouched; savedMap gets an empty CellAndSpan per view and sortedViews
     * follows the source map's iteration order.
     */
    fun deepCopyFrom(copy: ItemConfiguration) {
        map.clear()
        savedMap.clear()
        sortedViews.clear()
        copyFrom(copy)
        for (e in copy.map) {
            val view = e.key
            val cellAndSpan = e.value
            map[view] = CellAndSpan(cellAndSpan.cellX, cellAndSpan.cellY, cellAndSpan.spanX, cellAndSpan.spanY)
            savedMap[view] = CellAndSpan()
            sortedViews.add(view)
        }
    }

    /**
     * Resets to a non-solution with cell (-1, -1) and a 1x1 span.
     */
    fun failed() {
        isSolution = false
        cellX = -1
        cellY = -1
        spanX = 1
        spanY = 1
    }

    fun clear() {
        map.clear()
        savedMap.clear()
        sortedViews.clear()
        failed()
    }

    fun print(): String {
        return "{cellAndSpan=(${cellX}, ${cellY}, ${spanX}, ${spanY}), " +
                "isSolution=${isSolution}, " +
                "map=${print(map)}"
    }

    override fun toString(): String {
        return "super:${super.toString()}, " +
                "cellAndSpan=(${cellX}, ${cellY}, ${spanX}, ${spanY}), " +
                "isSolution=${isSolution}"
    }

    /**
     * Compares only cell and span; isSolution and the maps are ignored, and null never matches.
     */
    fun sameAs(other: CardConfiguration?): Boolean {
        return other != null && other.cellX == cellX && other.cellY == cellY
                && other.spanX == spanX && other.spanY == spanY
    }

    /**
     * Both arrays must hold at least two elements.
     */
    fun success(result: IntArray, resultSpan: IntArray) {
        isSolution = true
        cellX = result[0]
        cellY = result[1]
        spanX = resultSpan[0]
        spanY = resultSpan[1]
    }

    fun remove(view: View) {
        map.remove(view)
        savedMap.remove(view)
        sortedViews.remove(view)
    }
}
