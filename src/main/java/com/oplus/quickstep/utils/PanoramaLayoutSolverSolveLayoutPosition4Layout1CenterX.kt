/*
 * Maps each pair to its rectangle's horizontal centre, (left + right) / 2, e.g. left 10, right 50
 * gives 30.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：矩形中心 X
 */
private object PanoramaLayoutSolverSolveLayoutPosition4Layout1CenterX : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerX()
    }
}
