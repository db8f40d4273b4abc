/*
 * Loads a texture image from a named file as a Bitmap, but only when prepare() runs, and hands it
 * over once through consumeBitmap(). Width and height stay 0 until prepare() has loaded the image.
 * The custom upload path throws, which matches the BITMAP type it reports.
 */
package com.oplus.glcomponent.gl.texture.texturedata

import android.graphics.Bitmap
import com.oplus.glcomponent.utils.FileUtil

class FileTextureData(private val mFilename: String, private val mUseMipMaps: Boolean) :
    TextureData {
    private var mBitmap: Bitmap? = null
    private var mIsPrepared: Boolean = false
    private var mWidth = 0
    private var mHeight = 0

    init {
        mBitmap?.let {
            mWidth = it.width
            mHeight = mBitmap!!.height
        }
    }

    override fun getType(): TextureData.TextureDataType {
        return TextureData.TextureDataType.BITMAP
    }

    override fun isPrepared(): Boolean {
        return mIsPrepared
    }

    override fun prepare() {
        if (mIsPrepared) {
            throw RuntimeException("Already prepared")
        }
        if (mBitmap == null) {
            // The !! calls throw if internalBitmap returns null, and mIsPrepared then stays false.
            mBitmap = FileUtil.internalBitmap(mFilename)
            mWidth = mBitmap!!.width
            mHeight = mBitmap!!.height
        }
        mIsPrepared = true
    }

    override fun consumeBitmap(): Bitmap {
        if (!mIsPrepared) {
            throw RuntimeException("Call prepare() before calling getBitmap()")
        }
        // The Bitmap passes to the caller and the field is cleared, so a second consume needs
        // another prepare(), which reloads the file. Width and height keep the values from the
        // last load.
        mIsPrepared = false
        val bitmap = mBitmap!!
        mBitmap = null
        return bitmap
    }

    override fun disposeBitmap(): Boolean {
        return true
    }

    override fun consumeCustomData(target: Int) {
        throw RuntimeException("This TextureData implementation does not upload data itself")
    }

    override fun useMipMaps(): Boolean {
        return mUseMipMaps
    }

    override val width: Int
        get() = mWidth

    override val height: Int
        get() = mHeight

    override fun dispose() {}
}
