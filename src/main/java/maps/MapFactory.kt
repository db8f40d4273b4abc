/*
 * Sizes the map for the number of pairs; for a repeated key the later pair wins.
 */
package maps

import java.util.concurrent.ConcurrentHashMap

/** Maps built from pairs. */
object MapFactory {
    fun <K : Any, V : Any> concurrentHashMapOf(vararg pairs: Pair<K, V>): ConcurrentHashMap<K, V> =
        ConcurrentHashMap<K, V>(pairs.size).apply { pairs.forEach { put(it.first, it.second) } }
}
