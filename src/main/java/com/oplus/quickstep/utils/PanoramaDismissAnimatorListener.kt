/*
 * Animator listener for dismissing all tasks. On start it marks the all-task dismissal as running;
 * only if any task is removed does it play the delete sound and pass the excepted tasks to the
 * special-list helper.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.common.util.SoundPlayerUtils
import com.android.systemui.shared.recents.model.Task
import com.oplus.quickstep.memory.OplusSpecialListHelper

class PanoramaDismissAnimatorListener(
    private val removedTaskCount: Int,
    private val exceptedTasks: List<Task>
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animator: Animator) {
        RecentsViewAnimUtil.allTaskDismissRunning = true

        if (removedTaskCount > 0) {
            SoundPlayerUtils.playDeleteSound()
            OplusSpecialListHelper.getInstance().onCleanAllTasks(
                exceptedTasks
            )
        }
    }
}
