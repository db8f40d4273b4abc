/*
 * Supplies the texts for the pull-down choice sheet when global search is one of the options, and
 * reports that no cancel button is needed. getHints and getOptions return parallel arrays in the
 * same order, with the shelf entry first only when OverlayUtils.shouldShowSwipeDownShelfItem() is
 * true. The adapter's getShelfDialogValueForCheckedItem relies on that order to turn a chosen
 * index into 4, 5 or 6.
 */
package com.android.launcher.touch

import android.content.Context

import com.android.launcher3.R
import com.android.overlay.OverlayUtils

class PullDownContentWithSearch : BasePullDownContent() {
    override fun getHints(context: Context): Array<CharSequence> {
        val resources = context.resources
        // Without the shelf entry the list shrinks to two, so index 0 becomes global search and
        // index 1 the status bar.
        if (!OverlayUtils.shouldShowSwipeDownShelfItem()) {
            return stringsToArray(
                resources.getString(R.string.pull_down_global_search_hint),
                resources.getString(R.string.pull_down_status_bar_hint)
            )
        }
        return stringsToArray(
            resources.getString(R.string.pull_down_dialog_shelf_message),
            resources.getString(R.string.pull_down_global_search_hint),
            resources.getString(R.string.pull_down_status_bar_hint)
        )
    }

    override fun getOptions(context: Context): Array<CharSequence> {
        val resources = context.resources
        if (!OverlayUtils.shouldShowSwipeDownShelfItem()) {
            return stringsToArray(
                resources.getString(R.string.global_search),
                resources.getString(R.string.notification_and_control_center)
            )
        }
        return stringsToArray(
            resources.getString(R.string.pull_down_dialog_shelf),
            resources.getString(R.string.global_search),
            resources.getString(R.string.notification_and_control_center)
        )
    }

    override val supportGlobalSearch: Boolean
        get() = true

    override fun hasCancelButton(): Boolean {
        return false
    }
}
