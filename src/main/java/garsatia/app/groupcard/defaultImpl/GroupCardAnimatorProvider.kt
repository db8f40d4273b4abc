/*
 * Contract for creating Animator objects for an AnimAction and for applying that action with a
 * Boolean result.
 */
package garsatia.app.groupcard.defaultImpl

import android.animation.Animator

import garsatia.app.groupcard.plugininterface.AnimAction

interface GroupCardAnimatorProvider {
    fun createAnimators(action: AnimAction): List<Animator>
    fun applyAction(action: AnimAction): Boolean
}
