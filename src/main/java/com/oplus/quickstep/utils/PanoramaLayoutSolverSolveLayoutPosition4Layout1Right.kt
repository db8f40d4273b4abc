/*
 * Maps an index-and-rectangle pair to its rectangle's right edge; rectangles of different widths
 * can share one.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：矩形 Right
 */
private object PanoramaLayoutSolverSolveLayoutPosition4Layout1Right : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.right
    }
}
