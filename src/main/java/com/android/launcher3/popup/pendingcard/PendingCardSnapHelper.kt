/*
 * Snaps a vertically scrolling card list so that, after a drag or fling, a card's edge lines up
 * with a target area chosen from the container's vertical alignment and the card's height.
 * attachToRecyclerView installs this object as the fling listener and adds a scroll listener. When
 * a scroll that moved the list settles to idle, snapToTargetExistingView picks the card under an
 * edge of the clip rect and smooth-scrolls by the distance from calculateDistanceToFinalSnap. A
 * fast enough fling instead starts a LinearSmoothScroller toward a card position, and its
 * onTargetFound uses the same distance calculation. In both paths the duration grows with distance
 * through getMillisecondsPreInchBase.
 */
package com.android.launcher3.popup.pendingcard

import android.graphics.Point
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.Utilities
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

class PendingCardSnapHelper(val recyclerView: PendingCardRecyclerView,
                            val container: PendingCardContainer
) : RecyclerView.OnFlingListener() {

    /**
     * The view passed to attachToRecyclerView, which may differ from the constructor's
     * recyclerView; the listener code dereferences it with !!, so attach must come first.
     */
    private var mRecyclerView: RecyclerView? = null

    /**
     * Created on attach; calculateScrollDistance throws if called before then.
     */
    private var mGravityScroller: Scroller? = null

    private val mScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {

        // Set only by a nonzero scroll, so an idle event with no movement does not snap. The
        // snap's own scroll sets it again, so the snap is re-checked at the next idle and scrolls
        // only if a nonzero distance remains.
        var mScrolled = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                mScrolled = false
                snapToTargetExistingView()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dx != 0 || dy != 0) {
                mScrolled = true
            }
        }
    }


    /**
     * Only the y slot is ever written, so snaps never move horizontally, and a layout manager that
     * cannot scroll vertically gets {0, 0}.
     */
    private fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager,
                                             targetView: View
    ): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToTarget(layoutManager, targetView)
        } else {
            out[1] = 0
        }
        return out
    }

    private fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        return createSnapScroller(layoutManager)
    }

    private fun createSnapScroller(layoutManager: RecyclerView.LayoutManager): LinearSmoothScroller? {
        // Without a ScrollVectorProvider the scroller cannot find the direction to an off-screen
        // target, so null is returned and snapFromFling gives up the fling.
        return if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            null
        } else object : LinearSmoothScroller(mRecyclerView!!.context) {
            override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
                if (mRecyclerView == null) {
                    // The associated RecyclerView has been removed so there is no action to take.
                    return
                }
                val out = calculateDistanceToFinalSnap(mRecyclerView!!.layoutManager!!, targetView)
                val dx = out[0]
                val dy = out[1]
                // calculateTimeForDeceleration builds on the overridden calculateTimeForScrolling
                // below; a zero distance gives no positive time, so the action is left unchanged.
                val time = calculateTimeForDeceleration(max(abs(dx), abs(dy)))
                if (time > 0) {
                    action.update(dx, dy, time, DecelerateInterpolator(DECELE_RATE_FACTOR))
                }
            }

            override fun calculateTimeForScrolling(dx: Int): Int {
                // Example: originOffsetUnit 100 and dx 250 gives 0.5 / 1.5 ≈ 0.333 × 250 × 0.8 ≈
                // 66 ms.
                val per = getMillisecondsPreInchBase(dx.toFloat()) * abs(dx) * SPEED_FACTOR_FLING
                return per.toInt()
            }
        }

    }

    private fun destroyCallbacks() {
        mRecyclerView!!.removeOnScrollListener(mScrollListener)
        mRecyclerView!!.onFlingListener = null
    }

    private fun distanceToTarget(layoutManager: RecyclerView.LayoutManager, targetView: View): Int {
        val firstFinalView = recyclerView.mFirstVisibleView
        val lastFinalView = recyclerView.mLastVisibleView
        val targetPosition = layoutManager.getPosition(targetView)
        val lastFinalPosition = if (lastFinalView != null) layoutManager.getPosition(lastFinalView) else RecyclerView.NO_POSITION
        val firstFinalPosition = if (firstFinalView != null) layoutManager.getPosition(firstFinalView) else RecyclerView.NO_POSITION
        // While any card is fully visible when scrolling down, no snap distance is produced.
        val completeView: View? = recyclerView.findCompletelyVisibleView(PendingCardRecyclerView.ScrollDirection.SCROLL_DIRECTION_DOWN)
        if (completeView != null) {
            return 0
        }
        // For the first visible card, the result is its decorated bottom minus the area's bottom.
        // Example: bottom 650 and area y 600 gives 50, which scrolls the bottom up onto 600. For
        // the last visible card it is the top minus the area's top, e.g. 120 − 100 = 20.
        return if (targetPosition == firstFinalPosition) {
            // get the back space
            getDecoratedEnd(firstFinalView!!, getTargetVisualArea(firstFinalView),
                layoutManager)

        } else if (targetPosition == lastFinalPosition) {
            getDecoratedStart(lastFinalView!!, getTargetVisualArea(lastFinalView),
                layoutManager)
        } else {
            // A card that is neither the first nor the last visible card needs no movement.
            0
        }
    }

    private fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager,
                                       velocityY: Int): Int {
        val itemCount = layoutManager.itemCount
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION
        }
        // A positive velocity targets the card after the first visual card, otherwise that card
        // itself; e.g. firstPos 3 and velocityY 1200 gives 4.
        val firstPos = recyclerView.mFirstVisualCardScrollEvent.mPosition
        if (firstPos == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION
        }
        return if (velocityY > 0) firstPos + 1 else firstPos
    }

    private fun getDecoratedEnd(view: View, targetArea: Point, layoutManager: RecyclerView.LayoutManager): Int {
        return -(targetArea.y - layoutManager.getDecoratedBottom(view))
    }

    private fun getDecoratedStart(view: View, targetArea: Point, layoutManager: RecyclerView.LayoutManager): Int {
        return layoutManager.getDecoratedTop(view) - targetArea.x
    }

    /**
     * x receives the area's top edge and y its bottom edge. Minimum-height cards are inset one
     * offset unit when centered and two when bottom-aligned, while other cards span 0 to the
     * maximum height. Any state not listed leaves (0, 0).
     */
    private fun getTargetVisualArea(view: View): Point {
        val point = Point()
        when (container.innerAlignStateVertical) {
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_NONE -> {
                point.x = recyclerView.getClipPathRect().top.toInt()
                point.y = recyclerView.getClipPathRect().bottom.toInt()
            }
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_TOP -> {
                if (view.height == container.originMinCardSize.y) {
                    point.y = container.originMinCardSize.y
                } else {
                    point.y = container.originMaxCardSize.y
                }
                point.x = 0
            }
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_CENTER -> {
                if (view.height == container.originMinCardSize.y) {
                    point.x = container.originOffsetUnit
                    point.y = container.originMinCardSize.y + container.originOffsetUnit
                } else {
                    point.x = 0
                    point.y = container.originMaxCardSize.y
                }
            }
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_BOTTOM -> {
                if (view.height == container.originMinCardSize.y) {
                    point.x = container.originOffsetUnit * 2
                } else {
                    point.x = 0
                }
                point.y = container.originMaxCardSize.y
            }
            else ->{ }
        }
        return point
    }

    private fun setupCallbacks() {
        // When any fling listener, this one included, is already set, nothing is registered, so
        // the scroll listener is added at most once.
        if (mRecyclerView!!.onFlingListener != null) {
            return
        }
        mRecyclerView!!.addOnScrollListener(mScrollListener)
        mRecyclerView!!.onFlingListener = this
    }

    private fun snapFromFling(layoutManager: RecyclerView.LayoutManager,
                              velocityY: Int): Boolean {
        if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            return false
        }
        // Returning false lets RecyclerView run its default fling when no scroller or target
        // position can be found.
        val smoothScroller = createScroller(layoutManager) ?: return false
        val targetPosition = findTargetSnapPosition(layoutManager, velocityY)
        if (targetPosition == RecyclerView.NO_POSITION) {
            return false
        }
        smoothScroller.targetPosition = targetPosition
        layoutManager.startSmoothScroll(smoothScroller)
        return true
    }

    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        // Re-attaching the same view is a no-op; otherwise the old view's listeners are removed
        // before the swap.
        if (mRecyclerView === recyclerView) {
            return
        }
        if (mRecyclerView != null) {
            destroyCallbacks()
        }
        mRecyclerView = recyclerView
        if (mRecyclerView != null) {
            setupCallbacks()
            mGravityScroller = Scroller(mRecyclerView!!.context,
                    DecelerateInterpolator())
            // Snaps at once, which happens only if the list has finished its first layout.
            snapToTargetExistingView()
        }
    }

    /**
     * Projects a fling with unbounded limits and returns the x and y offsets where it would end.
     */
    fun calculateScrollDistance(velocityX: Int, velocityY: Int): IntArray {
        mGravityScroller!!.fling(0, 0, velocityX, velocityY,
                Int.MIN_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MAX_VALUE)
        return intArrayOf(mGravityScroller!!.finalX, mGravityScroller!!.finalY)
    }

    /**
     * Scrolling down probes a point CARD_TURN_OFFSET below the clip top at the card center x. Up
     * or no direction probes the same distance above the clip bottom. If nothing is hit, it falls
     * back to the first child, which throws when there are no children.
     */
    fun findSnapView(layoutManager: RecyclerView.LayoutManager): View {
        var child: View? = null
        if (recyclerView.getScrolledDirection() == PendingCardRecyclerView.ScrollDirection.SCROLL_DIRECTION_DOWN) {
            child = recyclerView.findChildViewUnder(recyclerView.getCardCenterX(), recyclerView.getClipPathRect().top + CARD_TURN_OFFSET)
        } else if (recyclerView.getScrolledDirection() == PendingCardRecyclerView.ScrollDirection.SCROLL_DIRECTION_UP
                || recyclerView.getScrolledDirection() == PendingCardRecyclerView.ScrollDirection.SCROLL_DIRECTION_NONE) {
            child = recyclerView.findChildViewUnder(recyclerView.getCardCenterX(), recyclerView.getClipPathRect().bottom - CARD_TURN_OFFSET)
        }
        return child ?: layoutManager.getChildAt(0)!!
    }

    /**
     * Returns milliseconds per pixel, so shorter distances move more slowly. With an offset of
     * 100: above 200 px gives ≈0.333, 101–200 px gives 0.5, and 100 px or less gives 1.0.
     */
    fun getMillisecondsPreInchBase(distance: Float): Float {
        val offset = container.originOffsetUnit
        val per = 0.5f
        if (abs(distance) > offset * 2) {
            return per / 1.5f
        } else if (abs(distance) > offset) {
            return per
        }
        return per * 2
    }

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        val layoutManager = mRecyclerView!!.layoutManager ?: return false
        val minFlingVelocity = mRecyclerView!!.minFlingVelocity
        // Either axis can pass the threshold, but only velocityY picks the target. The
        // short-circuit keeps snapFromFling from running for slow flings.
        return (abs(velocityY) > minFlingVelocity || abs(velocityX) > minFlingVelocity) && snapFromFling(layoutManager, velocityY)
    }

    fun snapToTargetExistingView() {
        // Uses the constructor's recyclerView, not mRecyclerView.
        if (recyclerView?.mHasInitLayout == true) {
            val layoutManager = recyclerView.layoutManager ?: return
            val snapView = findSnapView(layoutManager)
            val snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView)
            if (snapDistance[0] != 0 || snapDistance[1] != 0) {
                // Example: 50 px with an offset of 100 gives 1.0 × 50 × 4 = 200 ms, eased by
                // SCROLL.
                recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1],
                        SCROLL, (getMillisecondsPreInchBase(
                        snapDistance[1].toFloat()
                ) * abs(snapDistance[1]) * SPEED_FACTOR_NON_FLING).roundToInt())
            }
        }
    }

    companion object {

        // Ease-out curve: 1 - |f - 1|^PAGE_SCROLL_POWER
        private val SCROLL = Interpolator { f ->
            (1 - abs(f - 1f).toDouble().pow(PAGE_SCROLL_POWER.toDouble())).toFloat()
        }

        /**
         * Factor for the DecelerateInterpolator used in fling snaps.
         */
        private const val DECELE_RATE_FACTOR = 1.5f

        private const val FOUR_PLUS_FOUR_CARD_SCROLL_SPEED_FACTOR = 3f

        private const val PAGE_SCROLL_POWER = 3f

        private const val SPEED_FACTOR_FLING = 0.8f

        private const val SPEED_FACTOR_NON_FLING = 4f

        /**
         * 15 dp converted to pixels, used to inset the findSnapView probe from the clip edge.
         */
        private val CARD_TURN_OFFSET = Utilities.dpToPx(15f)
    }

}
