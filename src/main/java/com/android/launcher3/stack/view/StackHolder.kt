/*
 * Keeps a registry of IStackListener objects that are told when the main toggle bar hides or
 * changes state. A copy-on-write list lets callers iterate stackGroupViews while listeners are
 * added or removed.
 */
package com.android.launcher3.stack.view

import com.android.launcher.togglebar.state.ToggleBarBaseState
import java.util.concurrent.CopyOnWriteArrayList

class StackHolder {
    private val mStackGroupViews = CopyOnWriteArrayList<IStackListener>()

    val stackGroupViews: List<IStackListener>
        get() = mStackGroupViews

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice and needs two
     * removals.
     */
    fun addListener(stackGroupView: IStackListener) {
        mStackGroupViews.add(stackGroupView)
    }

    fun removeListener(stackGroupView: IStackListener) {
        mStackGroupViews.remove(stackGroupView)
    }

    interface IStackListener {
        fun onMainToggleBarStateChange(
            hide: Boolean,
            toState: ToggleBarBaseState?
        )
    }
}
