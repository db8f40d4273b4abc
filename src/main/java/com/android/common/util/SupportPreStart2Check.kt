/*
 * Decides pre-start support from adaptive smooth animation and the platform animation level.
 */
package com.android.common.util

object SupportPreStart2Check : () -> Boolean {
    override fun invoke(
    ): Boolean {
        if (!AppFeatureUtils.isAdaptiveSmoothAnim()) {
            return false
        }
        // Levels 1 to 3 qualify outright; level 4 also needs icon animation enabled.
        return PlatformLevelUtils.isAnimationLevel(2) || PlatformLevelUtils.isAnimationLevel(3) || PlatformLevelUtils.isAnimationLevel(1) || (PlatformLevelUtils.isAnimationLevel(4) && !LauncherAnimConfig.isDisableIconAnim())
    }
}
