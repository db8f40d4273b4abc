package com.android.launcher3.folder.resizeanimaton

/**
 * @Desc 猫猫菜单触发的变化动画
 */
enum class ResizeStateByMenu(val state: Int) {
    // 初始状态
    DEFAULT(0),

    // 向小保存状态
    TO_SMALL(1),

    // 向大保存状态
    TO_BIG(2)
}
