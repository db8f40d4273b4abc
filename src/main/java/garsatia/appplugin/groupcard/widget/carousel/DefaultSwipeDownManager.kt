package garsatia.appplugin.groupcard.widget.carousel

/** The scroller of an ordinary stack. */
class DefaultSwipeDownManager(layoutManager: CarouselLayoutManager) : CarouselScroller(layoutManager)
