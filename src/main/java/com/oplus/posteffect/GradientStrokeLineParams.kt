/*
 * Holds a gradient stroke's color and ratio plus two lines, near and far, each with a width, an
 * alpha and four fade factors. The paired setters write one value into both lines at once.
 * copyFrom refreshes everything in place, and isValid decides whether the shader extension uploads
 * anything at all.
 */
package com.oplus.posteffect

import android.graphics.Color

data class GradientStrokeLineParams(
    var color: Int = 0,
    var ratio: Float = 0f,
    var nearLineParams: LineParams = LineParams(),
    var farLineParams: LineParams = LineParams(),
) {

    /**
     * Settings for one line, packed in declaration order into a six-float uniform array by
     * setGradientStrokeSingleLineUniform.
     */
    data class LineParams(
        var width: Int = 0,
        var alpha: Float = 0f,
        var fadeToSides1: Float = 0f,
        var fadeToSides2: Float = 0f,
        var fadeTowardCenter1: Float = 0f,
        var fadeTowardCenter2: Float = 0f
    ) {
        companion object {
            /**
             * Equals the number of values sent to the shader per line, with the integer width
             * included as a float.
             */
            const val FLOAT_COUNT = 6
        }

        /**
         * A null source zeroes all six fields, which leaves the line invalid.
         */
        fun copyFrom(params: LineParams?) {
            width = params?.width ?: 0
            alpha = params?.alpha ?: 0f
            fadeToSides1 = params?.fadeToSides1 ?: 0f
            fadeToSides2 = params?.fadeToSides2 ?: 0f
            fadeTowardCenter1 = params?.fadeTowardCenter1 ?: 0f
            fadeTowardCenter2 = params?.fadeTowardCenter2 ?: 0f
        }

        /**
         * A line counts toward the outer isValid only with both a positive width and a positive
         * alpha; for example, width 4 with alpha 0 does not count.
         */
        fun isValid(): Boolean {
            return width > 0 && alpha > 0f
        }
    }

    /**
     * Copies into the existing near and far objects instead of replacing them, so outside
     * references to them stay current; a null source zeroes the color, the ratio and both lines.
     */
    fun copyFrom(params: GradientStrokeLineParams?) {
        color = params?.color ?: 0
        ratio = params?.ratio ?: 0f
        nearLineParams.copyFrom(params?.nearLineParams)
        farLineParams.copyFrom(params?.farLineParams)
    }

    // The ratio is compared by value, so 0f and -0f count as equal.
    override fun equals(other: Any?): Boolean {
        val params = other as? GradientStrokeLineParams ?: return false
        return color == params.color && ratio == params.ratio &&
            nearLineParams == params.nearLineParams && farLineParams == params.farLineParams
    }

    /**
     * Needs a nonzero alpha byte in the color and at least one valid line; for example, color
     * 0x00FF0000 fails whatever the lines hold.
     */
    fun isValid(): Boolean {
        return Color.alpha(color) != 0 && (nearLineParams.isValid() || farLineParams.isValid())
    }

    /**
     * Each setter here writes the same value to both lines; to give the lines different values,
     * set them through nearLineParams and farLineParams.
     */
    fun setFadeToSides(fadeToSides1: Float, fadeToSides2: Float) {
        setFadeToSides1(fadeToSides1)
        setFadeToSides2(fadeToSides2)
    }

    fun setFadeToSides1(fadeToSides1: Float) {
        nearLineParams.fadeToSides1 = fadeToSides1
        farLineParams.fadeToSides1 = fadeToSides1
    }

    fun setFadeToSides2(fadeToSides2: Float) {
        nearLineParams.fadeToSides2 = fadeToSides2
        farLineParams.fadeToSides2 = fadeToSides2
    }

    fun setFadeTowardCenter(fadeTowardCenter1: Float, fadeTowardCenter2: Float) {
        setFadeTowardCenter1(fadeTowardCenter1)
        setFadeTowardCenter2(fadeTowardCenter2)
    }

    fun setFadeTowardCenter1(fadeTowardCenter1: Float) {
        nearLineParams.fadeTowardCenter1 = fadeTowardCenter1
        farLineParams.fadeTowardCenter1 = fadeTowardCenter1
    }

    fun setFadeTowardCenter2(fadeTowardCenter2: Float) {
        nearLineParams.fadeTowardCenter2 = fadeTowardCenter2
        farLineParams.fadeTowardCenter2 = fadeTowardCenter2
    }

    fun setAlpha(alpha: Float) {
        nearLineParams.alpha = alpha
        farLineParams.alpha = alpha
    }

    fun setWidth(width: Int) {
        nearLineParams.width = width
        farLineParams.width = width
    }
}
