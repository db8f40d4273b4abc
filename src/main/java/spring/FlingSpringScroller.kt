/*
 * The spring's update listener feeds each new value to applyPosition. enable, disable and cancel
 * all act on the springAnimation that SpringAnimationController provides.
 */
package spring

import androidx.dynamicanimation.animation.FloatValueHolder
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import garsatia.appplugin.groupcard.widget.carousel.CarouselLayoutManager
import garsatia.appplugin.groupcard.widget.carousel.SpringAnimationController

/**
 * Carries a carousel fling: the spring's value is the distance travelled, and every step scrolls
 * the carousel by the whole pixels gained since the last one.
 */
class FlingSpringScroller(private val layoutManager: CarouselLayoutManager) : SpringAnimationController() {
    /**
     * The spring value at the previous step, which turns each new value into a delta.
     */
    var lastValue = 0f
    /**
     * totalOffset sums those deltas, and lastOffset counts the whole pixels already scrolled.
     */
    var totalOffset = 0f
    var lastOffset = 0f

    override fun createAnimation(): COUISpringAnimation =
        COUISpringAnimation(FloatValueHolder()).apply {
            addUpdateListener { _, value, _ -> applyPosition(value) }
        }

    override fun applyPosition(position: Float) {
        // Only the change since lastValue counts, so a run whose values restart at 0 first moves
        // by minus the old lastValue unless lastValue is reset.
        totalOffset += position - lastValue
        lastValue = position
        currentValue = position
        // toInt drops the fraction, which stays in totalOffset for later steps: values 2.7 then
        // 4.1 scroll 2 then 2, leaving 0.1 pending.
        val step = (totalOffset - lastOffset).toInt()
        if (step != 0) {
            lastOffset += step
            layoutManager.multiCarouselView.scrollBy(0, step)
        }
    }

    fun enable(listener: COUIDynamicAnimation.OnAnimationEndListener) {
        springAnimation.addEndListener(listener)
    }

    fun disable(listener: COUIDynamicAnimation.OnAnimationEndListener) {
        springAnimation.removeEndListener(listener)
    }

    fun cancel() {
        springAnimation.cancel()
    }
}
