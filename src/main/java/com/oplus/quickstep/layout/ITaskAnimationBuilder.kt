/*
 * Builds the pending animations that launch a task or dismiss one from an OplusRecentsViewImpl.
 */
package com.oplus.quickstep.layout

import android.view.animation.Interpolator
import com.android.launcher3.anim.PendingAnimation
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView

interface ITaskAnimationBuilder {

    /**
     * Launch takes a nullable task view and may return null, while dismiss must return an
     * animation for a given view.
     */
    fun createTaskLaunchAnimation(
        recentsView: OplusRecentsViewImpl<*, *>,
        tv: TaskView?,
        duration: Long,
        interpolator: Interpolator
    ): PendingAnimation?

    fun createTaskDismissAnimation(
        recentsView: OplusRecentsViewImpl<*, *>,
        dismissedTaskView: TaskView,
        animateTaskView: Boolean,
        shouldRemoveTask: Boolean,
        duration: Long
    ): PendingAnimation
}
