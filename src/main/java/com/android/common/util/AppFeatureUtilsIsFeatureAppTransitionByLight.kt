/*
 * Answers whether app launch uses the light transition, by asking AppFeatureChecker for the
 * light_launch_app_animation launcher feature.
 */
package com.android.common.util

internal object AppFeatureUtilsIsFeatureAppTransitionByLight : Function0<Boolean> {
    override fun invoke(): Boolean =
        AppFeatureChecker.isFeatureSupported(
            AppFeatureUtils,
            "com.android.launcher.light_launch_app_animation",
        )
}
