/*
 * Reports whether the launcher may use blur: never in light OS animation mode, otherwise only when
 * the high device level feature is supported.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

//是否允许使用高斯模糊
internal object AllowLauncherBlur : () -> Boolean {
    override fun invoke(): Boolean {
        with(AppFeatureUtils) {
            // 此特性不支持轻量化(低动效)
            return !isLightOSAnimation() && AppFeatureProviderUtils.isFeatureSupport(contentResolver,
                "com.android.launcher.DEVICE_LEVEL_HIGH")
        }
    }
}
