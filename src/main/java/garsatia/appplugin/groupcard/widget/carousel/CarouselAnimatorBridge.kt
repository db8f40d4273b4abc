/*
 * Turns the carousel's animation start and end into the indicator's transitioning flag; the
 * animation type is ignored, and with no indicator both calls do nothing.
 */
package garsatia.appplugin.groupcard.widget.carousel

import animation.CarouselAnimationType
import garsatia.appplugin.groupcard.widget.IndicatorCarouselView

/** Keeps the carousel's indicator in its transitioning state while a content change runs. */
class CarouselAnimatorBridge(private val view: IndicatorCarouselView) : CarouselAnimatorListener {
    override fun onStart(type: CarouselAnimationType) {
        view.indicator?.setTransitioning(true)
    }

    override fun onEnd(type: CarouselAnimationType) {
        view.indicator?.setTransitioning(false)
    }
}
