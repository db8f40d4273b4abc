package com.oplus.materialsdk.uxcolor.color.data

import androidx.core.graphics.ColorUtils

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
) {
    companion object {
        /**
         * The palette in the form Material3ColorManager builds it, each role set on the field that
         * serves it: the icon colours on the icon fields (the mono icons read iconColorPrimary and
         * iconColorBackground), the text shades on the text fields, the hues of primary and
         * secondary container.
         */
        operator fun invoke(
            scrimColor: Int,
            primaryColor: Int,
            headerColor: Int,
            titleColor: Int,
            subtitleColor: Int,
            disabledColor: Int,
            dividerColor: Int,
            iconColorControl: Int,
            iconColorForAxisApp: Int,
            textColorForAxisApp: Int,
            edgeLightColor1ForAxisApp: Int,
            edgeLightColor2ForAxisApp: Int,
            toastBackgroundColor: Int,
            toastDescColor: Int,
            swipeBackSheetIconColor: Int
        ): ColorMasterData {
            val hsl = FloatArray(3)
            ColorUtils.colorToHSL(primaryColor, hsl)
            val hue = hsl[0].toInt()
            ColorUtils.colorToHSL(edgeLightColor1ForAxisApp, hsl)
            return ColorMasterData(
                accent = scrimColor,
                theme = primaryColor,
                primary = headerColor,
                secondary = titleColor,
                secondaryVariant = subtitleColor,
                tertiary = disabledColor,
                quaternary = dividerColor,
                container = textColorForAxisApp,
                hue = hue,
                hueSecondary = hsl[0].toInt(),
                background = edgeLightColor1ForAxisApp,
                iconColorAccent = iconColorControl,
                iconColorPrimary = iconColorForAxisApp,
                iconColorSecondary = edgeLightColor2ForAxisApp,
                iconColorBackground = swipeBackSheetIconColor
            )
        }
    }
}
