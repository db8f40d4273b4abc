/*
 * Keys an (index, rect) pair by its integer index; the rectangle is not consulted.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

internal object DealSpecialIndexKey : Function1<Pair<Int, RectF>, Comparable<*>> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.first
    }
}
