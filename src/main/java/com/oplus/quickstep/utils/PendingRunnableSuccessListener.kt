/*
 * Runs the given runnable only when the animation ends without having been cancelled.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import com.android.launcher3.anim.AnimationSuccessListener

class PendingRunnableSuccessListener(private val pendingRunnable: Runnable) : AnimationSuccessListener() {
    override fun onAnimationSuccess(animator: Animator) {
        pendingRunnable.run()
    }
}
