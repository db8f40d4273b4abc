/*
 * Keys an (index, rect) pair by the rect's horizontal center; left 10, right 30 gives 20.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

internal object DealSpecialCenterXKey : Function1<Pair<Int, RectF>, Comparable<*>> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerX()
    }
}
