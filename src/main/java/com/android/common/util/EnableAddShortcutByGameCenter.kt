/*
 * Passes AppFeatureUtils to AppFeatureChecker.checkFeature with the REQUEST_ADD_SHORTCUT key and
 * returns that result.
 */
package com.android.common.util

/**
 * 用于控制是否允许游戏空间添加快捷方式到桌面
 */
internal object EnableAddShortcutByGameCenter: () -> Boolean {
    override fun invoke(): Boolean {
        with(AppFeatureUtils) {
            return AppFeatureChecker.checkFeature(
                this,
                "com.android.launcher.REQUEST_ADD_SHORTCUT"
            )
        }
    }
}
