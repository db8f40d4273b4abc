package com.android.launcher3.stack.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.StackUtils

/**
 * The stack of launcher items (apps and widgets) opened from a [StackGroupView] on the workspace.
 */
abstract class LauncherStack(context: Context) : Stack(context) {

    /**
     * Replaces the stack by its last item once at most one item is left: the group view leaves
     * the workspace and the item's view takes its cell. [destroyed] marks the stack destroyed
     * afterwards; [closingEdit] tells that the edit view is being closed (the caller closes it).
     */
    fun replaceFolderWithFinalItem(destroyed: Boolean, closingEdit: Boolean) {
        val group = groupView as? View
        val stackInfo = group?.tag as? StackInfo
        if (group != null && stackInfo != null) {
            val firstItem = (groupView?.recyclerView as? ViewGroup)?.getChildAt(0)
            mLauncherDelegate?.replaceStackWithFinalItemImpl(
                launcher, group, stackInfo, stackInfo.contentsSize,
                StackUtils.Views.getItemView(firstItem) ?: firstItem, false,
                "replaceFolderWithFinalItem closingEdit=$closingEdit"
            )
        }
        if (destroyed) {
            mDestroyed = true
        }
    }

    /** [replaceFolderWithFinalItem] for a stack that is going away. */
    fun replaceFolderWithFinalItemToDestroyed() {
        replaceFolderWithFinalItem(true, false)
    }
}
