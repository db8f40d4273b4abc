/*
 * Keys a pair by its rectangle's horizontal center, computed as (left + right) / 2; e.g. left 10,
 * right 30 gives 20.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Group8CenterXSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.centerX()
    }
}
