/*
 * Records where a touch went down and, on each later move downward, passes the distance from that
 * point to every registered view; regulateScroll passes dy unchanged unless a subclass says
 * otherwise.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import garsatia.appplugin.groupcard.widget.IndicatorCarouselView
import kotlin.math.max

/**
 * Watches the carousel's touches for a pull down and tells the registered carousel views; also
 * keeps the item interval (item height less the overlap) that a drag is regulated by.
 */
abstract class CarouselScroller(protected val layoutManager: CarouselLayoutManager) {

    /**
     * Adding the same view twice is ignored, so each is told once per move.
     */
    private val callbacks = ArrayList<IndicatorCarouselView>()
    private var downX = 0f
    private var downY = 0f

    var isScrollBlocked = false
    var isRegulating = false
    var scrolledDistance = 0
    var itemInterval = 1
        private set

    fun setCallback(view: IndicatorCarouselView) {
        if (!callbacks.contains(view)) callbacks.add(view)
    }

    fun removeCallback(view: IndicatorCarouselView) {
        callbacks.remove(view)
    }

    fun setItemHeight(height: Int) {
        // Kept at least 1: with height 300 and overlap 40 it is 260, and with height 30 it stays
        // 1.
        itemInterval = max(1, height - layoutManager.overlapOffset)
    }

    /** The distance a drag of [dy] really moves; [interval] is the offset past the last whole item. */
    open fun regulateScroll(recyclerView: RecyclerView?, dy: Int, interval: Int): Int = dy

    open fun handleTouchEvent(e: MotionEvent?) {
        e ?: return
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                // Other actions, such as up and cancel, leave the down point as is until the next
                // down.
                scrolledDistance = 0
            }
            MotionEvent.ACTION_MOVE -> {
                val passedY = e.y - downY
                // A pull down only counts while the carousel itself cannot scroll.
                if (passedY > 0 && !layoutManager.canScrollVertically()) {
                    // Iterates over a copy, so a view may remove itself during onPullDown without
                    // a ConcurrentModificationException.
                    for (view in ArrayList(callbacks)) view.onPullDown(e.x - downX, passedY)
                }
            }
        }
    }
}
