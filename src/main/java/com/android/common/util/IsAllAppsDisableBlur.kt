/*
 * Uses the same isLightOSAnimation check as AllowLauncherBlur but returns true to disable blur;
 * the feature provider is queried only when that check is false.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 *
 * 全部应用界面是否禁用模糊效果。
 *
 * 轻量化动效时强制禁用，否则使用feature动态配置。
 */
internal object IsAllAppsDisableBlur : () -> Boolean {
    override fun invoke(): Boolean {
        with(AppFeatureUtils) {
            // app 动效需要禁用时，强制禁用。
            if (isLightOSAnimation()) return true

            return AppFeatureProviderUtils.isFeatureSupport(
                    contentResolver,
                    "com.android.launcher.all_apps_disable_blur"
            )
        }
    }
}
