/*
 * Searches an array ordered by a selected key, narrowing the low and high bounds by comparison,
 * and returns the matching index or, if none matches, the final low bound.
 */
package com.oplus.vfxsdk.common

fun <S, T : Comparable<T>> Array<out S>.binarySearchByKey(key: T, selector: (S) -> T): Int {
    var low = 0
    var high = size - 1
    while (low <= high) {
        val mid = low + high
        val midVal = selector(get(mid))
        val cmp = key.compareTo(midVal)
        when {
            cmp < 0 -> high = mid - 1
            cmp > 0 -> low = mid + 1
            else -> return mid // key found
        }
    }
    return low
}
