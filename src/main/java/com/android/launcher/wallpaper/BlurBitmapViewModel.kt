/*
 * Holds one nullable blur bitmap in LiveData so observers see each change; recycle() frees the
 * held bitmap and then publishes null.
 */
package com.android.launcher.wallpaper

import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BlurBitmapViewModel : ViewModel() {
    private val bitmapLiveData = MutableLiveData<Bitmap?>()

    /**
     * Setting value needs the main thread under LiveData rules.
     */
    fun saveBlurBitmap(blurBitmap: Bitmap?) {
        bitmapLiveData.value = blurBitmap
    }

    fun getBitmapData(): LiveData<Bitmap?> {
        return bitmapLiveData
    }

    fun recycle() {
        val bitmap: Bitmap? = bitmapLiveData.value
        if (bitmap != null) {
            bitmap.recycle()
            bitmapLiveData.value = null
        }
    }
}
