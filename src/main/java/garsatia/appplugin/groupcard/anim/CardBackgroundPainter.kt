/*
 * Keeps a Paint in the given colour, that colour's own alpha as maxAlpha, and hooks left null
 * until set.
 */
package garsatia.appplugin.groupcard.anim

import android.graphics.Color
import android.graphics.Paint

/** Paints a card's fading background in one colour; its animator config forwards to the callbacks here. */
class CardBackgroundPainter(color: Int) {
    val paint = Paint().apply { this.color = color }
    /**
     * Ranges 0 to 255; a colour of 0x80FFFFFF gives 128.
     */
    val maxAlpha = Color.alpha(color)
    val animatorProvider: Lazy<AnimatorConfig> = lazy(CardBackgroundAnimatorProvider(this))
    var onInvalidate: (() -> Unit)? = null
    var onStart: ((Boolean) -> Unit)? = null
    var onEnd: ((Boolean) -> Unit)? = null
    var onCancel: ((Boolean) -> Unit)? = null
}
