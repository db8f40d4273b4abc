/*
 * Maps each pair to its rectangle's vertical centre, (top + bottom) / 2, e.g. top 0, bottom 100
 * gives 50.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：矩形中心 Y
 */
private object PanoramaLayoutSolverSolveLayoutPosition5CenterY : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerY()
    }
}
