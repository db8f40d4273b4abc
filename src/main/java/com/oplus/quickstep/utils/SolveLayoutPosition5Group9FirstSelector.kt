/*
 * Uses the pair's integer as the comparison key, leaving the rectangle's coordinates out of
 * consideration.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Group9FirstSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.first
    }
}
