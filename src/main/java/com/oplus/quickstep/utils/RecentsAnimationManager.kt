/*
 * Hands a dismissed task view's live window back by calling the recents view's dynamic task
 * callback.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView

/** The windows that recents shows embedded in its task views. */
object RecentsAnimationManager {

    /**
     * A dismissed [taskView] that shows its task's live window gives the window up: the live
     * task dispatcher is told that the view is removed.
     */
    @JvmStatic
    fun removeEmbeddedWindow(recentsView: OplusRecentsViewImpl<*, *>, taskView: TaskView) {
        // Views of any other class return at once. A view that is not embedded is also passed
        // over, and a null callback tells no one.
        val view = taskView as? OplusTaskViewImpl ?: return
        if (view.isDesktopEmbedViewInRecents) {
            recentsView.dynamicTaskCallback?.onTaskViewRemoved(recentsView, view)
        }
    }
}
