package animation

/** The carousel's item, as its animator names it. */
typealias CarouselItem = garsatia.appplugin.groupcard.widget.carousel.CarouselItem
