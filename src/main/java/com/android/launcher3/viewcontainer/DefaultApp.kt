package com.android.launcher3.viewcontainer

/**
 * 默认内置应用+动态快捷方式ID数据结构；
 * @param   packageName 应用包名
 * @param  shortcutIds 快捷方式id列表
 */
data class DefaultApp(val packageName: String, val shortcutIds: List<String>)
