/*
 * Holds the offsets and centers for one folder animation; the defaults of false and -1 mark a
 * holder with nothing to animate.
 */
package com.android.launcher3.anim.light.animparams

data class FolderAnimPropsHolder(
    val valid: Boolean = false, // 判断是否需要做动画
    val translationX: Int = -1, // 文件夹需要的X轴平移距离
    val translationY: Int = -1, // 文件夹需要的Y轴平移距离
    val folderIconRelativeCenter: Pair<Int, Int> = Pair(-1, -1), // 文件夹图标的相对中心
    val folderRelativeCenter: Pair<Int, Int> = Pair(-1, -1) // 文件夹面板的相对中心
)
