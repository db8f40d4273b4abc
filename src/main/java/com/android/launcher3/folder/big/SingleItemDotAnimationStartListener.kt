/*
 * Sets the preview item's mDotAnimIsRunning flag as soon as its dot animation starts and logs it,
 * so other code can read the flag while the dot animates.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import com.android.common.debug.LogUtils
import com.android.launcher3.folder.PreviewItemDrawingParams

internal class SingleItemDotAnimationStartListener(
    private val param: PreviewItemDrawingParams
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        param.mDotAnimIsRunning = true
        LogUtils.d("BigFolderIcon", "playSingleItemDotAnimation start")
    }
}
