/*
 * Turns each animation progress update into a redraw request through the painter's onInvalidate;
 * the fraction itself is ignored.
 */
package garsatia.appplugin.groupcard.anim

/**
 * 动效进度更新监听
 */
internal class CardBackgroundUpdateListener(private val painter: CardBackgroundPainter) : (Float) -> Unit {

    override fun invoke(fraction: Float) {
        painter.onInvalidate?.invoke()
    }
}
