package com.android.launcher.togglebar.controller

// 当前整理的状态
enum class ArrangeState {
    /**
     * The default value, meaning no arrangement is in progress.
     */
    Normal, // 未进入整理状态
    Color,  // 颜色模式
    Category,  // 分类模式
    History // 上次整理
}
