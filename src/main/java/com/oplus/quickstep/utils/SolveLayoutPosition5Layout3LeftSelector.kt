/*
 * Returns the left x of the pair's rectangle as a Float key, so the pair's Int has no influence.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

internal object SolveLayoutPosition5Layout3LeftSelector : (Pair<Int, RectF>) -> Comparable<*> {
    override
    fun invoke(pair: Pair<Int, RectF>): Comparable<*> {
        return pair.second.left
    }
}
