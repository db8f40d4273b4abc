/*
 * Returns exactly what UiConfig.isRoadster() returns; no app feature key is checked here.
 */
package com.android.common.util

import com.android.launcher.UiConfig

/**
 * 游戏模式下是否禁止注入点击事件
 *
 */
internal object ForbidInjectEventInGameMode : () -> Boolean {
    override fun invoke(): Boolean {
        //游戏模式下，不允许Launcher注入点击事件
        return UiConfig.isRoadster()
    }
}
