/*
 * Clears a target's entry from the card animator's running map when an animator set ends, and logs
 * the end with the given tag.
 */
package garsatia.appplugin.groupcard.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.plugininterface.AnimAction

/** Forgets a card's finished animator set, so a later cancel doesn't reach it. */
class AnimatorEndListener(
    private val cardAnimator: CardAnimator,
    private val action: AnimAction,
    private val tag: Any?
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Identity check: if a newer set has been stored for the same target, the older set's end
        // leaves it in place.
        if (cardAnimator.runningAnimators[action.target] === animation) {
            cardAnimator.runningAnimators.remove(action.target)
        }
        GCPLog.d("GroupCardAnimatorSet", "AnimAction $tag ended.")
    }
}
