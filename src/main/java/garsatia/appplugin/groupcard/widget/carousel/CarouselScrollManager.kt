/*
 * Feeds each spring value from a FloatValueHolder into applyPosition, which turns it into
 * whole-pixel steps for the layout manager.
 */
package garsatia.appplugin.groupcard.widget.carousel

import androidx.dynamicanimation.animation.FloatValueHolder
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce

/**
 * Moves the carousel's children during a drag through a spring, so a drag follows the finger
 * softly. The spring's value is a scroll offset; each step scrolls by the change since the last.
 */
class CarouselScrollManager(private val layoutManager: CarouselLayoutManager) : SpringAnimationController() {

    class Config {
        val scrollSpring = COUISpringForce()
    }

    val config = Config()
    var lastValue = 0f

    init {
        // config is declared above this block, so its spring already exists when it is handed
        // over.
        springAnimation.setSpring(config.scrollSpring)
    }

    override fun createAnimation(): COUISpringAnimation =
        COUISpringAnimation(FloatValueHolder()).apply {
            addUpdateListener { _, value, _ -> applyPosition(value) }
        }

    override fun applyPosition(position: Float) {
        // toInt truncates and lastValue moves only by the step, so fractions carry over: from 0, a
        // value of 2.7 scrolls 2, then 3.4 scrolls 1 more.
        val step = (position - lastValue).toInt()
        if (step == 0) return
        lastValue += step
        currentValue = position
        // The spring runs opposite to the scroll: scrollVerticallyBy(dy) aims it at -dy.
        layoutManager.fillVertical(-step)
    }
}
