/*
 * Maps a pair to its rectangle's right coordinate, a boxed Float, so pairs compare by ending
 * position.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5RightSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.right
    }
}
