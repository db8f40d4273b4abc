// Stands in for one seedling card of the SDK.
package com.oplus.seedling.sdk.seedling

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

interface ISeedling {
    val view: View
    fun onShow()
    fun onHide()
    fun setScreenLocked(locked: Boolean)
    fun setWidgetColor(color: Int)
    fun destroy()

    /** The page the card shows now; null for a card without pages. */
    val currentPageId: String?

    /** The version of the card package the card was built from; null when unknown. */
    val upkVersion: String?

    /** New card data from the host. */
    fun updateData(data: ByteArray)

    /** The shortcuts the card offers; null when it offers none. */
    fun getShortcutsConfigInfo(): MutableList<com.oplus.seedling.sdk.entity.ShortcutsConfig?>? = null

    /** The card's view drawn into a bitmap, null while it has no size. */
    fun getViewScreenshot(): Bitmap? {
        val v = view ?: return null
        if (v.width <= 0 || v.height <= 0) return null
        return Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
    }
}
