/*
 * A plain value handed to playAnimation. As a data class, it compares two actions by their fields,
 * and its duration is -1 unless given.
 */
package garsatia.app.groupcard.plugininterface

import android.view.animation.Interpolator

/**
 * An animation the host asks a group card to play: what moves, which way, and, when the host
 * times it, how long (a negative duration leaves it to the card) and with which interpolator.
 */
data class AnimAction(
    val target: Target,
    val action: Action,
    val duration: Long = -1L,
    val interpolator: Interpolator? = null
) {
    enum class Target { BACKGROUND, MASK }

    enum class Action { IN, OUT }
}
