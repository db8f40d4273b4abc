/*
 * Builds the animator sets for carousel item changes. Each helper wraps one property animation, or
 * the pair of scale X and Y, in an AnimatorSet with a start delay and a duration in milliseconds.
 * shrink and slideIn combine these into the lists for the leaving card and the arriving card. No
 * set is started here.
 */
package animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/** The item animations a carousel change plays: each one an [AnimatorSet] on one view. */
object AnimatorFactory {

    /**
     * Shared by fade and translate: the Int milliseconds are widened to the Long values that
     * AnimatorSet takes.
     */
    private fun single(animator: ObjectAnimator, delay: Int, duration: Int): AnimatorSet =
        AnimatorSet().apply {
            play(animator)
            startDelay = delay.toLong()
            this.duration = duration.toLong()
        }

    fun scale(view: View, from: Float, to: Float, delay: Int, duration: Int): AnimatorSet =
        AnimatorSet().apply {
            // Scale X and Y run together with the same from and to values, so the view keeps its
            // proportions.
            playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to)
            )
            startDelay = delay.toLong()
            this.duration = duration.toLong()
        }

    fun fade(view: View, from: Float, to: Float, delay: Int, duration: Int): AnimatorSet =
        single(ObjectAnimator.ofFloat(view, View.ALPHA, from, to), delay, duration)

    fun translate(view: View, from: Float, to: Float, delay: Int, duration: Int): AnimatorSet =
        single(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to), delay, duration)

    /** The leaving card shrinks and fades where it stands. */
    fun shrink(view: View): List<AnimatorSet> =
        listOf(scale(view, 1f, 0.9f, 0, 600), fade(view, 1f, 0f, 0, 600))

    /** The arriving card comes in from [distance] above and grows to full size. */
    fun slideIn(distance: Float, view: View): List<AnimatorSet> =
        listOf(translate(view, -distance, 0f, 0, 800), scale(view, 0.9f, 1f, 0, 800))
}
