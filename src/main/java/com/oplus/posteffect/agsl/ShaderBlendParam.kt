/*
 * Pairs a blend mode code with a packed ARGB color, and flattens lists of these pairs into one
 * float array with five floats per entry: mode, red, green, blue, alpha. Each color channel is
 * scaled from 0..255 to 0..1, and getModeString gives readable mode names for logging.
 */
package com.oplus.posteffect.agsl

import android.graphics.Color

data class ShaderBlendParam(
    var mode: Int,
    var color: Int,
) {
    /**
     * Prints channels as fractions, for example color 0x80FF0000 prints
     * RGBA=(1.0,0.0,0.0,0.5019608).
     */
    override fun toString(): String =
        "ShaderBlendParam{" +
            "Mode: ${getModeString(mode)}" +
            ", RGBA=(" +
            "${Color.red(color) / 255f}," +
            "${Color.green(color) / 255f}," +
            "${Color.blue(color) / 255f}," +
            "${Color.alpha(color) / 255f}" +
            ")" +
            "}"

    companion object {
        const val MODE_NONE = 0
        const val MODE_MIX = 1
        const val MODE_OVERLAY = 2
        const val MODE_DODGE_BG = 3
        const val MODE_DODGE = 4
        const val MODE_LUMINOSITY = 5
        const val MODE_LIGHTEN = 6
        const val MODE_SATURATION = 7
        const val MODE_SOFT_LIGHT = 8
        const val MODE_PLUS_DARKER = 9
        const val MODE_PLUS_LIGHTER = 10

        /**
         * Floats taken by each entry in the flattened array; toFloatArray uses it as the stride,
         * and any reader of that array must use the same stride.
         */
        const val FLOAT_DATA_SIZE = 5

        /**
         * Entry i fills slots i*5 through i*5+4, so for index 2 the mode lands in slot 10 and
         * alpha in slot 14; an empty list yields an empty array.
         */
        fun ArrayList<ShaderBlendParam>.toFloatArray(): FloatArray {
            val floatArray = FloatArray(this.size * FLOAT_DATA_SIZE)
            for (index in 0 until this.size) {
                floatArray[index * FLOAT_DATA_SIZE] = (this[index].mode * 1.0f).toFloat()
                floatArray[index * FLOAT_DATA_SIZE + 1] = Color.red(this[index].color) / 255f
                floatArray[index * FLOAT_DATA_SIZE + 2] = Color.green(this[index].color) / 255f
                floatArray[index * FLOAT_DATA_SIZE + 3] = Color.blue(this[index].color) / 255f
                floatArray[index * FLOAT_DATA_SIZE + 4] = Color.alpha(this[index].color) / 255f
            }

            return floatArray
        }


        /**
         * Codes outside 0..10 map to "MODE_UNKNOWN" rather than failing.
         */
        fun getModeString(mode: Int): String = when (mode) {
            MODE_NONE -> "NONE"
            MODE_MIX -> "MIX"
            MODE_OVERLAY -> "OVERLAY"
            MODE_DODGE_BG -> "DODGE_BG"
            MODE_DODGE -> "DODGE"
            MODE_LUMINOSITY -> "LUMINOSITY"
            MODE_LIGHTEN -> "LIGHTEN"
            MODE_SATURATION -> "SATURATION"
            MODE_SOFT_LIGHT -> "SOFT_LIGHT"
            MODE_PLUS_DARKER -> "PLUS_DARKER"
            MODE_PLUS_LIGHTER -> "PLUS_LIGHTER"
            else -> "MODE_UNKNOWN"
        }
    }

}
