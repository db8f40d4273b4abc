/*
 * A Runnable whose action is picked by index when it runs: only index 4 does anything, and any
 * other index makes run do nothing.
 */
package com.android.launcher3.allapps.categoryfolder

import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView

/**
 * A deferred step picked by [index]: 4 removes [taskView] from [recentsView] once the recents
 * animation that had to finish first is through.
 */
class IndexedRunnable(
    private val index: Int,
    private val recentsView: RecentsView<*, *>,
    private val taskView: TaskView
) : Runnable {
    override fun run() {
        when (index) {
            4 -> recentsView.removeTask(taskView)
        }
    }
}
