/*
 * Disables recents blur when isLightOSAnimation() holds or the recent_disable_blur feature is
 * supported; the feature query runs only in the second case.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object IsRecentsDisableBlur : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.run {
            isLightOSAnimation() || AppFeatureProviderUtils.isFeatureSupport(contentResolver, "com.android.launcher.recent_disable_blur")
        }
}
