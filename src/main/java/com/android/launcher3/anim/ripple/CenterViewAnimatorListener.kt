/*
 * Pivots a view on its center while an animation runs, then puts the pivot back to where it was.
 * The view is held through a weak reference, so if it has been collected the pivot steps are
 * skipped, while self-removal still comes from the parent class.
 */
package com.android.launcher3.anim.ripple

import android.animation.Animator
import android.view.View
import java.lang.ref.WeakReference

open class CenterViewAnimatorListener(centerView: View) : AutoRemoveAnimatorListener() {
    private val centerViewRef = WeakReference(centerView)

    // pivots saved when the animation starts, restored when it ends
    private var originalPivotX: Float = 0f
    private var originalPivotY: Float = 0f

    private fun resetPivotCenter(view: View) {
        view.pivotX = originalPivotX
        view.pivotY = originalPivotY
    }

    private fun setPivotCenter(view: View) {
        originalPivotX = view.pivotX
        originalPivotY = view.pivotY

        view.pivotX = view.width / 2f
        view.pivotY = view.height /2f
    }

    /**
     * Android's two-argument callback defaults to the one-argument onAnimationEnd, so this super
     * call also removes the listener.
     */
    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        super.onAnimationEnd(animation, isReverse)
        centerViewRef.get()?.let { view ->
            resetPivotCenter(view)
        }
    }

    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
        super.onAnimationStart(animation, isReverse)
        centerViewRef.get()?.let { view ->
            setPivotCenter(view)
        }
    }
}
