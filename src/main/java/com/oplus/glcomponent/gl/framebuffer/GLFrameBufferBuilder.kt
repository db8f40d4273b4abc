/*
 * Gathers a clamped framebuffer size and a set of attachment specifications that a subclass's
 * build() turns into a FrameBuffer. Color, depth and stencil textures are appended to one ordered
 * list. The depth, stencil and packed depth-stencil renderbuffers each occupy a single spec slot,
 * paired with a has-flag. The public add methods use fixed GL formats for renderbuffers and take
 * the caller's formats for depth and stencil textures. Every add method returns the builder, so
 * calls can be chained before build().
 */
package com.oplus.glcomponent.gl.framebuffer

import android.opengl.GLES30
import android.opengl.GLES32
import com.oplus.glcomponent.gl.data.PixelFormat
import com.oplus.glcomponent.math.MathUtils
import com.oplus.glcomponent.utils.Debugger

/**
 * A builder used to build framebuffer.
 *
 */
abstract class GLFrameBufferBuilder(
    width: Int,
    height: Int
) {

    companion object {
        private const val TAG = "GLFrameBufferBuilder"
    }

    /**
     * These hold the size after init has clamped it to 1..5000, not the raw constructor arguments.
     */
    var width = 0
    var height = 0
    /**
     * Color, depth and stencil texture specs, kept in the order they were added; assigned in init.
     */
    var textureAttachmentSpecs: ArrayList<FrameBufferTextureAttachmentSpec>
    /**
     * Each has-flag turns true together with its spec, and calling the matching add method again
     * replaces the spec rather than adding a second renderbuffer.
     */
    var hasDepthRenderBuffer = false
    var depthRenderBufferSpec: FrameBufferRenderBufferAttachmentSpec? = null
    var hasStencilRenderBuffer = false
    var stencilRenderBufferSpec: FrameBufferRenderBufferAttachmentSpec? = null
    var hasPackedStencilDepthRenderBuffer = false
    var packedStencilDepthRenderBufferSpec: FrameBufferRenderBufferAttachmentSpec? = null

    private fun addColorTextureAttachment(format: PixelFormat): GLFrameBufferBuilder {
        textureAttachmentSpecs.add(FrameBufferTextureAttachmentSpec(format))
        return this
    }

    private fun addDepthRenderBuffer(internalFormat: Int): GLFrameBufferBuilder {
        depthRenderBufferSpec = FrameBufferRenderBufferAttachmentSpec(internalFormat)
        hasDepthRenderBuffer = true
        return this
    }

    private fun addStencilRenderBuffer(internalFormat: Int): GLFrameBufferBuilder {
        stencilRenderBufferSpec = FrameBufferRenderBufferAttachmentSpec(internalFormat)
        hasStencilRenderBuffer = true
        return this
    }

    private fun addStencilDepthPackedRenderBuffer(internalFormat: Int): GLFrameBufferBuilder {
        packedStencilDepthRenderBufferSpec = FrameBufferRenderBufferAttachmentSpec(internalFormat)
        hasPackedStencilDepthRenderBuffer = true
        return this
    }

    abstract fun build(): FrameBuffer

    fun addBasicColorTextureAttachment(format: PixelFormat): GLFrameBufferBuilder {
        return addColorTextureAttachment(format)
    }

    fun addBasicDepthRenderBuffer(): GLFrameBufferBuilder {
        return addDepthRenderBuffer(GLES30.GL_DEPTH_COMPONENT16)
    }

    fun addBasicStencilDepthPackedRenderBuffer(): GLFrameBufferBuilder {
        return addStencilDepthPackedRenderBuffer(GLES30.GL_DEPTH24_STENCIL8)
    }

    fun addBasicStencilRenderBuffer(): GLFrameBufferBuilder {
        return addStencilRenderBuffer(GLES30.GL_STENCIL_INDEX8)
    }

    /**
     * The depth texture uses GL_DEPTH_COMPONENT as its pixel format with the caller's internal
     * format and type, and isDepth marks it apart from the color entries sharing the same list.
     */
    fun addDepthTextureAttachment(internalFormat: Int, type: Int): GLFrameBufferBuilder {
        val spec = FrameBufferTextureAttachmentSpec(
            PixelFormat(
                internalFormat,
                GLES30.GL_DEPTH_COMPONENT,
                type,
                -1
            )
        )
        spec.isDepth = true
        textureAttachmentSpecs.add(spec)
        return this
    }

    fun addStencilTextureAttachment(internalFormat: Int, type: Int): GLFrameBufferBuilder {
        // GL_STENCIL_INDEX is passed as the pixel format for stencil textures, in the slot where
        // the depth texture passes GL_DEPTH_COMPONENT.
        val spec = FrameBufferTextureAttachmentSpec(
            PixelFormat(
                internalFormat,
                GLES32.GL_STENCIL_INDEX,
                type,
                -1
            )
        )
        spec.isStencil = true
        textureAttachmentSpecs.add(spec)
        return this
    }

    /**
     * Out-of-range sizes are logged but not rejected: a width of 0 logs an error and becomes 1,
     * and a width of 6000 becomes 5000.
     */
    init {

        if (width < 1 || width > 5000) {
            Debugger.e(
                TAG, "Width is out of range: $width"
            )
        }
        if (height < 1 || height > 5000) {
            Debugger.e(
                TAG, "Height is out of range: $height"
            )
        }
        this.width = MathUtils.clamp(
            width,
            1,
            5000
        )
        this.height = MathUtils.clamp(
            height, 1,
            5000
        )
        textureAttachmentSpecs = ArrayList()
    }
}
