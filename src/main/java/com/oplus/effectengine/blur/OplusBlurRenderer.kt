/*
 * The lifecycle and parameters of a float-radius blur pass: prepare, size changes, blending,
 * mirroring, target texture, render and release.
 */
package com.oplus.effectengine.blur

import android.graphics.Color
import com.oplus.glcomponent.gl.texture.Texture

/** A blur pass that renders a blurred copy of its target texture. */
interface OplusBlurRenderer {
    fun isPrepared(): Boolean
    fun onSizeChange(width: Int, height: Int)
    fun prepare(format: Int): Boolean
    fun release()
    fun render(debug: Boolean)
    fun setBlendMode(mode: Int, blendColor1: Color, blendColor2: Color)
    fun setMirroredScale(scale: Float)
    /**
     * The defaults let callers pass only a radius. setParam(r) is the same as setParam(r, 1f, 0f,
     * 0f).
     */
    fun setParam(radius: Float, brightness: Float = 1f, ditherMin: Float = 0f, ditherMax: Float = 0f)
    fun setRenderTarget(originTexture: Texture)
}
