/*
 * Wraps a caller-supplied bitmap as texture data that needs no preparation, handing the bitmap out
 * through consumeBitmap and saying through disposeBitmap whether it may be dropped.
 */
package com.oplus.glcomponent.gl.texture.texturedata

import android.graphics.Bitmap

/** BITMAP-type data over a bitmap the caller already has. */
class BitmapTextureData(
    private val mBitmap: Bitmap,
    private val mUseMipMaps: Boolean,
    private val mDisposeBitmap: Boolean
) : TextureData {

    override val width: Int get() = mBitmap.width

    override val height: Int get() = mBitmap.height

    override fun getType(): TextureData.TextureDataType = TextureData.TextureDataType.BITMAP

    override fun isPrepared(): Boolean = true

    /**
     * isPrepared is always true here, so a prepare call is an error rather than a no-op.
     */
    override fun prepare() {
        throw RuntimeException("prepare() must not be called on a BitmapTextureData instance as it is already prepared.")
    }

    override fun consumeBitmap(): Bitmap = mBitmap

    override fun disposeBitmap(): Boolean = mDisposeBitmap

    /**
     * BITMAP data has no upload path of its own; only CUSTOM-type data uploads itself.
     */
    override fun consumeCustomData(target: Int) {
        throw RuntimeException("This TextureData implementation does not upload data itself")
    }

    override fun useMipMaps(): Boolean = mUseMipMaps

    override fun dispose() {
        // The bitmap is recycled only when mDisposeBitmap is set; otherwise it stays with the
        // caller.
        if (mDisposeBitmap) mBitmap.recycle()
    }
}
