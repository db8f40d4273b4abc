/*
 * Maps an index-and-rectangle pair to its Int index, so callers can order pairs by their original
 * index.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：索引
 */
private object PanoramaLayoutSolverSolveLayoutPosition5Group11Part4 : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.first
    }
}
