package com.oplus.dmp.sdk.search.bean

/**
 * sorter use java bean of [Sorter].
 */
class CommonBriefSorter(val field: String, order: SortOrder=SortOrder.DESC): Sorter(order) {

}
