/*
 * Selector that maps a map entry to its Int key and ignores the Boolean value.
 */
package com.oplus.quickstep.gesture

internal object MaxRequestIdSelector : Function1<Map.Entry<Int, Boolean>, Int> {
    override operator fun invoke(it: Map.Entry<Int, Boolean>): Int =
            it.key
}
