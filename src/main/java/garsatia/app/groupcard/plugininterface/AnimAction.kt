package garsatia.app.groupcard.plugininterface

/** An animation the host asks a group card to play: what moves, and which way. */
data class AnimAction(val target: Target, val action: Action) {
    enum class Target { BACKGROUND, MASK }

    enum class Action { IN, OUT }
}
