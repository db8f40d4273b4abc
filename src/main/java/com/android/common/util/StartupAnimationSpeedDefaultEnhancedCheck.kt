/*
 * Reads the launcher app feature for an enhanced default startup animation speed, with false as
 * the fallback when the provider supplies no value.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object StartupAnimationSpeedDefaultEnhancedCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return AppFeatureProviderUtils.getBoolean(
            AppFeatureUtils.getContentResolver(),
            "com.android.launcher.startup_animation_speed_default_enhanced", false
        )
    }
}
