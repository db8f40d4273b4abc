/*
 * Maps each pair to its rectangle's top edge; Android's y grows downward, so smaller means higher.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

/**
 * 排序键：矩形 Top
 */
private object PanoramaLayoutSolverSolveLayoutPosition4Top : (Pair<Int, RectF>) -> Comparable<*> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.top
    }
}
