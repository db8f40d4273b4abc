package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 开关栏是否禁用模糊
 *
 * true: 停用
 * false: 启用
 */
internal val IsToggleBarDisableBlurInitializer: () -> Boolean = {
    AppFeatureUtils.isLightOSAnimation() ||
            AppFeatureProviderUtils.isFeatureSupport(
                AppFeatureUtils.contentResolver,
                "com.android.launcher.toggle_bar_disable_blur"
            )
}
