package com.android.launcher3.anim.iconview

import com.android.launcher3.Launcher

/**
 * 隐藏/显示 IconView
 */
interface IIconView {
    /**
     * 隐藏当前 View
     */
    fun hideIcon(isOpening: Boolean, launcher: Launcher)

    /**
     * 重置当前 View
     * @param launcher
     */
    fun resetIcon(launcher: Launcher)

    /**
     * 显示当前 View
     * @param isOpening 是否是开
     * @param launcher
     * @param isNeedSkipTitleAlpha
     */
    fun showIcon(
        isOpening: Boolean,
        launcher: Launcher,
        isNeedSkipTitleAlpha: Boolean
    )
}
