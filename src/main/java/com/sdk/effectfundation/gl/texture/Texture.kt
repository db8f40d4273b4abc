/*
 * Creates one 2D GL texture from a bitmap and frees it on request. The constructor generates a
 * texture name, uploads the bitmap as level 0, applies nearest filtering and clamp-to-edge
 * wrapping, then unbinds, so it must run on a thread with a current GL context. release deletes
 * the name and sets textureId to 0, so later calls do nothing.
 */
package com.sdk.effectfundation.gl.texture

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log

import a9.BaseTexture

import f9.GlIdHelper

class Texture(bitmap: Bitmap) : BaseTexture() {

    /**
     * Each entry carries the raw GL constant that getGLEnum hands to glTexParameteri.
     */
    enum class TextureFilter(private val gLEnum: Int) {
        Nearest(9728),
        Linear(9729),
        MipMap(9987),
        MipMapNearestNearest(9984),
        MipMapLinearNearest(9985),
        MipMapNearestLinear(9986),
        MipMapLinearLinear(9987);

        fun getGLEnum(): Int {
            return gLEnum
        }
    }

    enum class TextureWrap(private val gLEnum: Int) {
        MirroredRepeat(33648),
        ClampToEdge(33071),
        Repeat(10497);

        fun getGLEnum(): Int {
            return gLEnum
        }
    }

    init {
        val textureHandle = GlIdHelper.allocate()
        GLES20.glGenTextures(1, textureHandle, 0)
        // A failed generation is only logged. textureId then stays 0, so release later skips
        // deletion.
        if (textureHandle[0] == 0) {
            Log.e("EffectsEngine_GLTool", "Generate Texture failed!")
        }
        GlIdHelper.free(textureHandle)
        textureId = textureHandle[0]
        magFilter = TextureFilter.Nearest
        minFilter = magFilter
        wrapS = TextureWrap.ClampToEdge
        wrapT = wrapS
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // Alignment 1 lets bitmaps whose row byte size is not a multiple of four upload without
        // padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        val lastMinFilter = minFilter
        val lastMaxFilter = magFilter
        val lastWarpS = wrapS
        val lastWarpT = wrapT
        // The defaults assigned above mean every branch here runs, giving nearest min and mag
        // filters and clamp-to-edge on S and T.
        if (lastMinFilter != null) {
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                lastMinFilter.getGLEnum()
            )
            minFilter = lastMinFilter
        }
        if (lastMaxFilter != null) {
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                lastMaxFilter.getGLEnum()
            )
            magFilter = lastMaxFilter
        }
        if (lastWarpS != null) {
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                lastWarpS.getGLEnum()
            )
            wrapS = lastWarpS
        }
        if (lastWarpT != null) {
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                lastWarpT.getGLEnum()
            )
            wrapT = lastWarpT
        }

        // Unbinding keeps later texture calls from altering this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

    }

    fun release() {
        if (this.textureId != 0) {
            val textureHandle = GlIdHelper.allocate()
            textureHandle[0] = this.textureId
            GLES20.glDeleteTextures(1, textureHandle, 0)
            GlIdHelper.free(textureHandle)
            this.textureId = 0
        }

    }
}
