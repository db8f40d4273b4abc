/*
 * Drives one fraction between outFraction and inFraction: each createAnimators call builds a
 * ValueAnimator from the current fraction toward the action's end, writes every frame back to
 * fraction and fans it out to onUpdate and the update listener.
 */
package garsatia.appplugin.groupcard.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import garsatia.app.groupcard.plugininterface.AnimAction

/**
 * One animated part of a group card: its target, the fraction it runs to when shown and back to
 * when hidden, the fraction now, and the callbacks a card animator runs.
 */
class AnimatorConfig(val target: AnimAction.Target, val inFraction: Float, val outFraction: Float) {
    var fraction: Float = outFraction
    var onUpdate: ((Float) -> Unit)? = null
    var onStart: ((Boolean) -> Unit)? = null
    var onEnd: ((Boolean) -> Unit)? = null
    var onCancel: ((Boolean) -> Unit)? = null

    /** Gets each animated value (a Float); none when cleared with no argument. */
    private var updateListener: ((Any) -> Unit)? = null

    fun setUpdateListener(listener: ((Any) -> Unit)? = null) {
        updateListener = listener
    }

    /** Whether this part moves for [action]. */
    fun applyAction(action: AnimAction): Boolean = action.target == target

    /** The animator that runs the fraction from where it is to the end of [action]. */
    fun createAnimators(action: AnimAction): List<Animator?> {
        val isIn = action.action == AnimAction.Action.IN
        // Starting from the current value lets a reversed action turn back mid-way: with in 1, out
        // 0 and fraction at 0.4, an OUT runs from 0.4 to 0.
        val animator = ValueAnimator.ofFloat(fraction, if (isIn) inFraction else outFraction)
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            // fraction is updated before the callbacks run, so one that reads it sees this frame's
            // value.
            fraction = value
            onUpdate?.invoke(value)
            updateListener?.invoke(value)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            // One flag per animator: Android calls onAnimationEnd after onAnimationCancel, and the
            // flag keeps onEnd from running for a canceled run.
            private var canceled = false
            override fun onAnimationStart(animation: Animator) {
                onStart?.invoke(isIn)
            }

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
                onCancel?.invoke(isIn)
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!canceled) onEnd?.invoke(isIn)
            }
        })
        // Returned unstarted; the callbacks are read at each event, so setting them later still
        // reaches this animator.
        return listOf(animator)
    }
}
