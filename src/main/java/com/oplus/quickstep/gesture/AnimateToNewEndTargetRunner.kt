/*
 * Works as a no-argument function that animates the swipe-up handler's progress from startShift to
 * endShift over duration toward endTarget. For a HOME target it first sets goBackToHomeIfPossible
 * and posts a main-thread reset after the same duration, so the flag stays raised only about as
 * long as the animation.
 */
package com.oplus.quickstep.gesture

import android.graphics.PointF
import android.view.animation.Interpolator
import com.android.quickstep.GestureState.GestureEndTarget
import com.oplus.basecommon.thread.Executors

/**
 * Animates to the new end target; when heading home, going back home is allowed
 * for the duration of the animation.
 */
internal class AnimateToNewEndTargetRunner(
    private val endTarget: GestureEndTarget?,
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val duration: Long,
    private val startShift: Float,
    private val endShift: Float,
    private val interpolator: Interpolator
) : () -> Unit {

    override fun invoke() {
        // A null endTarget fails this check, so no flag is set and no reset is posted.
        if (GestureEndTarget.HOME == endTarget) {
            swipeUpHandler.goBackToHomeIfPossible = true
            Executors.MAIN_EXECUTOR.handler.postDelayed(
                { swipeUpHandler.goBackToHomeIfPossible = false },
                duration
            )
        }
        swipeUpHandler.animateToProgress(
            startShift,
            endShift,
            duration,
            interpolator,
            endTarget,
            PointF(), false, false
        )
    }
}
