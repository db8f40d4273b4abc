/*
 * Options made by a builder, whose only value is a seed colour that is either set directly or
 * scored from a bitmap's pixels.
 */
package com.oplus.materialsdk.uxcolor.color

import android.graphics.Bitmap
import com.google.android.material.color.utilities.QuantizerCelebi
import com.google.android.material.color.utilities.Score

/**
 * The seed colour a dynamic scheme is built from: one given, or the best-scoring colour of an
 * image, taken while build() runs.
 */
class DynamicColorsOptions private constructor(val contentBasedSeedColor: Int?) {

    class Builder {
        private var seedColor: Int? = null
        private var sourceBitmap: Bitmap? = null

        fun setContentBasedSource(bitmap: Bitmap): Builder {
            sourceBitmap = bitmap
            // Each setter clears the other source, so the last call wins.
            seedColor = null
            return this
        }

        fun setContentBasedSource(colorInt: Int): Builder {
            seedColor = colorInt
            sourceBitmap = null
            return this
        }

        fun build(): DynamicColorsOptions =
            DynamicColorsOptions(seedColor ?: sourceBitmap?.let { seedColorOf(it) })

        private fun seedColorOf(bitmap: Bitmap): Int {
            // Reads every pixel, so memory grows with width times height, e.g. 1000 by 1000 pixels
            // take four million bytes.
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // Quantizes to at most 128 colours, then takes the first, best-ranked colour that
            // Score returns.
            return Score.score(QuantizerCelebi.quantize(pixels, MAX_COLORS))[0]
        }
    }

    private companion object {
        const val MAX_COLORS = 128
    }
}
