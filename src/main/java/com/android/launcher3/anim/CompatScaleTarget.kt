/*
 * Drives a uniform scale on several views together through SCALE_TARGET. Each write sets scaleX
 * and scaleY on every view.
 */
package com.android.launcher3.anim

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * Scales a group of views together through [SCALE_TARGET].
 * @see FloatPropertyCompat
 */
class CompatScaleTarget(vararg views: View) {

    private var mViews = views.asList()

    /**
     * The getter reads only the first view's scaleX, so it throws when no views were passed.
     */
    private var scale: Float
        get() = mViews[0].scaleX
        set(value) {
            for (view in mViews) {
                view.scaleX = value
                view.scaleY = value
            }
        }

    companion object {
        @JvmField
        val SCALE_TARGET = object : FloatPropertyCompat<CompatScaleTarget>("scale") {
            override fun getValue(target: CompatScaleTarget) = target.scale

            override fun setValue(target: CompatScaleTarget, scale: Float) {
                // NaN values are dropped, so the views keep their last valid scale.
                if (!scale.isNaN()) {
                    target.scale = scale
                }
            }
        }
    }
}
