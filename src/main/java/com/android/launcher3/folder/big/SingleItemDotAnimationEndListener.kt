/*
 * Clears the preview item's mDotAnimIsRunning flag when its dot animation ends and logs the event.
 * Android also calls onAnimationEnd after a cancel, so the flag is cleared then too.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import com.android.common.debug.LogUtils
import com.android.launcher3.folder.PreviewItemDrawingParams

internal class SingleItemDotAnimationEndListener(
    private val param: PreviewItemDrawingParams
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        param.mDotAnimIsRunning = false
        LogUtils.d("BigFolderIcon", "playSingleItemDotAnimation end")
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
