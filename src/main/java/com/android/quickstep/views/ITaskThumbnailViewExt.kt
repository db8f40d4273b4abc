package com.android.quickstep.views

import android.graphics.Bitmap
import android.graphics.BitmapShader

/**
 * Thumbnail drawing hook.
 */
interface ITaskThumbnailViewExt {
    /**
     * Create bitmap shader for the given bitmap
     */
    fun getBitmapShader(bitmap: Bitmap?): BitmapShader?
}
