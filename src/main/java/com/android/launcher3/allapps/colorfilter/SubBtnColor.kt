package com.android.launcher3.allapps.colorfilter

import android.graphics.Color

/**
 * Each entry holds color strings parsed on every call, not cached; six-digit values are opaque and
 * eight-digit values carry alpha first, so "#cc..." is about 80% opaque.
 */
enum class SubBtnColor(
    private val btnColor: String?,
    private val dropShadowColor: String?,
    private val innerShadowColorUpper: String?,
    private val innerShadowColorLower: String?
) {

    /**
     * Red color.
     */
    RED(
        "#FFEB3B2F",
        "#F54900",
        "#ccFE6969",
        "#FF7525"
    ),

    /**
     * Yellow color.
     */
    YELLOW(
        "#FFFFB200",
        "#FF7300",
        "#ccFFD26A",
        "#FFE3A1"
    ),

    /**
     * Green color.
     */
    GREEN(
        "#FF4BBD57",
        "#BAF758",
        "#cc9AE94B",
        "#46E357"
    ),

    /**
     * Blue color.
     */
    BLUE(
        "#FF00A1FF",
        "#3EDCFF",
        "#cc3DC4DC",
        "#63C0F6"
    ),

    /**
     * Gray color.
     */
    GRAY(
        "#FF1D1D1D",
        "#B0B0B2",
        "#cc72768D",
        "#72768D"
    ),

    /**
     * White color.
     */
    WHITE(
        "#CCFFFFFF",
        "#FFFFFF",
        "#ccFFFFFF",
        "#FFFBC5b3"
    ),

    /**
     * Colorful color.
     */
    COLORFUL(
        null,
        null,
        "#ccEFA947",
        "#C0F5C6"
    );

    /**
     * btnColor as int color.
     * @return color, or 0 if not set.
     */
    fun getColor(): Int {
        // A null color maps to 0, which is fully transparent black, so COLORFUL draws no solid
        // button fill; a malformed string would make parseColor throw when this is called.
        return btnColor?.let { Color.parseColor(it) } ?: 0
    }

    /**
     * dropShadowColor as int color.
     * @return color, or 0 if not set.
     */
    fun dropShadowColor(): Int {
        return dropShadowColor?.let { Color.parseColor(it) } ?: 0
    }

    /**
     * innerShadowColorUpper as int color.
     * @return color, or 0 if not set.
     */
    fun innerShadowColorUpper(): Int {
        return innerShadowColorUpper?.let { Color.parseColor(it) } ?: 0
    }

    /**
     * innerShadowColorLower as int color.
     * @return color, or 0 if not set.
     */
    fun innerShadowColorLower(): Int {
        return innerShadowColorLower?.let { Color.parseColor(it) } ?: 0
    }

    /**
     * if com.android.launcher3.allapps.colorfilter.SubBtnColor is colorful type.
     * @return colorful or not.
     */
    fun isColorful(): Boolean {
        // COLORFUL is the only entry with null button and drop shadow colors, so callers check
        // this before using those values.
        return this == COLORFUL
    }
}
