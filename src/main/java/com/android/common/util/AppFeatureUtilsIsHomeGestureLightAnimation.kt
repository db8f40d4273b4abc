/*
 * Uses the light home gesture animation when the feature provider supports
 * home_gesture_light_animation. On RLM devices the result is always false.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsHomeGestureLightAnimation : Function0<Boolean> {
    override fun invoke(): Boolean {
        val instance = AppFeatureUtils
        return AppFeatureProviderUtils.isFeatureSupport(
            instance.contentResolver,
            "com.android.launcher.home_gesture_light_animation",
        ) && !instance.isRLMDevice
    }
}
