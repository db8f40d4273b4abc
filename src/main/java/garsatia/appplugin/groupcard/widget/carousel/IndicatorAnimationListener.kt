package garsatia.appplugin.groupcard.widget.carousel

/** Told about the animations of a carousel's [DotsIndicator]. */
interface IndicatorAnimationListener
