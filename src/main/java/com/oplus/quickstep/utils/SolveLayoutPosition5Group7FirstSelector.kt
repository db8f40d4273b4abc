/*
 * Keys each pair by its Int component alone, so rectangle geometry never affects the resulting
 * order.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Group7FirstSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.first
    }
}
