/*
 * Sets the dock view's exit animator flag to 2 on start, 4 on end and 8 on cancel; a cancel also
 * resets the task icon visuals.
 */
package com.android.quickstep.uioverrides

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import com.oplus.quickstep.dock.DockView

class DockViewStateAnimListener(
    private val dockView: DockView<*>
) : AnimatorListenerAdapter() {

    /**
     * A cancelled Animator is then also ended, so the flag-4 call follows this flag-8 call.
     */
    override fun onAnimationCancel(animation: Animator) {
        dockView.setExitAnmatorFlag(8)
        dockView.resetTaskIconsVisuals()
    }

    override fun onAnimationEnd(animation: Animator) {
        dockView.setExitAnmatorFlag(4)
    }

    override fun onAnimationStart(animation: Animator) {
        dockView.setExitAnmatorFlag(2)
    }

}
