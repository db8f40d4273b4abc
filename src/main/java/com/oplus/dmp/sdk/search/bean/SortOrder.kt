/*
 * The sort direction enum is sent by constant name. The extension only forwards a strategy list,
 * together with the full list, to SorterKt.toRecallTypes.
 */
package com.oplus.dmp.sdk.search.bean

/**
 * Direction a [Sorter] orders its results in; sent with the request by its name.
 */
enum class SortOrder {
    ASC,
    DESC
}

/**
 * The recall type bits of this list of strategies among [totalStrategy], see [SorterKt.toRecallTypes].
 */
internal fun List<RecallStrategy>.toRecallTypes(totalStrategy: List<RecallStrategy>): Int =
    SorterKt.toRecallTypes(this, totalStrategy)
