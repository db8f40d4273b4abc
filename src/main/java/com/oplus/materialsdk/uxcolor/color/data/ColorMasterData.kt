package com.oplus.materialsdk.uxcolor.color.data

/**
 * All fifteen fields are plain Ints. Equality, hashing and copy come from the data class and cover
 * every field.
 */
data class ColorMasterData(
    val accent: Int,
    val theme: Int,
    val primary: Int,
    val secondary: Int,
    val secondaryVariant: Int,
    val tertiary: Int,
    val quaternary: Int,
    val container: Int,
    val hue: Int,
    val hueSecondary: Int,
    val background: Int,
    val iconColorAccent: Int,
    val iconColorPrimary: Int,
    val iconColorSecondary: Int,
    val iconColorBackground: Int
)
