/*
 * Hides and shows the stack group view that StackUtils finds for the clicked view, not the clicked
 * view itself. showIcon only calls resetIcon. Unlike the card views, it ignores isOpening, the
 * title flag and any running block animation.
 */
package com.android.launcher3.anim.iconview

import com.android.launcher3.Launcher
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.StackGroupView
import com.oplus.basecommon.log.LogUtils

class StackItemIconView : BaseIconView() {
    companion object {
        private const val TAG = "StackItemIconView"
    }

    override fun hideIcon(isOpening: Boolean, launcher: Launcher) {
        LogUtils.d(TAG, "hideOriginalIcon: set StackGroupView alpha to 0f for hide original view")
        val stackGroupView = StackUtils.Views.getStackGroupView(launcher, lastClickedView)
        StackGroupView.showOrHideStackGroupView(stackGroupView, false)
    }

    override fun resetIcon(launcher: Launcher) {
        // Reset does nothing when there is no clicked view. hideIcon, in contrast, passes a
        // possibly null clicked view on to the lookup.
        lastClickedView?.let {
            LogUtils.d(
                TAG,
                "resetIconToVisibleImp: set StackGroupView alpha to 1f for show original view"
            )
            val stackGroupView = StackUtils.Views.getStackGroupView(launcher, it)
            StackGroupView.showOrHideStackGroupView(stackGroupView, true)
        }
    }

    override fun showIcon(isOpening: Boolean, launcher: Launcher, isNeedSkipTitleAlpha: Boolean) {
        resetIcon(launcher)
    }
}
