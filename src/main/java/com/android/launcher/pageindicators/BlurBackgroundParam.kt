/*
 * Blur settings for the indicator background; a radius equal to INVALID_BLUR_PARAM marks it
 * unusable, whatever the colors.
 */
package com.android.launcher.pageindicators

data class BlurBackgroundParam(
    val radius: Int,
    val blendColor: Int,
    val mixColor: Int,
    var blendMode: Int = 4,
) {
    fun isValid(): Boolean {
        return radius != PageIndicatorBlurHelper.INVALID_BLUR_PARAM
    }
}
