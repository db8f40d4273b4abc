package com.android.quickstep.touch

import kotlin.jvm.internal.Ref

class InterceptRunnableRunner(
    // Read on each run, so a later reassignment of the shared reference is honoured
    private val interceptRunnable: Ref.ObjectRef<TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable>
) : Runnable {
    override fun run() {
        // Throws if the shared reference still holds null when run.
        interceptRunnable.element.run()
    }
}
