/*
 * Groups the shared integer placeholder style codes and string color style names as compile-time
 * constants.
 */
package org.brivirel.card.common

object CardSdkConstants {

    // systemui 1x1
    const val PLACE_HOLDER_STYLE_FOR_SYSTEMUI_TYPE_1X1 = 1

    // systemui 2x1
    const val PLACE_HOLDER_STYLE_FOR_SYSTEMUI_TYPE_2X1 = 2

    // assistant 1x1
    const val PLACE_HOLDER_STYLE_FOR_ASSISTANT_TYPE_1X1 = 3

    // assistant 2x1
    const val PLACE_HOLDER_STYLE_FOR_ASSISTANT_TYPE_2X1 = 4

    // assistant 4x2
    const val PLACE_HOLDER_STYLE_FOR_ASSISTANT_TYPE_4X2 = 5

    // 没有现成样式
    const val PLACE_HOLDER_STYLE_TYPE_NONE = -1

    /**
     * Zero sits between NONE (-1) and the five surface-specific codes, which run from 1 to 5.
     */
    const val PLACE_HOLDER_STYLE_TYPE_DEFAULT = 0

    /**
     * Each style name's value is identical to its constant name, so the string matches the
     * identifier exactly.
     */
    const val STYLE_TONAL_SPOT = "STYLE_TONAL_SPOT"
    const val STYLE_VIBRANT = "STYLE_VIBRANT"

    const val STYLE_MONOCHROME = "STYLE_MONOCHROME"
    const val STYLE_RAINBOW = "STYLE_RAINBOW"
    const val STYLE_FRUIT_SALAD = "STYLE_FRUIT_SALAD"
    const val STYLE_CONTENT = "STYLE_CONTENT"
    const val STYLE_FIDELITY = "STYLE_FIDELITY"
    const val STYLE_NEUTRAL = "STYLE_NEUTRAL"
    const val STYLE_EXPRESSIVE = "STYLE_EXPRESSIVE"
}
