package com.android.launcher3.widget.measure

import kotlin.math.abs

/**
 * Returns 1 for equal ratios and falls toward 0 as they diverge, e.g. 2.0 against 1.0 gives 1 -
 * 1/3 ≈ 0.67.
 */
fun aspectRatioSimilarity(width1: Int, height1: Int, width2: Int, height2: Int): Float {
    val ratio1 = width1.toFloat() / height1
    val ratio2 = width2.toFloat() / height2
    return 1 - abs(ratio1 - ratio2) / (ratio1 + ratio2)
}
