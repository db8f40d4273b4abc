/*
 * Sorter with the given order, descending by default, and a placeholder field value.
 */
package com.oplus.dmp.sdk.search.bean

@Suppress("unused")
class FileFolderSorter(order: SortOrder = SortOrder.DESC): Sorter(order) {
    val field: String = "__unused_field__"
}
