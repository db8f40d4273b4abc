/*
 * Serializes a relativity main sorter and an Int-keyed map of sub-sorters into the JSON string
 * field. The three constants name the less-than, equal-to and greater-than cases of exact-query
 * relativity.
 */
package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper

class RelativityGroupSorter(
    mainSorter: RelativitySorter,
    subSorterMap: Map<Int, Sorter>
) : Sorter() {

    companion object {
        /**
         * 表示精确查询小于当前精确查询的最高相关性
         */
        const val LESS_THAN_RELATIVITY = 0

        /**
         * 表示精确查询等于当前精确查询的最高相关性
         */
        const val EQUAL_TO_RELATIVITY = 1

        /**
         * 表示精确查询超过当前精确查询的最高相关性
         */
        const val GREATER_THAN_RELATIVITY = 2
    }

    /**
     * Built once from the constructor arguments, so later changes to subSorterMap do not alter
     * this string.
     */
    val field: String = GsonHelper.toJson(
        mapOf("mainSorter" to mainSorter, "subSorters" to subSorterMap)
    )

}
