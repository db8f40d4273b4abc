/*
 * Queues recycled positions first in, first out.
 */
package com.oplus.quickstep.utils

/** Page positions of the stack layout whose view holders were given back for reuse. */
class ViewHolderPool {
    private val recycled = ArrayDeque<Int>()

    fun pushToRecycle(position: Int) {
        // A position already waiting is not added again, so it is handed out only once.
        if (position !in recycled) {
            recycled.addLast(position)
        }
    }

    /** The position given back first, or null when none is free. */
    fun popRecycled(): Int? = recycled.removeFirstOrNull()
}
