package garsatia.appplugin.groupcard.widget.carousel

/** The carousel's adapter, as its animator names it. */
typealias CarouselViewAdapter = CarouselAdapter
