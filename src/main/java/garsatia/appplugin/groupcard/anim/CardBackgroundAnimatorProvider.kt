/*
 * Builds the background animation config for a CardBackgroundPainter. It is a BACKGROUND-target
 * AnimatorConfig whose update, start, end and cancel callbacks are listener objects that forward
 * into the painter. Each call creates a new config and new listeners.
 */
package garsatia.appplugin.groupcard.anim

import garsatia.app.groupcard.plugininterface.AnimAction

/**
 * 背景动画属性提供者
 */
internal class CardBackgroundAnimatorProvider(private val painter: CardBackgroundPainter) : () -> AnimatorConfig {

    override fun invoke(): AnimatorConfig {
        val animatorConfig = AnimatorConfig(
            AnimAction.Target.BACKGROUND,
            0.3f,
            0f
        )

        val onUpdate: (Float) -> Unit = CardBackgroundUpdateListener(painter)
        val onStart: (Boolean) -> Unit = CardBackgroundStartListener(painter)
        val onEnd: (Boolean) -> Unit = CardBackgroundEndListener(painter)
        val onCancel: (Boolean) -> Unit = CardBackgroundCancelListener(painter)

        // The listeners read the painter's callbacks only when an event fires, so later changes to
        // those callbacks still take effect.
        animatorConfig.onUpdate = onUpdate
        animatorConfig.onEnd = onEnd
        animatorConfig.onStart = onStart
        animatorConfig.onCancel = onCancel

        return animatorConfig
    }
}
