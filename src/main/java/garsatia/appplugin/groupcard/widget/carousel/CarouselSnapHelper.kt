/*
 * Snaps a vertically laid out carousel so that one item settles after a fling. onFling clears
 * leftover spring state, asks findSnapView for a target child based on fling direction, and turns
 * that child's position into a distance, which it passes to flingInterpolator's spring together
 * with the clamped velocity. onAnimationEnd clears the layout manager's fling flag. The scroll
 * listener calls snapToTargetExistingView on idle to center the nearest child, and the fling flag
 * and needSnap are the state shared with it. All measuring uses verticalHelper, even where the
 * horizontal axis is checked.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.animation.COUISpringInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.oplus.groupcard.plugin.utils.GCPLog
import kotlin.math.abs
import kotlin.math.sign
import spring.FlingSpringScroller

open class CarouselSnapHelper(
    val carouselView: MultiCarouselView,
    val carouselLayoutManager: CarouselLayoutManager,
) : RecyclerView.OnFlingListener(), COUIDynamicAnimation.OnAnimationEndListener {
    /**
     * Cleared by the scroll listener before it snaps; while a fling is flagged, the listener snaps
     * on idle only if this is true.
     */
    var needSnap = false
    val verticalHelper: OrientationHelper by lazy {
        OrientationHelper.createVerticalHelper(carouselLayoutManager)
    }
    val flingInterpolator: FlingSpringScroller by lazy {
        FlingSpringScroller(carouselLayoutManager)
    }
    internal val scrollListener = CarouselSnapHelperScrollListener(this)

    /**
     * Signed offset of the child's center from the container's center, or 0 when the layout
     * manager cannot scroll vertically. Example: start 100, height 200, padding 0 and total space
     * 600 give 200 - 300 = -100, a center 100 px above the container's.
     */
    private fun distanceToCenter(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View,
    ): Int {
        var distance = 0
        if (layoutManager.canScrollVertically()) {
            val targetStart = verticalHelper.getDecoratedStart(targetView)
            val child1Center = targetStart + verticalHelper.getDecoratedMeasurement(targetView) / 2
            val containerStart = verticalHelper.startAfterPadding
            val containerCenter = containerStart + verticalHelper.totalSpace / 2
            distance = child1Center - containerCenter
        }
        return distance
    }

    override fun onFling(
        velocityX: Int,
        velocityY: Int,
    ): Boolean {
        // Without an adapter, returning false leaves the fling unhandled.
        carouselView.adapter ?: return false
        val minFlingVelocity = carouselView.minFlingVelocity

        GCPLog.d(TAG, "onFling ${carouselLayoutManager.flingState.isFlinging} velocityY: $velocityY")

        // Offsets from an earlier fling are zeroed so the new run starts from rest.
        flingInterpolator.lastValue = 0f
        flingInterpolator.spring.i(0f)
        flingInterpolator.totalOffset = 0f
        flingInterpolator.lastOffset = 0f
        carouselLayoutManager.scrollSpring.spring.c()
        carouselLayoutManager.updateScrollDirection(velocityY.sign)

        // A snap starts only when the velocity on either axis is above the view's minimum;
        // otherwise false lets RecyclerView fling normally.
        if (abs(velocityY.toDouble()) > minFlingVelocity || abs(velocityX.toDouble()) > minFlingVelocity) {
            carouselLayoutManager.flingState.isFlinging = true
            carouselLayoutManager.onFlingStarted()
            carouselLayoutManager.scrollSpring.apply {
                spring.n()
                spring.i(0f)
                lastValue = 0f
            }

            val (targetPosition, targetView) = findSnapView(velocityX, velocityY)

            if (targetPosition != RecyclerView.NO_POSITION) {
                // The distance comes from the target view only when the view attached at
                // targetPosition is that same view or no view is attached there; a different view
                // at that position gives 0.
                val distance: Int =
                    targetView?.let {
                        val visiblePosition = carouselLayoutManager.findViewByPosition(targetPosition)
                        if (visiblePosition == null) {
                            distanceToCenter(carouselLayoutManager, it)
                        } else {
                            if (visiblePosition == targetView) {
                                distanceToCenter(carouselLayoutManager, visiblePosition)
                            } else {
                                0
                            }
                        }
                    } ?: 0

                if (distance != 0) {
                    val isForward =
                        if (carouselLayoutManager.canScrollHorizontally()) {
                            velocityX > 0
                        } else {
                            velocityY > 0
                        }
                    // A forward fling whose target center is above the container center, or a
                    // backward fling whose target center is below it, aims at an edge instead of
                    // the center.
                    val isFlingForward = isForward && distance < 0
                    val isFlingBackward = !isForward && distance > 0
                    // Forward example: target end 250, padding 0 and snapOffset 20 give 230.
                    // Backward measures the target's start against the container end and adds
                    // snapOffset.
                    val finalDistance =
                        if (isFlingForward) {
                            targetView?.run {
                                verticalHelper.getDecoratedEnd(this) -
                                    verticalHelper.startAfterPadding -
                                    carouselLayoutManager.snapOffset
                            } ?: 0
                        } else if (isFlingBackward) {
                            targetView?.run {
                                verticalHelper.getDecoratedStart(this) -
                                    (verticalHelper.startAfterPadding + verticalHelper.totalSpace) +
                                    carouselLayoutManager.snapOffset
                            } ?: 0
                        } else {
                            distance
                        }
                    // 限制速度范围后作为弹簧初速度
                    flingInterpolator.spring.b = velocityY.coerceIn(-24000, 24000) / 2.0f
                    flingInterpolator.spring.l(finalDistance.toFloat())
                } else {
                    // There is nothing to move, so the flag is dropped and scrolling stops, yet
                    // the method still returns true so RecyclerView adds no fling of its own.
                    carouselLayoutManager.flingState.isFlinging = false
                    carouselView.stopScroll()
                }

                return true
            }
        }

        return false
    }

    /**
     * As the animation end listener, clears the fling flag whether or not the animation was
     * cancelled, so the next idle state may snap.
     */
    override fun onAnimationEnd(
        animation: COUIDynamicAnimation<*>?,
        canceled: Boolean,
        value: Float,
        velocity: Float,
    ) {
        GCPLog.d(TAG, "onAnimationEnd")
        carouselLayoutManager.flingState.isFlinging = false
        carouselView.stopScroll()
    }

    /**
     * Returns the adapter position and view to snap to, or NO_POSITION when there are no items or
     * no attached children.
     */
    private fun findSnapView(
        velocityX: Int,
        velocityY: Int,
    ): Pair<Int, View?> {
        var snapPosition: Int
        var targetView: View? = null
        if (carouselLayoutManager.itemCount == 0) {
            snapPosition = RecyclerView.NO_POSITION
        } else {
            var closestChildAfterCenter: View? = null
            var closestDistanceAfterCenter = Integer.MAX_VALUE
            var closestChildBeforeCenter: View? = null
            var closestDistanceBeforeCenter = Integer.MIN_VALUE
            val size = carouselLayoutManager.childCount
            for (i in 0 until size) {
                val child = carouselLayoutManager.getChildAt(i)
                if (child != null) {
                    val childStart = verticalHelper.getDecoratedStart(child)
                    val childCenter = childStart + verticalHelper.getDecoratedMeasurement(child) / 2
                    val containerStart = verticalHelper.startAfterPadding
                    val containerCenter = containerStart + verticalHelper.totalSpace / 2
                    val distance = childCenter - containerCenter
                    // Keeps the child whose center is at or above the container center and nearest
                    // to it; the first test reads as distance greater than the best found so far.
                    // A child exactly on center qualifies for both sides.
                    if (closestDistanceBeforeCenter + 1 <= distance && distance < 1) {
                        closestDistanceBeforeCenter = distance
                        closestChildBeforeCenter = child
                    }
                    if (distance >= 0 && distance < closestDistanceAfterCenter) {
                        closestDistanceAfterCenter = distance
                        closestChildAfterCenter = child
                    }
                }
            }
            val isFlingForward =
                if (carouselLayoutManager.canScrollHorizontally()) {
                    velocityX > 0
                } else {
                    velocityY > 0
                }

            // A forward fling prefers the nearest child at or below center, and a backward fling
            // the nearest child at or above it.
            if (isFlingForward && closestChildAfterCenter != null) {
                snapPosition = carouselLayoutManager.getPosition(closestChildAfterCenter)
                targetView = closestChildAfterCenter
            } else if (!isFlingForward && closestChildBeforeCenter != null) {
                snapPosition = carouselLayoutManager.getPosition(closestChildBeforeCenter)
                targetView = closestChildBeforeCenter
            } else {
                GCPLog.d(TAG, "closestChildBeforeCenter: $closestChildBeforeCenter, closestChildAfterCenter: $closestChildAfterCenter")
                // When the preferred side is empty, the other side's child is used, stepped one
                // position in a direction set by the scroll vector toward the last item. Example:
                // forward fling, only a before-child at position 4 and a null vector make
                // isScrollToEnd false, so 5 is chosen; with 5 items that is out of range, so the
                // target stays at 4.
                val snapChild = if (isFlingForward) closestChildBeforeCenter else closestChildAfterCenter
                if (snapChild != null) {
                    val visiblePosition = carouselLayoutManager.getPosition(snapChild)
                    val toEdge = carouselLayoutManager.computeScrollVectorForPosition(carouselLayoutManager.itemCount - 1)
                    val isScrollToEnd = toEdge != null && (toEdge.x < 0 || toEdge.y < 0)
                    val snapToPosition =
                        visiblePosition + if (isScrollToEnd == isFlingForward) -1 else 1
                    GCPLog.d(TAG, "visiblePosition: $visiblePosition snapToPosition: $snapToPosition")
                    if (snapToPosition in 0 until carouselLayoutManager.itemCount) {
                        snapPosition = snapToPosition
                        // The neighbor may not be attached, so the starting child stands in as the
                        // view.
                        targetView = carouselLayoutManager.findViewByPosition(snapToPosition) ?: snapChild
                    } else {
                        snapPosition = visiblePosition
                        targetView = snapChild
                    }
                } else {
                    snapPosition = RecyclerView.NO_POSITION
                }
            }
        }
        return Pair(snapPosition, targetView)
    }

    /**
     * Smoothly scrolls the attached child whose center is nearest the container center onto that
     * center over 600 ms. On a tie the earlier child is kept, and a child already on center causes
     * no scroll.
     */
    fun snapToTargetExistingView() {
        GCPLog.d(TAG, "snapToTargetExistingView")
        val verticalHelper = this.verticalHelper
        val layoutManager = carouselLayoutManager
        if (layoutManager.childCount == 0) return
        var closestChild: View? = null
        // containerEnd holds the container's center line, the same line distanceToCenter uses.
        val containerEnd = verticalHelper.startAfterPadding + verticalHelper.totalSpace / 2
        val childCount = layoutManager.childCount
        var absDistanceToCenter = Integer.MAX_VALUE
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val childStart = verticalHelper.getDecoratedStart(child)
            val absDistance =
                abs((childStart + verticalHelper.getDecoratedMeasurement(child) / 2 - containerEnd).toDouble()).toInt()
            if (absDistance < absDistanceToCenter) {
                closestChild = child
                absDistanceToCenter = absDistance
            }
        }
        closestChild ?: return
        val distance = distanceToCenter(layoutManager, closestChild)
        GCPLog.d(TAG, "snapToTargetExistingView:snapDistance=$distance")
        if (distance == 0) return

        layoutManager.isSnapping = true
        carouselView.smoothScrollBy(0, distance, COUISpringInterpolator(0.6, 0.0), 600)
    }

    companion object {
        private const val TAG = "CarouselSnapHelper"
    }
}
