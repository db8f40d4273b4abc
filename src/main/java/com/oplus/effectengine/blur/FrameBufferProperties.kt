/*
 * These Kotlin property views read a FrameBuffer's size and colour texture for the blur renderers.
 */
package com.oplus.effectengine.blur

import com.oplus.glcomponent.gl.framebuffer.FrameBuffer
import com.oplus.glcomponent.gl.texture.Texture

/** The renderers read a framebuffer's size and colour texture as properties. */
internal val FrameBuffer.width: Int get() = getWidth()
internal val FrameBuffer.height: Int get() = getHeight()
/**
 * The !! operator throws NullPointerException when the framebuffer has no colour texture, so this
 * is read only for framebuffers that have one.
 */
internal val FrameBuffer.colorBufferTexture: Texture get() = getColorBufferTexture()!!
