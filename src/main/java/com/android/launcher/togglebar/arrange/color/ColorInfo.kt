/*
 * Holds a color group, its mutable float values and a fixed count.
 */
package com.android.launcher.togglebar.arrange.color

data class ColorInfo(
    var colorType: ArrangeColor,
    var colorValue: ArrayList<Float>,
    val colorCount: Int
)
