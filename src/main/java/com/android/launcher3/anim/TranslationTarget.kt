/*
 * Groups views so that one FloatProperty animates translationY on all of them together.
 */
package com.android.launcher3.anim

import android.util.FloatProperty
import android.view.View

class TranslationTarget(vararg views: View) {
    private val mViews = views.asList()
    /**
     * The getter reads only the first view, so at least one view is required; the setter writes
     * the same value to every view.
     */
    private var translationY: Float
        get() = mViews[0].translationY
        set(translationY) {
            for (view in mViews) {
                view.translationY = translationY
            }
        }

    companion object {
        val TranslationY_TARGET: FloatProperty<TranslationTarget> =
            object : FloatProperty<TranslationTarget>("translationY") {
                override fun get(`object`: TranslationTarget): Float {
                    return `object`.translationY
                }

                override fun setValue(`object`: TranslationTarget, value: Float) {
                    `object`.translationY = value
                }
            }
    }
}
