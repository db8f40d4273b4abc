/*
 * A synchronized shared stack: allocate pops the last freed array and zeroes it, or makes a new
 * one; free pushes any array back unchecked.
 */
package f9

/**
 * Lends out one-element int arrays for GL id calls and takes them back for reuse.
 */
object GlIdHelper {
    private val pool = ArrayList<IntArray>()

    @Synchronized
    fun allocate(): IntArray {
        return if (pool.isEmpty()) IntArray(1) else pool.removeAt(pool.size - 1).also { it[0] = 0 }
    }

    @Synchronized
    fun free(ids: IntArray) {
        pool.add(ids)
    }
}
