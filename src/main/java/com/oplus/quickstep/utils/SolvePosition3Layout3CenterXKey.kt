/*
 * Keys an (index, rect) pair by horizontal center, (left + right) / 2; left 100, right 300 gives
 * 200.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF
import kotlin.Pair

internal object SolvePosition3Layout3CenterXKey : Function1<Pair<Int, RectF>, Comparable<*>> {
    override fun invoke(it: Pair<Int, RectF>): Comparable<*> {
        return it.second.centerX()
    }
}
