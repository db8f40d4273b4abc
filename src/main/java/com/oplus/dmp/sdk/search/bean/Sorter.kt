/*
 * Sealed base of every sorter, holding a sort order that defaults to DESC and the runtime class's
 * simple name.
 */
package com.oplus.dmp.sdk.search.bean

sealed class Sorter(
    val order: SortOrder = SortOrder.DESC
) {

    /**
     * 排序器名称，名称与实际实现类对应
     */
    val name: String = this::class.java.simpleName

}
