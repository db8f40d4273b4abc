/*
 * Makes a hidden adjacent task view visible again when an animation ends, using the shared
 * RecentsViewAnimUtil.mHasInvisibleAdjantTaskView flag as the sign that it was hidden.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.view.View
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils

class AdjacentTaskAnimListener(private val adjacentTaskView: TaskView) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Clearing the flag after the view is restored means a later end callback leaves
        // visibility alone.
        if (RecentsViewAnimUtil.mHasInvisibleAdjantTaskView) {
            LogUtils.d("", "RecentsViewAnimUtil","createAnimForAdjacentTask, visible.")
            adjacentTaskView.setVisibility(View.VISIBLE)
            RecentsViewAnimUtil.mHasInvisibleAdjantTaskView = false
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
