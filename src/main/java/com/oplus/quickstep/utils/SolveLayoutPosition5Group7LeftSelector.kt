/*
 * Yields the rectangle's left edge as a Float key, so pairs compare by where they start
 * horizontally.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Group7LeftSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.left
    }
}
