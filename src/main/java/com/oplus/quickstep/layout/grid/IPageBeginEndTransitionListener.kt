/*
 * Single callback taking drag state, scroller-finished flag and next page index.
 */
package com.oplus.quickstep.layout.grid

interface IPageBeginEndTransitionListener {
    fun onPageEndTransition(isBeingDragged: Boolean, isScrollerFinished: Boolean, nextPage: Int)
}
