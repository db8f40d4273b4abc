/*
 * Offers one float helper that Java can call statically. For example, a 10, b 4, fraction 0.5 and
 * c 1 give 4.
 */
package com.android.launcher

object MathUtils {
    /** (a - b) * fraction + c: moves from c by fraction of the way a - b. */
    @JvmStatic
    fun interpolate(a: Float, b: Float, fraction: Float, c: Float): Float = (a - b) * fraction + c
}
