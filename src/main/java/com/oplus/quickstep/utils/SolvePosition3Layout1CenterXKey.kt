/*
 * Keys an (index, rect) pair by horizontal center, (left + right) / 2; left 0, right 200 gives
 * 100.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

internal object SolvePosition3Layout1CenterXKey : Function1<Pair<Int, RectF>, Comparable<*>> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerX()
    }
}
