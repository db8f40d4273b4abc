/*
 * Base for recents shortcuts that casts the nullable activity to T without a check before passing
 * it to SystemShortcut, and adds clearMenuView to close the menu after an action.
 */
package com.oplus.quickstep.shortcuts

import android.content.Context
import android.view.View
import com.android.launcher.Launcher
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.views.ActivityContext

@Suppress("UNCHECKED_CAST")
abstract class RecentShortcut<T : BaseDraggingActivity>(
    resId: Int,
    labelId: Int,
    activity: BaseDraggingActivity?,
    itemInfo: ItemInfo,
    originView: View
) : SystemShortcut<T>(
    resId,
    labelId,
    activity as T,
    itemInfo,
    originView
) {
    fun clearMenuView(animate: Boolean) {
        val target: Context? = mTarget
        // A Launcher target clears popups through its recent container; any other target, null
        // included, is cast to ActivityContext and every open floating view is closed.
        if (target is Launcher) {
            target.getRecentContainer().clearALLPopView(animate)
        } else {
            AbstractFloatingView.closeAllOpenViews(
                target as ActivityContext?,
                animate
            )
        }
    }
}
