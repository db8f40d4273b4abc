/*
 * Encodes a main recall-type sorter and its sub-sorters as one JSON string in field, computed once
 * at construction.
 */
package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper

class RecallTypeGroupSorter(
    mainSorter: RecallTypeSorter,
    totalStrategy: List<RecallStrategy>,
    subSorters: Map<List<RecallStrategy>, Sorter>
) : Sorter() {

    val field: String = run {
        val subIntSorters = mutableMapOf<Int, Sorter>()
        for ((subStrategies, subSorter) in subSorters) {
            // Each strategy list becomes an Int key; lists that yield the same Int share one key,
            // so the later sub-sorter replaces the earlier one.
            subIntSorters[subStrategies.toRecallTypes(totalStrategy)] = subSorter
        }
        GsonHelper.toJson(
            mapOf("mainSorter" to mainSorter, "subSorters" to subIntSorters)
        )
    }

}
