/*
 * Sets the alpha of a fixed list of task views on each frame of a float-valued animator.
 */
package com.android.quickstep.touch

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import com.android.launcher3.Utilities
import com.android.quickstep.views.OplusTaskViewImpl
import java.util.ArrayList

class RecentAlphaAnimatorUpdateListener(private val needAlphaAnimTaskView: ArrayList<OplusTaskViewImpl>) : AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        (animation.animatedValue as? Float)?.let {
            // Alpha follows the animated value but changes 1.4 times as fast
            val minus = Utilities.boundToRange(Math.max(1f - (1f - it) * 1.4f, 0f), 0f, 1f)
            // Values below about 0.29 give 0, e.g. 0.5 yields 0.3; frames without a Float value
            // are skipped.
            needAlphaAnimTaskView.forEach {
                it.setStableAlpha(minus)
            }
        }
    }
}
