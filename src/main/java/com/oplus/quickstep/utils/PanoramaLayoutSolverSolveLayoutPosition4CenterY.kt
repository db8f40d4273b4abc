/*
 * Maps each pair to its rectangle's vertical centre, (top + bottom) / 2, e.g. top 10, bottom 30
 * gives 20.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：矩形中心 Y
 */
private object PanoramaLayoutSolverSolveLayoutPosition4CenterY : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerY()
    }
}
