/*
 * Maps an index-and-rectangle pair to its rectangle's bottom edge, so callers can order pairs by
 * that float.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：矩形 Bottom
 */
private object PanoramaLayoutSolverSolveLayoutPosition5Bottom : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.bottom
    }
}
