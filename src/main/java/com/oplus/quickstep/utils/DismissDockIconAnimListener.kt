/*
 * Tells the dock icon view that an animation is active: true on start and false on end, which
 * Animator also calls after a cancel.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oplus.quickstep.dock.DockIconView

class DismissDockIconAnimListener(private val dockIconView: DockIconView) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        dockIconView.notifyClearAnimationState(false)
    }

    override fun onAnimationStart(animation: Animator) {
        dockIconView.notifyClearAnimationState(true)
    }
}
