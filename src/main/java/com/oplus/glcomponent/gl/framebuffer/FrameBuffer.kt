/*
 * Wraps one GL framebuffer object that is described by a GLFrameBufferBuilder. build runs from
 * either constructor: it creates the renderbuffers and one texture per attachment spec, attaches
 * them, and checks completeness, throwing IllegalStateException if the framebuffer is incomplete.
 * The short constructor fills a builder with one color texture plus optional depth and stencil
 * renderbuffers. begin binds the framebuffer and sets the viewport to its size, end rebinds the
 * default framebuffer with the caller's viewport, and dispose deletes every GL object. All of
 * these calls need a current GL context on the calling thread.
 */
package com.oplus.glcomponent.gl.framebuffer

import android.opengl.GLES20
import android.opengl.GLES30
import com.oplus.glcomponent.gl.data.PixelFormat
import com.oplus.glcomponent.gl.texture.GLTexture
import com.oplus.glcomponent.gl.texture.Texture
import com.oplus.glcomponent.gl.texture.texturedata.TextureData
import com.oplus.glcomponent.gl.utils.Disposable
import com.oplus.glcomponent.utils.Debugger
import com.oplus.glcomponent.utils.GLTool

class FrameBuffer : Disposable {

    companion object {
        private const val TAG = "FrameBuffer"
        /**
         * In GL the name 0 means the default framebuffer. The same value also unbinds the
         * renderbuffer and texture targets in build and end.
         */
        private const val DEFAULT_FBO_HANDLE = 0
    }

    //FBO id
    private var mFBOHandle: Int = DEFAULT_FBO_HANDLE

    //深度缓冲id
    private var mDepthBufferHandle = -1

    //模板缓冲id
    private var mStencilBufferHandle = -1

    //深度模板缓冲id
    private var mDepthStencilPackedBufferHandle = 0

    //是否有深度模板缓冲
    private var mHasDepthStencilPackedBuffer: Boolean = false

    //是否MRT渲染
    private var mIsMRT = false

    /**
     * Textures are stored in the order of the builder's specs. Index 0 is what
     * getColorBufferTexture returns.
     */
    private var mTextureAttachments: ArrayList<Texture> = ArrayList()

    /**
     * The builder is kept after build because begin and the size getters read its size, and
     * destroy reads its flags to decide which renderbuffers to delete.
     */
    private var mBufferBuilder: GLFrameBufferBuilder? = null

    constructor(bufferBuilder: GLFrameBufferBuilder) {
        mBufferBuilder = bufferBuilder
        build()
    }

    constructor(format: PixelFormat, width: Int, height: Int, hasDepth: Boolean, hasStencil: Boolean = false) {
        val bufferBuilder: GLFrameBufferBuilder = FrameBufferBuilder(width, height).apply {
            addBasicColorTextureAttachment(format)
            if (hasDepth) {
                addBasicDepthRenderBuffer()
            }
            if (hasStencil) {
                addBasicStencilRenderBuffer()
            }
        }
        mBufferBuilder = bufferBuilder
        build()
    }

    private fun attachFrameBufferColorTexture(texture: Texture) {
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D,
            texture.handle,
            0
        )
    }

    private fun build() {
        // The new FBO stays bound for the rest of build, because glFramebufferTexture2D and
        // glFramebufferRenderbuffer attach to whichever framebuffer is currently bound.
        mFBOHandle = GLTool.glGenFramebuffer()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBOHandle)
        mBufferBuilder?.let {
            val width = it.width
            val height = it.height
            if (it.hasDepthRenderBuffer) {
                mDepthBufferHandle = GLTool.glGenRenderbuffer()
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthBufferHandle)
                // The spec is required whenever the flag is set; a null spec throws
                // NullPointerException here, after the FBO has already been generated.
                val depthRenderBufferSpec = it.depthRenderBufferSpec!!
                // Storage takes the builder's width and height, the same size createTexture uses,
                // so every attachment has matching dimensions.
                GLES20.glRenderbufferStorage(
                    GLES20.GL_RENDERBUFFER,
                    depthRenderBufferSpec.internalFormat,
                    width,
                    height
                )
            }
            if (it.hasStencilRenderBuffer) {
                mStencilBufferHandle = GLTool.glGenRenderbuffer()
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mStencilBufferHandle)
                val stencilRenderBufferSpec = it.stencilRenderBufferSpec!!
                GLES20.glRenderbufferStorage(
                    GLES20.GL_RENDERBUFFER,
                    stencilRenderBufferSpec.internalFormat,
                    width,
                    height
                )
            }
            if (it.hasPackedStencilDepthRenderBuffer) {
                mDepthStencilPackedBufferHandle = GLTool.glGenRenderbuffer()
                mHasDepthStencilPackedBuffer = true
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthStencilPackedBufferHandle)
                val packedStencilDepthRenderBufferSpec = it.packedStencilDepthRenderBufferSpec!!
                GLES20.glRenderbufferStorage(
                    GLES20.GL_RENDERBUFFER,
                    packedStencilDepthRenderBufferSpec.internalFormat,
                    width,
                    height
                )
            }
            // MRT only means there is more than one texture spec. For example, one color spec plus
            // one depth spec still takes the MRT path.
            mIsMRT = it.textureAttachmentSpecs.size > 1
            var colorAttachmentsCount = 0
            if (mIsMRT) {
                it.textureAttachmentSpecs.forEach { spec ->
                    val texture = createTexture(spec)
                    mTextureAttachments.add(texture)
                    // Color textures take consecutive color attachment points in spec order. For
                    // specs [color, depth, color], the attachments are COLOR_ATTACHMENT0,
                    // DEPTH_ATTACHMENT and COLOR_ATTACHMENT1, and colorAttachmentsCount ends at 2.
                    if (spec.isColorTexture()) {
                        GLES20.glFramebufferTexture2D(
                            GLES20.GL_FRAMEBUFFER,
                            GLES20.GL_COLOR_ATTACHMENT0 + colorAttachmentsCount,
                            GLES20.GL_TEXTURE_2D,
                            texture.handle,
                            0
                        )
                        colorAttachmentsCount++
                    } else if (spec.isDepth) {
                        GLES20.glFramebufferTexture2D(
                            GLES20.GL_FRAMEBUFFER,
                            GLES20.GL_DEPTH_ATTACHMENT,
                            GLES20.GL_TEXTURE_2D,
                            texture.handle,
                            0
                        )
                    } else if (spec.isStencil) {
                        GLES20.glFramebufferTexture2D(
                            GLES20.GL_FRAMEBUFFER,
                            GLES20.GL_STENCIL_ATTACHMENT,
                            GLES20.GL_TEXTURE_2D,
                            texture.handle,
                            0
                        )
                    }
                }
            } else {
                // first() throws NoSuchElementException if there are no specs. With one spec, it
                // is attached as a color texture whatever its depth or stencil flags say.
                val singleSpec = it.textureAttachmentSpecs.first()
                val texture = createTexture(singleSpec)
                mTextureAttachments.add(texture)
                GLES20.glBindTexture(texture.mTarget, texture.handle)
            }
            if (mIsMRT) {
                // Every color attachment is enabled for output; with a count of 2 the array is
                // [COLOR_ATTACHMENT0, COLOR_ATTACHMENT0 + 1]. glDrawBuffers is a GLES 3.0 call.
                val drawBuffers = IntArray(colorAttachmentsCount)
                for (c in 0 until colorAttachmentsCount) {
                    drawBuffers[c] = GLES20.GL_COLOR_ATTACHMENT0 + c
                }
                GLES30.glDrawBuffers(colorAttachmentsCount, drawBuffers, 0)
            } else {
                val texture = mTextureAttachments.first()
                attachFrameBufferColorTexture(texture)
            }
            if (it.hasDepthRenderBuffer) {
                GLES20.glFramebufferRenderbuffer(
                    GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER,
                    mDepthBufferHandle
                )
            }
            if (it.hasStencilRenderBuffer) {
                GLES20.glFramebufferRenderbuffer(
                    GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_STENCIL_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER,
                    mStencilBufferHandle
                )
            }
            if (it.hasPackedStencilDepthRenderBuffer) {
                GLES20.glFramebufferRenderbuffer(
                    GLES20.GL_FRAMEBUFFER,
                    GLES30.GL_DEPTH_STENCIL_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER,
                    mDepthStencilPackedBufferHandle
                )
            }
            // Unbind objects.
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, DEFAULT_FBO_HANDLE)
            // The textures are unbound from their own targets so that later texture binds
            // elsewhere do not hit these attachments.
            mTextureAttachments.forEach { texture ->
                GLES20.glBindTexture(texture.mTarget, DEFAULT_FBO_HANDLE)
            }
            // Status is checked while the FBO is still bound. The FBO is unbound before the error
            // handling, so even a failure leaves the default framebuffer bound.
            val result = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            if (result != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                // On failure everything created so far is released before throwing, because the
                // caller never receives an object it could dispose.
                mTextureAttachments.forEach { texture ->
                    disposeColorTexture(texture)
                }
                // mHasDepthStencilPackedBuffer is set when a packed buffer was made, so this
                // branch deletes the packed renderbuffer instead of the depth/stencil ones.
                if (mHasDepthStencilPackedBuffer) {
                    GLTool.glDeleteRenderbuffer(mDepthStencilPackedBufferHandle)
                } else {
                    if (it.hasDepthRenderBuffer) {
                        GLTool.glDeleteRenderbuffer(mDepthBufferHandle)
                    }
                    if (it.hasStencilRenderBuffer) {
                        GLTool.glDeleteRenderbuffer(mStencilBufferHandle)
                    }
                }
                GLTool.glDeleteFramebuffer(mFBOHandle)
                // Each known incomplete status gets its own message. Any other value reaches the
                // generic throw below, so every failing path ends in an exception.
                if (result == GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT) {
                    throw IllegalStateException("Frame buffer couldn't be constructed: incomplete attachment")
                } else if (result == GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS) {
                    throw IllegalStateException("Frame buffer couldn't be constructed: incomplete dimensions")
                } else if (result == GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT) {
                    throw IllegalStateException("Frame buffer couldn't be constructed: missing attachment")
                } else if (result == GLES20.GL_FRAMEBUFFER_UNSUPPORTED) {
                    throw IllegalStateException("Frame buffer couldn't be constructed: unsupported combination of formats")
                }
                throw IllegalStateException("Frame buffer couldn't be constructed: unknown error $result")
            }
        }
    }

    /**
     * The texture is sized from the builder through getWidth and getHeight, so it matches the
     * renderbuffers. Linear filtering and clamp-to-edge are defaults that callers can change
     * later, as DualFrameBuffer.setFilter does.
     */
    private fun createTexture(attachmentSpec: FrameBufferTextureAttachmentSpec): Texture {
        val textureData = TextureData.Factory.createWithFormat(
            attachmentSpec.format,
            getWidth(),
            getHeight()
        )
        val texture = Texture(textureData)
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
        return texture
    }

    /**
     * The deletes mirror what build created. The packed flag selects the packed renderbuffer, and
     * otherwise the builder's flags select the separate depth and stencil renderbuffers.
     */
    private fun destroy() {
        mTextureAttachments.forEach { texture ->
            disposeColorTexture(texture)
        }
        if (mHasDepthStencilPackedBuffer) {
            GLTool.glDeleteRenderbuffer(mDepthStencilPackedBufferHandle)
        } else {
            mBufferBuilder?.let {
                if (it.hasDepthRenderBuffer) {
                    GLTool.glDeleteRenderbuffer(mDepthBufferHandle)
                }
                if (it.hasStencilRenderBuffer) {
                    GLTool.glDeleteRenderbuffer(mStencilBufferHandle)
                }
            }
        }
        GLTool.glDeleteFramebuffer(mFBOHandle)
    }

    private fun disposeColorTexture(colorTexture: GLTexture) {
        colorTexture.dispose()
    }

    /**
     * The viewport covers the whole buffer, so drawing fills every attachment. end has to be
     * called to return to the default framebuffer.
     */
    fun begin() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBOHandle)
        mBufferBuilder?.let {
            GLES20.glViewport(0, 0, it.width, it.height)
        } ?: run {
            // The framebuffer is still bound even when this error is logged; only the viewport is
            // left unchanged.
            Debugger.e(TAG, "bind() error BufferBuilder is null!!")
        }
    }

    override fun dispose() {
        destroy()
    }

    /**
     * This switches output back to the default framebuffer and sets the viewport the caller passes
     * in; nothing is deleted.
     */
    fun end(x: Int, y: Int, width: Int, height: Int) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, DEFAULT_FBO_HANDLE)
        GLES20.glViewport(x, y, width, height)
    }

    /**
     * Returns the first attachment, which is the only texture in the single-attachment case and
     * the first spec's texture with MRT. Throws NoSuchElementException if the list is empty.
     */
    fun getColorBufferTexture(): Texture? {
        return mTextureAttachments.first()
    }

    fun getHeight(): Int {
        // Returns 0 when no builder is set; createTexture would then ask for a 0×0 texture.
        return mBufferBuilder?.height ?: 0
    }

    fun getWidth(): Int {
        return mBufferBuilder?.width ?: 0
    }
}
