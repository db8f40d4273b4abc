/*
 * Forwards an animation cancel and its in/out flag to the painter's onCancel, if set.
 */
package garsatia.appplugin.groupcard.anim

internal class CardBackgroundCancelListener(private val painter: CardBackgroundPainter) : (Boolean) -> Unit {

    override fun invoke(isIn: Boolean) {
        painter.onCancel?.invoke(isIn)
    }
}
