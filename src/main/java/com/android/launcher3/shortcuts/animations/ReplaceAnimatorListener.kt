/*
 * Runs the cleanup once a shortcut replace animation stops. The objects it works on are handed in
 * at construction. It clears the caller's shared holder for the new BubbleTextView, and releases
 * the old icon when that icon is an IconFancyDrawable. It then calls
 * ShortcutReplaceAnimationManager.applyWorkspaceItem with the old view and the new item info.
 */
package com.android.launcher3.shortcuts.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.Drawable
import com.android.launcher3.BubbleTextView
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import kotlin.jvm.internal.Ref

class ReplaceAnimatorListener(
    private val newViewItemInfo: WorkspaceItemInfo,
    private val newBubbleTextView: Ref.ObjectRef<BubbleTextView?>,
    private val oldIcon: Drawable?,
    private val oldBubbleTextView: BubbleTextView?,
    private val promiseStateChanged: Boolean
) : AnimatorListenerAdapter() {
    /**
     * A cancelled animation goes through the same end path, so the holder is still cleared and the
     * item is still applied.
     */
    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        onAnimationEnd(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "ShortcutReplaceAnimationManager"
                , "startReplaceAnimation : " + "onAnimationEnd" +
                    ", targetComponent = " + newViewItemInfo.targetComponent
            )
        }
        // Clearing the Ref drops the caller's handle to the new view. Code that reads the same Ref
        // sees null from this point on.
        newBubbleTextView.element = null
        (oldIcon as? IconFancyDrawable)?.onCleanUp()
        // oldBubbleTextView is nullable and is passed along without a check.
        ShortcutReplaceAnimationManager.applyWorkspaceItem(oldBubbleTextView, newViewItemInfo, promiseStateChanged)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "ShortcutReplaceAnimationManager"
                , "startReplaceAnimation : " + "onAnimationStart" +
                    ", targetComponent = " + newViewItemInfo.targetComponent
            )
        }
    }
}
