/*
 * Selects the Int first element of an (Int, RectF) pair as its comparison key.
 */
package com.oplus.quickstep.utils

import android.graphics.RectF

private object LayoutPositionKeySelector : (Pair<Int, RectF>) -> Comparable<Int> {
    override fun invoke(pair: Pair<Int, RectF>): Comparable<Int> = pair.first
}
