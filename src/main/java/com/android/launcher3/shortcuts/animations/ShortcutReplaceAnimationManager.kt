/*
 * Applies the new workspace item to the existing icon view, passing the promise-state flag through
 * and false as the third argument; a null view is skipped.
 */
package com.android.launcher3.shortcuts.animations

import com.android.launcher3.BubbleTextView
import com.android.launcher3.model.data.WorkspaceItemInfo

/**
 * The shortcut replace animation's manager, as far as ReplaceAnimatorListener calls it: when the
 * animation ends, the old view takes the new item.
 */
object ShortcutReplaceAnimationManager {
    @JvmStatic
    fun applyWorkspaceItem(view: BubbleTextView?, info: WorkspaceItemInfo, promiseStateChanged: Boolean) {
        view?.applyFromWorkspaceItem(info, promiseStateChanged, false)
    }
}
