/*
 * Keys an (index, rect) pair by the rect's vertical center; top 0, bottom 40 gives 20.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

internal object DealSpecialCenterYKey : Function1<Pair<Int, RectF>, Comparable<*>> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerY()
    }
}
