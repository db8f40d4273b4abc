package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils

private const val TAG = "RecentsViewAnimUtil"

/**
 * Resets task view state when the adjacent page animation for a task launch ends.
 */
internal class OnEndCallFunction(
    private val currentTaskView: TaskView?,
    private val tv: TaskView,
    private val rv: OplusRecentsViewImpl<*, *>
) : Function1<Animator, Unit> {
    /**
     * The alpha and Z reset on currentTaskView are skipped when it is null. The flag reset on tv
     * always runs.
     */
    override fun invoke(p1: Animator) {
        LogUtils.d(
            "",
            TAG,
            "createAdjacentPageAnimForTaskLaunch onEnd"
        )
        // reset currentTaskView alpha and elevation
        currentTaskView?.alpha = 1f
        currentTaskView?.translationZ = 0f

        // reset inAdjacentPageAnimation status
        (tv as? OplusTaskViewImpl)?.isInAdjacentPageAnimation = false
        (tv as? OplusStackTaskView)?.isTaskViewLaunchAnimRunning = false

        // Posts the removal of all task views after a delay of 100.
        rv.postRemoveAllViewTask(100)
    }
}
