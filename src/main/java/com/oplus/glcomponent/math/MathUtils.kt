/*
 * Clamps an integer into the inclusive range min to max, e.g. 12 in 0..10 gives 10.
 */
package com.oplus.glcomponent.math

object MathUtils {
    fun clamp(value: Int, min: Int, max: Int): Int = if (value < min) min else if (value > max) max else value
}
