/*
 * Returns AppFeatureChecker.checkFeature's result for the APP_LAUNCH_S_ANIMATION key, passing
 * AppFeatureUtils as the first argument.
 */
package com.android.common.util

/**
 *
 * 是否启用 S 版 app 打开动画。
 */
internal object IsAppLaunchSAnimation : () -> Boolean {
    override fun invoke(): Boolean {
        with(AppFeatureUtils) {
            return AppFeatureChecker.checkFeature(
                    this,
                    "com.android.launcher.APP_LAUNCH_S_ANIMATION"
            )
        }
    }
}
