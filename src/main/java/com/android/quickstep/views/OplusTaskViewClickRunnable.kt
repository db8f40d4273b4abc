/*
 * Defers a task launch: running it calls handleTaskLaunch on the held task view.
 */
package com.android.quickstep.views

class OplusTaskViewClickRunnable(private val taskView: OplusTaskViewImpl) : Runnable {

    override fun run() {
        taskView.handleTaskLaunch()
    }
}
