/*
 * Ignores the value it receives and instead gives the simulator's recents view scroll the scroll
 * offset of the recents view's current page, read again on every call.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.views.RecentsView

internal class RecentsViewScrollUpdater(private val simulator: TaskViewSimulator, private val recentView: RecentsView<*, *>) : (Float) -> Unit {
    override fun invoke(v: Float) {
        simulator.recentsViewScroll.updateValue(recentView.getScrollOffset(recentView.currentPage).toFloat())
    }
}
