/*
 * Surface view that turns on surface clipping and sets the same fixed clip bounds from either
 * constructor, and takes no part in insets.
 */
package com.oplus.quickstep.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.SurfaceView
import com.android.launcher3.Insettable

class IconContainerSurfaceView : SurfaceView, Insettable{
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setEnableSurfaceClipping(true)
        clipBounds = Rect(0, 0, -1, -1)
    }

    constructor(context: Context) : super(context) {
        setEnableSurfaceClipping(true)
        clipBounds = Rect(0, 0, -1, -1)
    }

    /**
     * Empty body, so insets passed in have no effect.
     */
    override fun setInsets(insets: Rect?) {
    }
}
