/*
 * Returns the rectangle's horizontal midpoint, (left + right) / 2, as a boxed Float key; the Int
 * is ignored.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Group7CenterXSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.centerX()
    }
}
