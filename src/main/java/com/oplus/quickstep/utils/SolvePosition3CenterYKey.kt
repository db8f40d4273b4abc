/*
 * Keys an (index, rect) pair by vertical center, (top + bottom) / 2; top 10, bottom 50 gives 30.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

internal object SolvePosition3CenterYKey : Function1<Pair<Int, RectF>, Comparable<*>> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerY()
    }
}
