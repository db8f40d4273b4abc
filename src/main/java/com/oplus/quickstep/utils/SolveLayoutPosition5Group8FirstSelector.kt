/*
 * Returns only the pair's Int, boxed as a Comparable, so the rectangle plays no part in
 * comparisons.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Group8FirstSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.first
    }
}
