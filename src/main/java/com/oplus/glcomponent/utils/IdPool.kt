/*
 * Hands out one-element IntArray holders, reusing arrays from a FIFO queue of recycled ones before
 * allocating new ones. The state and buffer getters reset slot 0 to -1, and the texture getter
 * resets it to 0, so a reused array never keeps an old id. recycleId puts arrays back into the
 * queue and clean empties it. Every member that touches the queue is synchronized on the object,
 * so callers on different threads share one pool.
 */
package com.oplus.glcomponent.utils

import java.util.ArrayDeque
import java.util.Queue
import kotlin.jvm.JvmStatic

object IdPool {

    private const val POOL_LIMIT = 1024

    private val IdList: Queue<IntArray> = ArrayDeque()

    @Synchronized
    fun getStateId(): IntArray {
        val id = if (IdList.isEmpty()) {
            IntArray(1)
        } else {
            IdList.remove()
        }
        id[0] = -1
        return id
    }

    @JvmStatic
    val bufferId: IntArray
        @Synchronized get() {
            val id = if (IdList.isEmpty()) {
                IntArray(1)
            } else {
                IdList.remove()
            }
            id[0] = -1
            return id
        }

    @JvmStatic
    val textureId: IntArray
        @Synchronized get() {
            val id: IntArray = if (IdList.isEmpty()) {
                IntArray(1)
            } else {
                IdList.remove()
            }
            id[0] = 0
            return id
        }

    @JvmStatic
    @Synchronized
    fun recycleId(id: IntArray?) {
        if (id == null) {
            return
        }

        // Only length-1 arrays are pooled, so every array the getters hand out has a slot 0 to
        // reset.
        if (id.size != 1) {
            return
        }

        // The pool holds at most POOL_LIMIT (1024) arrays; any array recycled while it is full is
        // dropped and left to the garbage collector.
        if (IdList.size < POOL_LIMIT) {
            IdList.offer(id)
        }
    }

    @Synchronized
    fun clean() {
        IdList.clear()
    }
}
