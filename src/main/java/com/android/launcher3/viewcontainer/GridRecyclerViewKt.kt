/*
 * Runs an action on a RecyclerView at once when it is idle and not laying out; otherwise posts it
 * once, dropping it if still busy when the post runs.
 */
package com.android.launcher3.viewcontainer

import androidx.recyclerview.widget.RecyclerView

private fun isComputingLayoutOrScroll(recyclerView: RecyclerView): Boolean {
    return recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE
            || recyclerView.isComputingLayout()
}

fun RecyclerView.safeRun(action: () -> Unit) {
    if (isComputingLayoutOrScroll(this)) {
        post {
            if (!isComputingLayoutOrScroll(this)) {
                action()
            }
        }
    } else {
        action()
    }
}
