package garsatia.appplugin.groupcard.widget.carousel

import animation.AnimationCallback

/** Told when the carousel's content-change animations start and end. */
interface CarouselAnimatorListener : AnimationCallback
