/*
 * Keys an (index, rect) pair by the rectangle's right edge, returned as a Float Comparable.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

internal object SolvePosition3Layout3RightKey : Function1<Pair<Int, RectF>, Comparable<*>> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.right
    }
}
