package garsatia.appplugin.groupcard.anim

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
}
