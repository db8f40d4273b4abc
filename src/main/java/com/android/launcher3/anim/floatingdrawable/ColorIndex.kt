/*
 * Groups four palette indices, main and secondary, for the left and right fills.
 */
package com.android.launcher3.anim.floatingdrawable

data class ColorIndex(
    // 左侧填充的主色索引值
    val colorLeftIndex: Int,
    // 右侧填充的主色索引值
    val colorRightIndex: Int,
    // 左侧填充的副色索引值
    val colorLeftSubIndex: Int,
    // 右侧填充的副色索引值
    val colorRightSubIndex: Int
)
