/*
 * Holds one package's badge switch state, badge count and exposure count.
 */
package com.android.statistics.data

data class BadgeStatisticsBean(
    var packageName: String = "", // 包名
    var badgeStatus: Int = 0, // 开关状态
    var badgeNum: Int = 0, // 角标个数
    var exposureCount: Int = 0, // 曝光次数
)
