package com.android.launcher3.morphicon

/**
 * 抽象出形变样式判断接口
 */
interface IMorphIconView {
    /**
     * 是否使用图标形变的样式
     */
    fun isMorphForm(): Boolean
}
