/*
 * Moves a nearby view's pivot to the ripple scene's center when its animation starts. On end it
 * drops the view's ItemsRippleAnimator entry, then restores a page indicator or bottom search box
 * through ItemsRippleAnimator, or puts back the saved pivot for any other view. The weak reference
 * turns both callbacks into no-ops once the view is gone.
 */
package com.android.launcher3.anim.ripple

import android.animation.Animator
import android.view.View
import com.android.launcher.bottomsearch.BottomSearchBoxContainerView
import com.android.launcher.pageindicators.OplusPageIndicator
import java.lang.ref.WeakReference

open class NearbyViewAnimatorListener(
    nearbyView: View,
    private val animatorScene: ItemsRippleAnimatorScene
) : AutoRemoveAnimatorListener() {
    private val nearbyViewRef = WeakReference(nearbyView)
    /**
     * Pivot saved in setPivotCenter so that resetPivotCenter can put it back after the animation.
     */
    private var originalPivotX = 0f
    private var originalPivotY = 0f

    /**
     * Converts the screen-space center to view-local coordinates by subtracting the view's own
     * screen origin; for example, center (540, 1200) on a view at (500, 1100) gives pivot (40,
     * 100).
     */
    private fun getScaleCenter(view: View, centerLocation: IntArray): IntArray {
        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        location[0] = centerLocation[0] - location[0]
        location[1] = centerLocation[1] - location[1]
        return location
    }

    private fun setPivotCenter(view: View) {
        originalPivotX = view.pivotX
        originalPivotY = view.pivotY
        val centerLoc = getScaleCenter(view, animatorScene.centerLocation)
        view.pivotX = centerLoc[0].toFloat()
        view.pivotY = centerLoc[1].toFloat()
    }

    private fun resetPivotCenter(view: View) {
        view.pivotX = originalPivotX
        view.pivotY = originalPivotY
    }

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        super.onAnimationEnd(animation, isReverse)
        val view = nearbyViewRef.get() ?: return

        ItemsRippleAnimator.removeViewAnimatorEntry(view)

        if (view is OplusPageIndicator) {
            ItemsRippleAnimator.restorePageIndicatorAfterClearBadgeRipple(view)
        } else if (view is BottomSearchBoxContainerView) {
            ItemsRippleAnimator.restoreBottomSearchAfterClearBadgeRipple(view)
        } else {
            resetPivotCenter(view)
        }
    }

    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
        super.onAnimationStart(animation, isReverse)
        val view = nearbyViewRef.get() ?: return
        setPivotCenter(view)
    }
}
