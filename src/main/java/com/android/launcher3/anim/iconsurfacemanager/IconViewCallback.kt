/*
 * Callback receiving a loaded icon drawable, possibly null, with clamping and bounds flags.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.graphics.drawable.Drawable

interface IconViewCallback {
    fun onDrawableLoaded(drawable: Drawable?, isIconClamped: Boolean, isStyleBounds: Boolean)
}
