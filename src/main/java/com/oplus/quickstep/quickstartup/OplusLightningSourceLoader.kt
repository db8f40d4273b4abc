/*
 * Loads the frames of a lightning animation from drawable resources named "lightning_" plus the
 * frame number and keeps them in a list. The loader is one instance per process, built from the
 * application context. getFrameBitmap returns a cached frame or decodes a new one and appends it,
 * and clear empties the list. defaultBitmap draws a fallback drawable into a bitmap once, the
 * first time it is read.
 */
package com.oplus.quickstep.quickstartup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.SingletonHolderWithParam

class OplusLightningSourceLoader private constructor(context: Context) {

    companion object INSTANCE : SingletonHolderWithParam<OplusLightningSourceLoader, Context>(::OplusLightningSourceLoader) {
        private const val TAG = "OplusLightningSourceLoader"
        private const val SOURCE_FILE = "drawable"
        private const val LIGHTNING_SOURCE_NAME = "lightning_"
    }

    private val appContext: Context = context.applicationContext
    private val lightningSources: ArrayList<Bitmap> = ArrayList()
    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, but it keeps no alpha.
     */
    private val options = BitmapFactory.Options().apply {
        inPreferredConfig = Bitmap.Config.RGB_565
    }

    val defaultBitmap: Bitmap by lazy {
        val drawable = appContext.resources.getDrawable(R.drawable.lightning_icon)
        val bmp = drawableToBitmap(drawable)
        LogUtils.d("", TAG, "initialize default lightning bitmap = $bmp")
        bmp
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        LogUtils.d("", TAG, "drawableToBitmap: w = $w, h = $h")
        // A drawable that is not opaque needs ARGB_8888 to keep its transparency. Both intrinsic
        // sizes must be positive, or createBitmap throws.
        val bmp = Bitmap.createBitmap(w, h, if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val c = Canvas(bmp)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(c)
        return bmp
    }

    fun clear() {
        lightningSources.clear()
    }

    /**
     * The list index matches the frame number only if frames are first requested in order 0, 1, 2
     * and so on with no gaps, because new frames are appended to the end.
     */
    fun getFrameBitmap(frame: Int): Bitmap {
        return if (frame < lightningSources.size) {
            lightningSources[frame]
        } else {
            val resources = appContext.resources
            val resId = resources.getIdentifier(LIGHTNING_SOURCE_NAME + frame, SOURCE_FILE, appContext.packageName)
            val bitmap: Bitmap? = BitmapFactory.decodeResource(resources, resId, options)
            if (bitmap != null) {
                lightningSources.add(bitmap)
            }
            // If decoding returns null, nothing is cached and the !! throws.
            bitmap!!
        }
    }
}
