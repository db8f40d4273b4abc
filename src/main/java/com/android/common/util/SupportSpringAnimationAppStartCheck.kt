/*
 * Decides whether app start uses spring animation: false when UiConfig rules spring animation out,
 * RLM devices follow the launcher app feature, and all other devices get true.
 */
package com.android.common.util

import com.android.common.LauncherApplication
import com.android.launcher.UiConfig
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object SupportSpringAnimationAppStartCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        if (UiConfig.isNotSupportSpringAnimation()) {
            return false
        }
        if (AppFeatureUtils.isRLMDevice()) {
            // The fallback is the inverse of low-level animation, so a low-level RLM device
            // without the feature set gets false.
            return AppFeatureProviderUtils.getBoolean(
                AppFeatureUtils.getContentResolver(),
                "com.android.launcher.support_spring_animation_app_start",
                !PlatformLevelUtils.isLowLevelAnimation(LauncherApplication.getAppContext())
            )
        }
        // The feature query's result is not used; non-RLM devices always report support
        AppFeatureProviderUtils.isFeatureSupport(
            AppFeatureUtils.getContentResolver(),
            "com.android.launcher.support_spring_animation_app_start"
        )
        return true
    }
}
