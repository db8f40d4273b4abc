/*
 * Re-exposes fields of its base snap helper under other names: pendingSnap reads and writes
 * needSnap, and springController and getScrollManager() return the same flingInterpolator.
 */
package garsatia.appplugin.groupcard.widget.carousel

import spring.FlingSpringScroller

/** The carousel's snap helper under the names its view and layout manager use. */
class CarouselSnapListener(carouselView: MultiCarouselView, carouselLayoutManager: CarouselLayoutManager) :
    CarouselSnapHelper(carouselView, carouselLayoutManager) {

    val layoutManager: CarouselLayoutManager
        get() = carouselLayoutManager

    var pendingSnap: Boolean
        get() = needSnap
        set(value) {
            needSnap = value
        }

    val springController: FlingSpringScroller
        get() = flingInterpolator

    fun getScrollManager(): FlingSpringScroller = flingInterpolator
}
