/*
 * Logs when the dot animation for the folder items starts; the other callbacks are no-ops, so it
 * only traces the start.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import com.android.common.debug.LogUtils

internal class ItemDotAnimationStartListener : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        LogUtils.d("BigFolderIcon", "playItemDotAnimation start")
    }
}
