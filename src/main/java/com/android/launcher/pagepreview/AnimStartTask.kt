/*
 * A runnable that switches on a type code. Only LAUNCH_TASK (6) starts the animated async launch
 * on the held task view; other types do nothing.
 */
package com.android.launcher.pagepreview

import com.android.quickstep.views.OplusTaskViewImpl

/**
 * A start posted for later on a task view; [type] says what starts: [LAUNCH_TASK] launches the
 * task animated (as the task view does itself after a transition to recents).
 */
class AnimStartTask(
    private val taskView: OplusTaskViewImpl,
    private val type: Int
) : Runnable {

    override fun run() {
        if (type == LAUNCH_TASK) {
            taskView.launchTaskAnimatedAsync()
        }
    }

    companion object {
        const val LAUNCH_TASK = 6
    }
}
