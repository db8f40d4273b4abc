/*
 * Animates one alpha value onto a button view and a toggle bar view together, through the
 * VIEW_ALPHA property. The stored value starts from the toggle bar's alpha at construction, so an
 * animator reading the start value begins there even if the button's alpha differs.
 */
package com.android.launcher.togglebar.animation

import android.util.FloatProperty
import android.view.View

class FolderToggleBarTarget(
    private val mButtonView: View,
    private val mToggleBarView: View
) {
    private var mCurrentAlpha: Float = mToggleBarView.alpha

    fun get(): Float = mCurrentAlpha

    fun set(alpha: Float) {
        mCurrentAlpha = alpha
        mButtonView.alpha = alpha
        mToggleBarView.alpha = alpha
    }

    companion object {
        @JvmField
        val VIEW_ALPHA = object : FloatProperty<FolderToggleBarTarget>("view_alpha") {
            override fun get(target: FolderToggleBarTarget) = target.get()

            override fun setValue(target: FolderToggleBarTarget, value: Float) {
                target.set(value)
            }
        }
    }
}
