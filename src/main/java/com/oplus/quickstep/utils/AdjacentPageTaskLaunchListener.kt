package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.launcher3.util.MultiValueAlpha
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView

class AdjacentPageTaskLaunchListener(
    private val onEnd: (Animator) -> Unit,
    private val onCancel: (Animator) -> Unit,
    private val tv: TaskView,
    private val dockViewTaskLaunchAlphaProperty: MultiValueAlpha.AlphaProperty?,
    private val rv: OplusRecentsViewImpl<*, *>
) :
    Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        tv.onTaskListVisibilityChanged(true)
        // Skipped when the task, its key or its id is null, so no map entry is written.
        tv.task?.key?.id?.let {
            rv.mHasVisibleTaskData.put(it, true)
        }

        // add for task view launch
        (tv as? OplusTaskViewImpl)?.isInAdjacentPageAnimation = true
        (tv as? OplusStackTaskView)?.isTaskViewLaunchAnimRunning = true
        // The dock alpha is zeroed only for grouped task views; a null property makes this a
        // no-op.
        if (tv is OplusGroupedTaskView) {
            dockViewTaskLaunchAlphaProperty?.setValue(0f)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        onEnd(animation)
    }

    override fun onAnimationCancel(animation: Animator){
        onCancel(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
