/*
 * Decides which child views get a page when page scrolls are computed ahead of a dismissal, so the
 * scrolls can be found before the view is actually removed.
 */
package com.oplus.quickstep.layout.grid.multirow

import android.view.View
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.views.StackPagedViewEx

/**
 * Page scrolls as they will be once the dismissed task view is gone: that view and hidden views
 * take no page.
 */
class AfterRemovePageScrolls(private val dismissedTaskView: TaskView) :
    StackPagedViewEx.ComputePageScrollsLogic {

    /**
     * The dismissed view is compared by reference, so only that exact TaskView instance is
     * skipped. A GONE view is skipped whatever it is.
     */
    override fun shouldIncludeView(view: View): Boolean =
        view.visibility != View.GONE && view !== dismissedTaskView
}
