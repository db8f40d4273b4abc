/*
 * Maps a pair to its rectangle's center x, which is the midpoint of left and right, as a Float
 * key.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Group9CenterXSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.centerX()
    }
}
