/*
 * Keeps a width x height texture of one pixel format in a direct buffer viewed as floats and
 * uploads it to GL itself. The factory uses it for both float and half-float formats. The
 * constructor rejects a null format, prepare() allocates the buffer once, consumeCustomData()
 * sends it as level 0 of the bound target, and dispose() drops it.
 */
package com.oplus.glcomponent.gl.texture.texturedata

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLES30
import com.oplus.glcomponent.gl.data.PixelFormat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class FloatTextureData(
    format: PixelFormat?,
    override val width: Int,
    override val height: Int
) : TextureData {

    private var isPrepared: Boolean = false
    private var mBuffer: FloatBuffer? = null
    private val mFormat: PixelFormat

    init {
        if (format == null) {
            throw RuntimeException("PixelFormat cannot be null.")
        }
        mFormat = format
    }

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
        // Size is computed in bits and allocated in bytes: a 2x2 texture at 64 bits per pixel
        // gives 256 bits, which is 32 bytes, seen as 8 floats.
        val factor: Int = this.height * this.width * this.mFormat.bitsPerPixel()
        val buffer = ByteBuffer.allocateDirect(factor / 8)
        // The order must be set before asFloatBuffer(), because the view keeps the byte order the
        // buffer had when the view was made.
        buffer.order(ByteOrder.nativeOrder())
        this.mBuffer = buffer.asFloatBuffer()
        this.isPrepared = true
    }

    override fun consumeBitmap(): Bitmap? {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun disposeBitmap(): Boolean {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun consumeCustomData(target: Int) {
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
        mBuffer?.clear()
        mBuffer = null
    }
}
