/*
 * Keys an (index, rect) pair by the rectangle's bottom edge, returned as a boxed Float.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

internal object SolvePosition3BottomKey : Function1<Pair<Int, RectF>, Comparable<*>> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.bottom
    }
}
