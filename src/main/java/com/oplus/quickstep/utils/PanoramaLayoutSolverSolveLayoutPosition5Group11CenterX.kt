/*
 * Maps each pair to its rectangle's horizontal centre, (left + right) / 2, e.g. left 5, right 15
 * gives 10.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：矩形中心 X
 */
private object PanoramaLayoutSolverSolveLayoutPosition5Group11CenterX : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerX()
    }
}
