/*
 * Answers whether the new wallpaper animation is disabled, by asking AppFeatureChecker for the
 * oplus.wallpaper.new_anim.disable feature.
 */
package com.android.common.util

internal object AppFeatureUtilsIsDisableNewWallpaperAnimation : Function0<Boolean> {
    override fun invoke(): Boolean =
        AppFeatureChecker.isFeatureSupported(
            AppFeatureUtils,
            "oplus.wallpaper.new_anim.disable",
        )
}
