/*
 * After the exorbitance translation elimination animation finishes, returns every TaskView child
 * of the recents view to zero translation on x and y and clears the helper's animation reference
 * and blocked index; a cancel clears only the helper state and leaves the task views' translations
 * as they are.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView

class ExorbitanceTransEliminateListener(private val recentView: RecentsView<*, *>) :
    AnimationSuccessListener() {
    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
    }

    override fun onAnimationSuccess(animator: Animator) {
        AppSwipeToRecentContinuationHelper.exorbitanceTransEliminateAnim = null
        // Setting -1 here and in the cancel path leaves the blocked index in the same state
        // however the animation ends.
        AppSwipeToRecentContinuationHelper.needBlockETransUpdateTaskViewIndex = -1
        val childCount = recentView.childCount
        for (i in 0 until childCount) {
            val child = recentView.getChildAt(i)
            // Children that are not TaskView instances are skipped by the null-safe calls below.
            val taskView = if (child is TaskView) child else null
            taskView?.exorbitanceTranslationX = 0.0f
            taskView?.exorbitanceTranslationY = 0.0f
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        // The super call lets the base listener record the cancel, so onAnimationSuccess is not
        // reported afterwards.
        super.onAnimationCancel(animation)
        AppSwipeToRecentContinuationHelper.exorbitanceTransEliminateAnim = null
        AppSwipeToRecentContinuationHelper.needBlockETransUpdateTaskViewIndex = -1
    }
}
