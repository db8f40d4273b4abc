/*
 * After the exorbitance scale elimination animation finishes, resets every TaskView child of the
 * recents view to a scale of 1 on both axes and clears the helper's animation reference and
 * blocked index; a cancel clears only the helper state and leaves the task views' scales as they
 * are.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView

class ExorbitanceScaleEliminateListener(private val recentView: RecentsView<*, *>) :
    AnimationSuccessListener() {
    override fun onAnimationSuccess(animator: Animator) {
        AppSwipeToRecentContinuationHelper.exorbitanceScaleEliminateAnim = null
        // Setting -1 here and in the cancel path leaves the blocked index in the same state
        // however the animation ends.
        AppSwipeToRecentContinuationHelper.needBlockEScaleUpdateTaskViewIndex = -1
        val childCount = recentView.childCount
        for (i in 0 until childCount) {
            val child = recentView.getChildAt(i)
            // Children that are not TaskView instances are skipped by the null-safe calls below.
            val taskView = if (child is TaskView) child else null
            taskView?.exorbitanceScaleX = 1.0f
            taskView?.exorbitanceScaleY = 1.0f
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        AppSwipeToRecentContinuationHelper.exorbitanceScaleEliminateAnim = null
        AppSwipeToRecentContinuationHelper.needBlockEScaleUpdateTaskViewIndex = -1
    }
}
