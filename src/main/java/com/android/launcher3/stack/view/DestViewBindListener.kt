package com.android.launcher3.stack.view

import garsatia.appplugin.groupcard.widget.carousel.CarouselAdapter
import garsatia.appplugin.groupcard.widget.carousel.CarouselItemContainerView

/**
 * Removes itself from the adapter on the first bind and hands the bound item to [bindCallback].
 */
class DestViewBindListener(
    private val adapter: CarouselAdapter,
    private val bindCallback: (itemContainerView: CarouselItemContainerView) -> Unit
) : StackViewAdapter.ItemViewListener {
    override fun onCreate(itemContainerView: CarouselItemContainerView) {}

    /**
     * Unregisters before running the callback, so the callback fires only for the first bind even
     * if it triggers another bind. The cast assumes the adapter is a StackViewAdapter.
     */
    override fun onBind(itemContainerView: CarouselItemContainerView) {
        (adapter as StackViewAdapter).removeListener(this)
        bindCallback.invoke(itemContainerView)
    }
}
