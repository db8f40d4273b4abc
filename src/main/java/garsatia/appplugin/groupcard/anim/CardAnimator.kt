/*
 * Holds the registered configs and, per target, the one animator running for it.
 */
package garsatia.appplugin.groupcard.anim

import android.animation.Animator
import garsatia.app.groupcard.plugininterface.AnimAction
import java.util.concurrent.CopyOnWriteArrayList

/** The animated parts of a group card view and the animator set running for each target. */
class CardAnimator {
    val providers: MutableList<AnimatorConfig> = CopyOnWriteArrayList()
    val runningAnimators: MutableMap<AnimAction.Target, Animator> = HashMap()

    fun registerProvider(config: AnimatorConfig) {
        // AnimatorConfig has no equals of its own, so this skips only the very same instance.
        if (!providers.contains(config)) providers.add(config)
    }

    fun addAnimatorConfig(config: AnimatorConfig) = registerProvider(config)

    /** Cancels what runs for the action's target. */
    fun cancelAnimation(action: AnimAction) {
        // Removing before cancel means the end listener that cancel triggers finds no entry of its
        // own left to remove.
        runningAnimators.remove(action.target)?.cancel()
    }
}
