/*
 * Sets shared static flags while the taskbar hide or show animation runs. At end it ends the drag
 * layer animator, removes guides, and closes an open folder after a hide.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.launcher3.taskbar.guide.TaskbarGuideHelper
import kotlin.jvm.internal.Ref

class OnTaskbarHiddenAnimatorListener(
    val isHidden: Boolean,
    val isTransparentTask: Boolean,
    val dragLayerAnim: Ref.ObjectRef<Animator>
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        TaskbarUtils.isTaskbarHidingFromWatchEvent = isHidden
        if (isHidden) {
            // Only a hide records the transparent-task flag.
            OplusTaskbarStashController.hiddenOrAnimatingInTransparentTask = isTransparentTask
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        TaskbarUtils.isTaskbarHidingFromWatchEvent = false
        dragLayerAnim.element?.end()
        (TaskbarUtils.getTaskbarActivityContext())?.let {
            TaskbarGuideHelper.removeAllGuide(it)
            if (isHidden) {
                it.closeFolderIfExist(false)
            }
        }
        // After a hide completes the flag stays set; only the end of a show clears it.
        if (!isHidden) {
            OplusTaskbarStashController.hiddenOrAnimatingInTransparentTask = false
        }
    }

}
