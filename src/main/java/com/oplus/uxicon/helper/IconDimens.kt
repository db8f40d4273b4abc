/*
 * Stores a size in hundredths of a dp, converted to whole dp or to pixels.
 */
package com.oplus.uxicon.helper

import com.oplus.wrapper.app.ActivityThread

/**
 *  [value] [withDp] [withPx]
 *    0       0
 *    8       0     ((8/100 * dp) + 0.5)
 *    n     n/100   ((n/100 * dp) + 0.5)
 */
data class IconDimens(val value: Int) {

    val withDp: Int
        get() = value / 100

    val withPx: Int
        get() {
            val displayMetrics = ActivityThread.currentApplication().resources.displayMetrics
            // Integer division runs first: 5650 gives 56, and at density 2.75 that is 154 pixels
            // after rounding.
            return (value / 100 * displayMetrics.density + 0.5f).toInt()
        }
}
