/*
 * Blur presets chosen by light or dark mode and by wallpaper brightness. Each holds a blur value
 * plus a mix and a blend ARGB color, parsed once when the enum loads. Both dark presets hold
 * identical values.
 */
package com.android.launcher.pageindicators

import android.graphics.Color

enum class Blur(val radius: Int, val mixColor: Int, val blendColor: Int) {
    LIGHT_NORMAL(
        30,
        Color.parseColor("#FF37393E"),
        Color.parseColor("#3D2E3033"),
    ),
    LIGHT_BRIGHT(
        30,
        Color.parseColor("#00000000"),
        Color.parseColor("#1A000000"),
    ),
    DARK_NORMAL(
        30,
        Color.parseColor("#A3737373"),
        Color.parseColor("#33999999"),
    ),
    DARK_BRIGHT(
        30,
        Color.parseColor("#A3737373"),
        Color.parseColor("#33999999"),
    ),
    ;
}
