/*
 * Uses the light recents-entry animation whenever light OS animation is on. Otherwise it follows
 * the light_enter_recents_animation feature from the provider.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsLightEnterRecentsAnimation : Function0<Boolean> {
    override fun invoke(): Boolean {
        val instance = AppFeatureUtils
        return instance.isLightOSAnimation ||
            AppFeatureProviderUtils.isFeatureSupport(
                instance.contentResolver,
                "com.android.launcher.light_enter_recents_animation",
            )
    }
}
