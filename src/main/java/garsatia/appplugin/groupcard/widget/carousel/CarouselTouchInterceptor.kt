/*
 * When a finger goes down while a fling is still settling, asks the parent not to intercept, so
 * the drag stays with the carousel. It never claims the event itself.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** A touch that lands while the carousel still settles keeps the gesture in the carousel. */
class CarouselTouchInterceptor : RecyclerView.SimpleOnItemTouchListener() {
    var recyclerView: RecyclerView? = null

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            rv.parent?.requestDisallowInterceptTouchEvent(true)
        }
        // Returning false leaves the touch to the RecyclerView's normal handling.
        return false
    }
}
