/*
 * Maps a pair to its rectangle's left coordinate, a boxed Float, so pairs compare by starting
 * position.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5LeftSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.left
    }
}
