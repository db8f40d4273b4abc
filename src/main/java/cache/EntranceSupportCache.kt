/*
 * One shared ConcurrentHashMap, so threads may read and write it at once; null keys and values are
 * rejected.
 */
package cache

import java.util.concurrent.ConcurrentHashMap

/** The last answers on what each entrance type supports, by entrance type. */
object EntranceSupportCache {
    val sceneSupportCache = ConcurrentHashMap<Int, Boolean>()
}
