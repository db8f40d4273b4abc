/*
 * Forwards an animation end and its in/out flag to the painter's onEnd, if set.
 */
package garsatia.appplugin.groupcard.anim

internal class CardBackgroundEndListener(private val painter: CardBackgroundPainter) : (Boolean) -> Unit {

    override fun invoke(isIn: Boolean) {
        painter.onEnd?.invoke(isIn)
    }
}
