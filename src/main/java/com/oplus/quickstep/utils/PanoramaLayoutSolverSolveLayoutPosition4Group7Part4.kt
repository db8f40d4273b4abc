/*
 * Maps an index-and-rectangle pair to its Int index, so ties on geometry can fall back to index
 * order.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：索引
 */
private object PanoramaLayoutSolverSolveLayoutPosition4Group7Part4 : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.first
    }
}
