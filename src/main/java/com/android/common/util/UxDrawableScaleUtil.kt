/*
 * Builds a rescaled copy of a FastBitmapDrawable without touching the original. The icon bitmap,
 * and a FastBitmapDrawable badge when present, are copied into new immutable ARGB_8888 bitmaps and
 * wrapped in a fresh drawable.
 */
package com.android.common.util

import android.graphics.Bitmap
import com.android.launcher3.icons.FastBitmapDrawable
import kotlin.jvm.JvmStatic

object UxDrawableScaleUtil {
    private const val TAG = "UxDrawableScaleUtil"

    const val ICON_MAX_SIZE_DEFAULT = 5600
    const val ICON_MAX_SIZE_FOLD_SCREEN = 6000
    const val ICON_MAX_SIZE_TABLET = 6400
    const val ICON_THEME_SIZE = 6600
    const val GET_BITS_SIXTEEN = 0xFFFF
    const val SHR_BITS_COUNT = 32

    @JvmStatic
    fun muteDrawable(drawable: FastBitmapDrawable, size: Int, iconScale: Float): FastBitmapDrawable {
        var muteBitmap = drawable.mBitmap.copy(Bitmap.Config.ARGB_8888,false)
        var sBadge : FastBitmapDrawable? = null
        var tempFastBitmapDrawable = FastBitmapDrawable(muteBitmap)
        if(drawable.getBadge() != null && drawable.getBadge() is FastBitmapDrawable) {
            muteBitmap = (drawable.getBadge() as FastBitmapDrawable).mBitmap.copy(Bitmap.Config.ARGB_8888,false)
            sBadge = FastBitmapDrawable(muteBitmap)
            tempFastBitmapDrawable.setBadge(sBadge)
        }
        // The copy is a square of size * iconScale, and the badge is shifted by half the leftover
        // space; for example, size 100 and iconScale 0.5 give bounds 0..50 and a badge offset of
        // 25 on each axis.
        tempFastBitmapDrawable.setBounds(0, 0, (size * iconScale).toInt(), (size * iconScale).toInt())
        if(tempFastBitmapDrawable.getBadge() != null) {
            tempFastBitmapDrawable.getBadge().bounds.offset((size * (1 - iconScale) / 2).toInt(),(size * (1 - iconScale) / 2).toFloat().toInt() )
        }
        return tempFastBitmapDrawable
    }
}
