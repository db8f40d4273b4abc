/*
 * Answers whether app start skips blur: true under light OS animation, otherwise whatever the
 * launcher app feature reports.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object StartAppDisableBlurCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return AppFeatureUtils.isLightOSAnimation() ||
            AppFeatureProviderUtils.isFeatureSupport(AppFeatureUtils.getContentResolver(), "com.android.launcher.start_app_disable_blur")
    }
}
