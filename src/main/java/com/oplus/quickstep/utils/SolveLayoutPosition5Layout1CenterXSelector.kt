/*
 * Keys each pair by its rectangle's horizontal center; a rectangle spanning 0 to 100 keys at 50.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Layout1CenterXSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.centerX()
    }
}
