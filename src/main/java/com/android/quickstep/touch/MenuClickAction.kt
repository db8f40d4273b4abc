package com.android.quickstep.touch

import com.android.quickstep.views.TaskView

/**
 * Performs the menu button click for the touched task view.
 */
class MenuClickAction(
    private val controller: TaskViewInterruptAnimTouchController,
    private val touchedTaskView: TaskView
) : () -> Unit {
    /**
     * Forwards the click straight to the recents view; the controller's recentsView is used as it
     * stands.
     */
    override fun invoke() {
        controller.recentsView?.performMenuButtonClick(touchedTaskView)
    }
}
