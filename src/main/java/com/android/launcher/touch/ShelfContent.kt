/*
 * Supplies the texts for the pull-down choice sheet without global search, and asks for a cancel
 * button. As in the search variant, getHints and getOptions stay parallel and put the shelf entry
 * first only when OverlayUtils.shouldShowSwipeDownShelfItem() is true; otherwise a single status
 * bar entry is left.
 */
package com.android.launcher.touch

import android.content.Context

import com.android.launcher3.R
import com.android.overlay.OverlayUtils

class ShelfContent : BasePullDownContent() {
    override fun getHints(context: Context): Array<CharSequence> {
        val resources = context.resources
        if (!OverlayUtils.shouldShowSwipeDownShelfItem()) {
            return stringsToArray(
                resources.getString(R.string.pull_down_status_bar_hint)
            )
        }
        return stringsToArray(
            resources.getString(R.string.pull_down_dialog_shelf_message),
            resources.getString(R.string.pull_down_status_bar_hint)
        )
    }

    override fun getOptions(context: Context): Array<CharSequence> {
        val resources = context.resources
        if (!OverlayUtils.shouldShowSwipeDownShelfItem()) {
            return stringsToArray(resources.getString(R.string.pull_down_dialog_status_bar))
        }
        return stringsToArray(
            resources.getString(R.string.pull_down_dialog_shelf),
            resources.getString(R.string.pull_down_dialog_status_bar)
        )
    }

    /**
     * With this false, the adapter maps index 0 to 4 and any other index to 6.
     */
    override val supportGlobalSearch: Boolean
        get() = false

    override fun hasCancelButton(): Boolean {
        return true
    }
}
