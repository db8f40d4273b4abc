/*
 * Uses the rectangle's right coordinate as the key, so pairs with equal right edges compare as
 * equal.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Layout1RightSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.right
    }
}
