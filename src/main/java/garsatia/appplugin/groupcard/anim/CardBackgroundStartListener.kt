/*
 * Forwards an animation start and its in/out flag to the painter's onStart, if set.
 */
package garsatia.appplugin.groupcard.anim

internal class CardBackgroundStartListener(private val painter: CardBackgroundPainter) : (Boolean) -> Unit {

    override fun invoke(isIn: Boolean) {
        painter.onStart?.invoke(isIn)
    }
}
