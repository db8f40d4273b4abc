/*
 * Decides whether the keyboard shows immediately; the result is false on any device that is not
 * RLM.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object AppFeatureUtilsIsEnableShowKeyboardImmediate : Function0<Boolean> {
    override fun invoke(): Boolean {
        val instance = AppFeatureUtils
        // A stored ENABLE_SHOW_KEYBOARD_IMMEDIATE value wins over the fallback. When the key is
        // absent, the result is true if isNotHighOSAnimation holds or the animation level is 4 or
        // 3; for example, level 3 with no key gives true.
        return instance.isRLMDevice &&
            AppFeatureProviderUtils.getBoolean(
                instance.contentResolver,
                "com.android.launcher.ENABLE_SHOW_KEYBOARD_IMMEDIATE",
                instance.isNotHighOSAnimation ||
                    PlatformLevelUtils.isAnimationLevel(4) ||
                    PlatformLevelUtils.isAnimationLevel(3),
            )
    }
}
