/*
 * An animator update listener whose behavior is set by the id given at construction, and any id
 * but 2 does nothing. For id 2, the update is skipped silently when the animator is not an
 * ObjectAnimator, its target is not a View, or that view's parent is not a View.
 */
package com.android.launcher.wallpaper

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/**
 * An update listener picked by [id]: 2 redraws the parent of the animated view each frame, so a
 * container that draws its children itself shows the child's new scale and offset.
 */
class IndicatorAlphaListener(private val id: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (id) {
            2 -> ((animation as? ObjectAnimator)?.target as? View)?.let { (it.parent as? View)?.invalidate() }
        }
    }
}
