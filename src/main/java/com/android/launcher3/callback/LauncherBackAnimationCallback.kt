/*
 * Declares a single hook, preStart, for back-animation callbacks.
 */
package com.android.launcher3.callback

/**
 * 添加回调方法
 */
interface LauncherBackAnimationCallback {

    fun preStart()
}
