/*
 * Wraps a group of views so spring animations can drive all their alphas together through the
 * ALPHA property. Views that are not visible are made visible when the wrapper is built.
 */
package com.android.launcher3.anim

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat

class AlphaTarget(vararg views: View) {

    val mViews: List<View> = views.asList()

    /**
     * Every view that is not visible is switched to VISIBLE, so that alpha changes are actually
     * seen.
     */
    init {
        val needShowViews = ArrayList<View>()
        for (view in mViews) {
            if (view.visibility != View.VISIBLE) {
                needShowViews.add(view)
            }
        }
        for (view in needShowViews) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the first view only, and returns 0 when there are no views.
     */
    fun getAlpha() = mViews.firstOrNull()?.alpha ?: 0.0f

    fun setAlpha(alpha: Float) {
        for (view in mViews) {
            view.alpha = alpha
        }
    }

    companion object {
        @JvmStatic
        val ALPHA = object : FloatPropertyCompat<AlphaTarget>("alpha") {
            override fun getValue(target: AlphaTarget): Float {
                return target.getAlpha()
            }

            override fun setValue(target: AlphaTarget, alpha: Float) {
                target.setAlpha(alpha)
            }
        }
    }
}
