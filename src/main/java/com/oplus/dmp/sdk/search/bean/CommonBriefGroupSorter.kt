/*
 * Defines a sorter that packs one main sorter and named sub-sorters into a single JSON string kept
 * in its field.
 */
package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * sorter use java bean of [Sorter].
 */
class CommonBriefGroupSorter(mainSorter: CommonBriefSorter, subSorters: Map<String, Sorter>):
    Sorter() {
    private val field: String = GsonHelper.toJson(mapOf("mainSorter" to mainSorter, "subSorters" to subSorters))

}
