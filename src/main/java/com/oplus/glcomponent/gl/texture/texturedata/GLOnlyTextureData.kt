/*
 * Texture data that allocates empty GPU storage of a given size and pixel format, with no pixels
 * to upload; prepare may be called only once.
 */
package com.oplus.glcomponent.gl.texture.texturedata

import android.graphics.Bitmap
import android.opengl.GLES20
import com.oplus.glcomponent.gl.data.PixelFormat

/** CUSTOM-type data that only allocates the texture storage on the GPU. */
class GLOnlyTextureData(
    override val width: Int,
    override val height: Int,
    private val mMipLevel: Int,
    private val mFormat: PixelFormat
) : TextureData {

    private var isPrepared = false

    override fun getType(): TextureData.TextureDataType = TextureData.TextureDataType.CUSTOM

    override fun isPrepared(): Boolean = isPrepared

    override fun prepare() {
        // A second prepare throws, so each instance is prepared exactly once.
        if (isPrepared) throw RuntimeException("Already prepared")
        isPrepared = true
    }

    override fun consumeBitmap(): Bitmap? {
        // CUSTOM data has no bitmap, so both bitmap calls throw.
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun disposeBitmap(): Boolean {
        throw RuntimeException("This TextureData implementation does not return a Bitmap")
    }

    override fun consumeCustomData(target: Int) {
        // Null pixels allocate storage at mMipLevel with border 0 and leave its contents
        // undefined; target must be the bound texture target.
        GLES20.glTexImage2D(target, mMipLevel, mFormat.internalFormat(), width, height, 0,
            mFormat.format(), mFormat.type(), null)
    }

    override fun useMipMaps(): Boolean = false

    override fun dispose() {}
}
