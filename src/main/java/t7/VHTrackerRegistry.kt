/*
 * Keeps one VHTracker per card key for the whole process, each recording its card's reported steps
 * in order.
 */
package t7

import java.util.concurrent.ConcurrentHashMap

/** Keeps one load tracker per card key ("type&cardId&hostId"), made on first request. */
class VHTrackerRegistry private constructor() {
    val vhTrackerMap = lazy { ConcurrentHashMap<String, VHTracker>() }

    /**
     * ConcurrentMap's getOrPut keeps the first tracker stored for a key, so racing callers share
     * it, and the result is never null.
     */
    fun getOrCreateVHTracker(key: String): VHTracker? = vhTrackerMap.value.getOrPut(key) { VHTracker(key) }

    companion object {
        private val singleton by lazy { VHTrackerRegistry() }

        fun getInstance(): VHTrackerRegistry = singleton
    }
}

/** The process steps reported for one card: code, report type and whether the step ended it. */
class VHTracker(val key: String) {
    /**
     * Written under its own lock, so readers must lock the list too.
     */
    val processes = mutableListOf<Triple<Int, Int, Boolean>>()

    fun reportProcess(code: Int, reportType: Int, isEnd: Boolean) {
        synchronized(processes) { processes += Triple(code, reportType, isEnd) }
    }
}
