/*
 * Reduces a pair to its Int component, boxed as a Comparable, without ever reading the rectangle.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Layout2FirstSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.first
    }
}
