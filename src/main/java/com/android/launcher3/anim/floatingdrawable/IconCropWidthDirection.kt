package com.android.launcher3.anim.floatingdrawable

/**
 * This sets which side of the icon is kept when its width is cropped.
 */
enum class IconCropWidthDirection {
    // crop width right direction
    RIGHT,
    // crop width center direction
    CENTER
}
