/*
 * When a task-view launch animation ends, resets the recents view's launching task view id to -1
 * and clears detected-interaction flag 2 on the to-recents record, if present.
 */
package com.android.launcher3.anim

import android.animation.Animator
import com.android.quickstep.views.RecentsView

internal class TaskViewLaunchEndListener(
    private val recentsView: RecentsView<*, *>,
    private val transitionHelper: OplusLauncherAppTransitionHelper
) : NullableAnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        recentsView.setLaunchingTaskViewId(-1)
        transitionHelper.mToRecentsAnimRecord?.clearDetectedInteractionFlag(2)
    }
}
