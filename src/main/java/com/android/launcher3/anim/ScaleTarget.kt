/*
 * Groups several views so that a single FloatProperty animation scales all of them at once, using
 * the same value on both axes.
 */
package com.android.launcher3.anim

import android.util.FloatProperty
import android.view.View

class ScaleTarget(vararg views: View) {
    var mViews: List<View> = views.toList()

    val scale: Float
        get() = mViews[0].scaleX

    private fun setScale(scale: Float) {
        for (view in mViews) {
            view.scaleX = scale
            view.scaleY = scale
        }
    }

    companion object {
        /**
         * Lets an animator drive the private setScale through the property named "scale".
         */
        val SCALE_TARGET: FloatProperty<ScaleTarget> = object : FloatProperty<ScaleTarget>("scale") {
            override fun get(target: ScaleTarget): Float {
                return target.scale
            }

            override fun setValue(target: ScaleTarget, scale: Float) {
                target.setScale(scale)
            }
        }
    }
}
