/*
 * Gives the rectangle's horizontal midpoint, (left + right) / 2, as a Float key; the Int is not
 * read.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Layout2CenterXSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.centerX()
    }
}
