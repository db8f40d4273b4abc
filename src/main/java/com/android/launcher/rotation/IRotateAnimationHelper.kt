package com.android.launcher.rotation

import com.android.launcher3.Launcher

/**
 * title : IRotateAnimationHelper
 * describe ：旋转动画辅助类，用来处理旋转过程中动画操作
 */
interface IRotateAnimationHelper {
    /**
     * 旋转动画开始准备
     */
    fun rotateAnimationPrepare(launcher: Launcher) {}

    /**
     * 旋转动画开始执行
     */
    fun startRotateAnimation(launcher: Launcher,screenWidth: Int,screenHeight :Int) {}

    /**
     * 旋转中,oncomfiguration 中做半成布局操作
     */
    fun rearrangeAndBuildRotateAnimation(launcher: Launcher,systemRotation: Int) {}
}
