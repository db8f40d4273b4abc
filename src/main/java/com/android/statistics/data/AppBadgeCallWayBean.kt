/*
 * Holds one package's badge call counts, with a total and separate oPush and local counts.
 */
package com.android.statistics.data

/**
 * 角标调用方式相关记录数据
 */
data class AppBadgeCallWayBean(
    var packageName: String = "",
    var totalCount: Int = 0,
    var oPushCount: Int = 0,
    var localCount: Int = 0
) {
    override fun toString(): String {
        return "packageName: $packageName, totalCount: $totalCount, oPushCount: $oPushCount, localCount: $localCount"
    }
}
