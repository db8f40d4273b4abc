/*
 * Keeps a key list with its creation time and compares it with another key list, ignoring order;
 * the comparison may remove entries from the list passed in.
 */
package com.heytap.nearx.tangramconfig.datasource

import java.util.concurrent.CopyOnWriteArrayList

internal class ConfigKeys(
    private val keyList: MutableList<String> = CopyOnWriteArrayList()
) {

    val startTime = System.currentTimeMillis()

    /**
     * Equal sizes: true if every own key is in keys. If keys covers all own keys, those are
     * removed from keys, and the result is true only if keys is then empty. If the own list covers
     * keys: true. Otherwise shared keys are removed from keys and the result is false. Example:
     * own [a], keys [a,b] leaves keys as [b] and returns false.
     */
    fun equalList(keys: CopyOnWriteArrayList<String>): Boolean {

        if (keyList.size == keys.size) {
            for (i in 0 until keyList.size) {
                if (!keys.contains(keyList[i])) {
                    return false
                }
            }
            return true
        }
        if (keys.containsAll(keyList)) {
            keys.removeAll(keyList)
            return keys.size == 0
        }
        if (keyList.containsAll(keys)) {
            return true
        }
        // 移除与keyList的交集
        val intersectList = keys.intersect(keyList.toSet())
        if (intersectList.isNotEmpty()) {
            keys.removeAll(intersectList)
        }
        return false
    }

}
