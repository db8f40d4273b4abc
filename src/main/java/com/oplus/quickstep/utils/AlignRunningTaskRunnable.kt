package com.oplus.quickstep.utils

import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.SpringAnimation

/**
 * Run once the screenshot is captured: aligns the running task view with an animation,
 * then shows the running task.
 */
class AlignRunningTaskRunnable(
    private val toRecentsAnimationRecord: ToRecentsAnimationRecord?,
    private val controller: TaskViewInterruptSpringAnimController?,
    private val showRunningTaskAction: Runnable?
) : Runnable {
    /**
     * Every constructor argument is nullable but asserted here, so running this with any of them
     * null throws before the task is shown.
     */
    override fun run() {
        toRecentsAnimationRecord!!.addDetectedInteractionFlag(32)
        val animation: SpringAnimation? = controller!!.alignRunningTaskViewWithAnimation(toRecentsAnimationRecord)
        // A null animation skips alignment but the running task is still shown.
        animation?.start()
        showRunningTaskAction!!.run()
    }
}
