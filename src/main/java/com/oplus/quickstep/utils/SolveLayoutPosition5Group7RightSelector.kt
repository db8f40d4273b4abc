/*
 * Yields the rectangle's right edge as a Float key, so pairs compare by where they end
 * horizontally.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Group7RightSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.right
    }
}
