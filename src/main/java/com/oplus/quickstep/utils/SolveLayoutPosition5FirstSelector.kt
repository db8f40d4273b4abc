/*
 * Returns the pair's Int as a Comparable key, ignoring the rectangle entirely, so pairs rank by
 * their integer.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5FirstSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.first
    }
}
