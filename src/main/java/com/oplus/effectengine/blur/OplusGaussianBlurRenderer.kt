/*
 * Works like OplusBlurRenderer, but the radius is an integer and there are pixel offsets and a
 * zoom optimisation switch. There are two setParam overloads instead of default arguments.
 */
package com.oplus.effectengine.blur

import android.graphics.Color
import com.oplus.glcomponent.gl.texture.Texture

/** A gaussian blur pass over its target texture, with an offset and a zoom optimisation. */
interface OplusGaussianBlurRenderer {
    fun isPrepared(): Boolean
    fun onSizeChange(width: Int, height: Int)
    fun prepare(format: Int): Boolean
    fun release()
    fun render(debug: Boolean)
    fun setBlendMode(mode: Int, blendColor1: Color, blendColor2: Color)
    fun setMirroredScale(scale: Float)
    /**
     * This is the short form, without brightness or dither values.
     */
    fun setParam(radius: Int, offsetX: Int, offsetY: Int, enableZoomOptimization: Boolean)
    /**
     * This is the full form. It adds brightness and the dither range to the short overload's
     * arguments.
     */
    fun setParam(
        radius: Int,
        offsetX: Int,
        offsetY: Int,
        enableZoomOptimization: Boolean,
        brightness: Float,
        ditherMin: Float,
        ditherMax: Float
    )
    fun setRenderTarget(originTexture: Texture)
}
