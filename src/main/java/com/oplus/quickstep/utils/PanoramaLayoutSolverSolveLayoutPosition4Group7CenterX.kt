/*
 * Maps each pair to its rectangle's horizontal centre, (left + right) / 2, e.g. left 0, right 40
 * gives 20.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：矩形中心 X
 */
private object PanoramaLayoutSolverSolveLayoutPosition4Group7CenterX : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerX()
    }
}
