/*
 * Holds a threshold string and a list of package names, both nullable and null by default.
 */
package com.android.statistics.data

/**
 * 全局设置项相关记录数据
 */
data class GlobalSettingsListBean(
    var threshold: String? = null,
    var packageNames: List<String>? = null
) {
    override fun toString(): String {
        return "threshold: $threshold, packageNames: $packageNames"
    }
}
