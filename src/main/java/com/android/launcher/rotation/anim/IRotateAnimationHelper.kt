/*
 * Rotation animation hooks that take a Launcher; every method has an empty default body, so
 * implementers override only what they need.
 */
package com.android.launcher.rotation.anim

import com.android.launcher3.Launcher

interface IRotateAnimationHelper {
    fun rotateAnimationPrepare(launcher: Launcher) {}

    fun startRotateAnimation(launcher: Launcher, screenWidth: Int, screenHeight: Int) {}

    fun rearrangeAndBuildRotateAnimation(launcher: Launcher, systemRotation: Int) {}
}
