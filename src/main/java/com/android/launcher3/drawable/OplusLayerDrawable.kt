/*
 * Makes bounds changes a no-op, so each layer keeps the bounds it was given instead of being
 * resized with the whole drawable.
 */
package com.android.launcher3.drawable

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

/**
 * 忽略边界变化，各层保持自身的边界
 */
class OplusLayerDrawable(layers: Array<out Drawable?>) : LayerDrawable(layers) {
    public override fun onBoundsChange(bounds: Rect) {}
}
