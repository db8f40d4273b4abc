/*
 * Integer codes for the two zoom window kinds: float is 1, mini is 2.
 */
package com.oplus.quickstep.rapidreaction

object ZoomWindowType {
    val FLOAT_WINDOW: Int
        get() = 1
    val MINI_WINDOW: Int
        get() = 2
}
