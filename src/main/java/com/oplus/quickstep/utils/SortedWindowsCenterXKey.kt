/*
 * Keys an (index, rect) pair by horizontal center, (left + right) / 2; left 40, right 60 gives 50.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

internal object SortedWindowsCenterXKey : Function1<Pair<Int, RectF>, Comparable<*>> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerX()
    }
}
