/*
 * Supplies a new, empty Int-to-Rect HashMap each time it is invoked.
 */
package com.oplus.quickstep.utils

import android.graphics.Rect

private object WindowMapFactory : () -> HashMap<Int, Rect> {
    override fun invoke(): HashMap<Int, Rect> = HashMap<Int, Rect>()
}
