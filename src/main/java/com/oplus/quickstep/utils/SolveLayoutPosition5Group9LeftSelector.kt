/*
 * Returns the rectangle's left edge as a Comparable Float, so pairs order by their leftmost x
 * value.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Group9LeftSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.left
    }
}
