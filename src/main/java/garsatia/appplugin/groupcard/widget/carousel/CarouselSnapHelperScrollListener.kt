/*
 * Decides when the carousel snaps after scrolling stops. Dragging, settling or any nonzero scroll
 * marks the list as moved, and dragging also clears the fling flag so that a touch interrupts a
 * spring fling. On idle the scroll spring is reset; if the list moved, the nearest child is
 * centered, unless a fling is still flagged and needSnap is false.
 */
package garsatia.appplugin.groupcard.widget.carousel

import androidx.recyclerview.widget.RecyclerView
import com.oplus.groupcard.plugin.utils.GCPLog

internal class CarouselSnapHelperScrollListener(private val helper: CarouselSnapHelper) :
    RecyclerView.OnScrollListener() {

    private var scrolled = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                with(helper) {
                    carouselLayoutManager.scrollSpring.apply {
                        spring.n()
                        spring.i(0F)
                        lastValue = 0F
                    }
                    GCPLog.d("CarouselSnapHelper", "idle isFlinging: ${carouselLayoutManager.flingState.isFlinging}, needSnap: $needSnap, scrolled: $scrolled")
                    if (carouselLayoutManager.flingState.isFlinging && !needSnap) {
                        // scrolled stays set, so the first idle after the flag clears still snaps.
                        return
                    }
                    if (scrolled) {
                        // These are cleared first because the snap's own smooth scroll marks the
                        // list as moved again; at the idle that follows, the call returns early
                        // once the nearest child sits on center.
                        scrolled = false
                        needSnap = false
                        snapToTargetExistingView()
                    }
                }
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                scrolled = true
                with(helper) {
                    carouselLayoutManager.flingState.isFlinging = false
                }
            }
            RecyclerView.SCROLL_STATE_SETTLING -> {
                scrolled = true
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dx != 0 || dy != 0) {
            scrolled = true
        }
    }
}
