/*
 * A runnable that switches on a type code. Only AFTER_ANIMATED_LAUNCH (4) calls the task view
 * class's static launch-animation callback with the held view; any other type runs nothing.
 */
package com.android.launcher.pagepreview

import com.android.quickstep.views.OplusTaskViewImpl

/**
 * Run when the launch animation of [taskView] starts; [type] says what runs:
 * [AFTER_ANIMATED_LAUNCH] checks the open animation against the launched task.
 */
class AnimSkipToEndTask(
    private val taskView: OplusTaskViewImpl,
    private val type: Int
) : Runnable {

    override fun run() {
        if (type == AFTER_ANIMATED_LAUNCH) {
            OplusTaskViewImpl.launchTaskAnimatedAsyncCallback(taskView)
        }
    }

    companion object {
        const val AFTER_ANIMATED_LAUNCH = 4
    }
}
