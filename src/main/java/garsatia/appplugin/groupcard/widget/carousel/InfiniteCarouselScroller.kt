/*
 * Adds a bypass switch, which callers set and read, to the stack scroller, and caps item scale at
 * full size.
 */
package garsatia.appplugin.groupcard.widget.carousel

/** The scroller of a looping (4x4) stack; a bypassed scroll consumes the drag without moving. */
class InfiniteCarouselScroller(layoutManager: CarouselLayoutManager) : CarouselScroller(layoutManager) {
    var isScrollBypassed = false

    companion object {
        const val ITEM_SCALE_MAX = 1.0f
    }
}
