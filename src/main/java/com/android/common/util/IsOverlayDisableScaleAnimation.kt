/*
 * Returns true only when isRLMDevice() holds and the overlay_disable_scale_animation feature is
 * supported; the feature query is skipped on other devices.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object IsOverlayDisableScaleAnimation : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.run {
            isRLMDevice() && AppFeatureProviderUtils.isFeatureSupport(contentResolver, "com.android.launcher.overlay_disable_scale_animation")
        }
}
