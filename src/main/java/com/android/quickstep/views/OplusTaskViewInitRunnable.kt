/*
 * Runnable whose run calls handleTaskLaunch on the task view given at construction.
 */
package com.android.quickstep.views

class OplusTaskViewInitRunnable(private val taskView: OplusTaskViewImpl) : Runnable {

    override fun run() {
        taskView.handleTaskLaunch()
    }
}
