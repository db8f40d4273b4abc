/*
 * A Glide bitmap transformation that passes each loaded bitmap through
 * BitmapUtils.convertToThemeStyle. It keeps the original bitmap when that call returns null or the
 * bitmap has no area. The requested output size is never used, so no resizing happens. The fixed
 * ID bytes are written into the disk cache key, so results of this transformation are cached
 * separately.
 */
package com.android.launcher3.allapps.branch

import android.content.Context
import android.graphics.Bitmap

import com.android.common.util.BitmapUtils
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.nio.charset.Charset
import java.security.MessageDigest

class BranchTransformation(val mContext: Context) : BitmapTransformation() {

    companion object {
        private const val TRANSFORMATIONS_ID: String = "com.android.launcher3.allapps.branch.BranchTransformation"
        private val TRANSFORMATIONS_ID_BYTES: ByteArray = TRANSFORMATIONS_ID.toByteArray(Charset.forName("UTF-8"))
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var bitmap = toTransform
        // A zero or negative width or height returns the input unchanged, before any conversion is
        // tried.
        if (toTransform.width <= 0 || toTransform.height <= 0) {
            return toTransform
        }
        BitmapUtils.convertToThemeStyle(mContext, toTransform)?.let { bitmap = it }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(TRANSFORMATIONS_ID_BYTES)
    }
}
