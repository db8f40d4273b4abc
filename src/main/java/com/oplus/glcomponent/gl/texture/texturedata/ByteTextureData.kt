/*
 * Keeps a width x height texture of one pixel format in a direct byte buffer and uploads it to GL
 * itself. prepare() allocates the zero-filled buffer once, consumeCustomData() sends it as level 0
 * of the bound target, and dispose() drops it. Both Bitmap methods throw.
 */
package com.oplus.glcomponent.gl.texture.texturedata

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLES30
import com.oplus.glcomponent.gl.data.PixelFormat
import java.nio.ByteBuffer
import java.nio.ByteOrder

class ByteTextureData(
    private val mFormat: PixelFormat,
    override val width: Int,
    override val height: Int
) : TextureData {

    private var isPrepared: Boolean = false
    private var mBuffer: ByteBuffer? = null

    override fun getType(): TextureData.TextureDataType {
        return TextureData.TextureDataType.CUSTOM
    }

    override fun isPrepared(): Boolean {
        return this.isPrepared
    }

    override fun prepare() {
        if (this.isPrepared) {
            throw RuntimeException("Already prepared")
        }
        // Size is worked out in bits, then divided to bytes: a 4x2 texture at 32 bits per pixel
        // gives 256 bits, so a 32-byte buffer.
        val factor: Int = this.height * this.width * this.mFormat.bitsPerPixel()
        this.mBuffer = ByteBuffer.allocateDirect(factor / 8)
        mBuffer?.order(ByteOrder.nativeOrder())
        this.isPrepared = true
    }

    override fun consumeBitmap(): Bitmap? {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun disposeBitmap(): Boolean {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun consumeCustomData(target: Int) {
        // Setting both the base and the max level to 0 limits the texture to the one level
        // uploaded here, so it is complete without mipmaps.
        GLES20.glTexParameteri(target, GLES30.GL_TEXTURE_BASE_LEVEL, 0)
        GLES20.glTexParameteri(target, GLES30.GL_TEXTURE_MAX_LEVEL, 0)
        GLES20.glTexImage2D(
            target,
            0,
            mFormat.internalFormat(),
            width,
            height,
            0,
            mFormat.format(),
            mFormat.type(),
            mBuffer
        )
    }

    override fun useMipMaps(): Boolean {
        return false
    }

    override fun dispose() {
        // isPrepared stays true, so a later prepare() still throws.
        mBuffer?.clear()
        mBuffer = null
    }
}
