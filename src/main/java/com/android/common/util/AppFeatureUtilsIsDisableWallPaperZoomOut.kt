/*
 * Turns off wallpaper zoom-out under light OS animation, or when PlatformLevelUtils reports
 * animation level 4 or 3.
 */
package com.android.common.util

internal object AppFeatureUtilsIsDisableWallPaperZoomOut : Function0<Boolean> {
    override fun invoke(): Boolean =
        AppFeatureUtils.isLightOSAnimation() ||
            PlatformLevelUtils.isAnimationLevel(4) ||
            PlatformLevelUtils.isAnimationLevel(3)
}
