package com.oplus.quickstep.layout

import com.android.quickstep.views.RecentsView
import com.oplus.quickstep.views.StackPagedViewEx

interface IPageScrollsCalculator {
    /**
     * Scroll offsets used when free scrolling is off.
     */
    val notFreePageScrolls: IntArray?

    /**
     * Scroll offsets used when free scrolling is on.
     */
    val freePageScrolls: IntArray?

    fun pageScrollsInitialized(recentsView: RecentsView<*, *>): Boolean

    /**
     * Runs [callback] once the page scrolls of [recentsView] and of this calculator are known: at
     * once when they are, else after the layout that is asked for.
     */
    fun runOnPageScrollsInitialized(recentsView: RecentsView<*, *>, callback: Runnable) {
        recentsView.mOnPageScrollsInitializedCallbacks.add(callback)
        if (recentsView.pageScrollsInitialized() && pageScrollsInitialized(recentsView)) {
            recentsView.onPageOffsetsInitialized()
        } else {
            recentsView.requestLayout()
        }
    }

    fun getScrollForPage(
        recentsView: RecentsView<*, *>, index: Int, pageScrolls: IntArray?, freeScroll: Boolean
    ): Int

    /**
     * Finds the page for the scroll position scrolled, using outPageScrolls and the free-scroll
     * mode given.
     */
    fun getDestinationPage(
        recentsView: RecentsView<*, *>,
        scrolled: Int,
        outPageScrolls: IntArray?,
        freeScroll: Boolean
    ): Int

    fun getRecentMaxWidth(recentsView: RecentsView<*, *>, taskCount: Int): Int

    fun getRecentMaxScroll(recentsView: RecentsView<*, *>, maxWidth: Int): Int

    /**
     * Fills outPageScrolls for taskCount tasks.
     */
    fun getPageScrolls(
        recentsView: RecentsView<*, *>,
        outPageScrolls: IntArray,
        layoutChildren: Boolean,
        taskCount: Int,
        scrollLogic: StackPagedViewEx.ComputePageScrollsLogic
    ): Boolean
}
