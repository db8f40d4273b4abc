/*
 * Fades in one carousel card during a running ValueAnimator. On the first frame it looks up the
 * card of the given item and makes it transparent. Each later frame maps the fraction past
 * startFactor to alpha. The shared BooleanRef must be true at the first update, or no fade
 * happens.
 */
package animation

import android.animation.ValueAnimator
import android.view.View
import garsatia.appplugin.groupcard.widget.carousel.CarouselAnimator
import kotlin.jvm.internal.Ref

/**
 * Drives a carousel change: the card of the item that takes focus (when it is not the focused one
 * already) starts transparent on the first frame and fades in once the fraction passes
 * [startFactor].
 */
class FadeUpdateListener(
    private val startFactor: Float,
    private val firstFrame: Ref.BooleanRef,
    private val currentItem: CarouselItem?,
    private val carouselAnimator: CarouselAnimator
) : ValueAnimator.AnimatorUpdateListener {

    private var target: View? = null

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (firstFrame.element) {
            // The flag is cleared before any check, so the lookup is tried on the first frame
            // only, even if the adapter is missing then.
            firstFrame.element = false
            val adapter = carouselAnimator.multiCarouselView.carouselAdapter ?: return
            // No fade runs when there is no item or when the item is already the current one;
            // target stays null, and every later frame returns at once.
            if (currentItem == null || currentItem == adapter.currentItem) return
            target = carouselAnimator.getViewAtPosition(adapter.items.indexOf(currentItem))
            target?.alpha = 0f
        }
        val view = target ?: return
        val fraction = animation.animatedFraction
        // Example: startFactor 0.6 at fraction 0.8 gives (0.8 - 0.6) / 0.4 = 0.5. A startFactor of
        // 1 or more keeps alpha at 0 and never divides by zero.
        view.alpha = if (fraction < startFactor || startFactor >= 1f) {
            0f
        } else {
            ((fraction - startFactor) / (1f - startFactor)).coerceIn(0f, 1f)
        }
        // The last frame forces full opacity, even when startFactor is 1 or more.
        if (fraction >= 1f) view.alpha = 1f
    }
}
