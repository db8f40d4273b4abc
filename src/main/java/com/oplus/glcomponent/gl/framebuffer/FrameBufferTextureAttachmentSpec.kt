/*
 * Describes one texture attachment by its pixel format; it is attached as a color texture when
 * neither the depth nor the stencil flag is set.
 */
package com.oplus.glcomponent.gl.framebuffer

import com.oplus.glcomponent.gl.data.PixelFormat

class FrameBufferTextureAttachmentSpec(pixelFormat: PixelFormat) {
    @JvmField
    var format: PixelFormat = pixelFormat
    var isDepth = false
    var isStencil = false
    fun isColorTexture() = !isDepth && !isStencil
}
