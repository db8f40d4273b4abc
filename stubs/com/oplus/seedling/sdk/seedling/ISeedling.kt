// Stands in for one seedling card of the SDK.
package com.oplus.seedling.sdk.seedling

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

interface ISeedling {
    val view: View?
    fun onShow()
    fun onHide()
    fun setScreenLocked(locked: Boolean)
    fun setWidgetColor(color: Int)
    fun destroy()

    /** The card's view drawn into a bitmap, null while it has no size. */
    fun getViewScreenshot(): Bitmap? {
        val v = view ?: return null
        if (v.width <= 0 || v.height <= 0) return null
        return Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
    }
}
