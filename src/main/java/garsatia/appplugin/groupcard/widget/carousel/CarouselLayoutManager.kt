/*
 * Lays out a looping stack of overlapping vertical cards and drives their scrolling and scaling.
 * onLayoutChildren places every item once, starting at the adapter's currentPosition and wrapping
 * past the last index, and each card overlaps the one before it by overlapOffset.
 * scrollVerticallyBy sends drags to the scroll manager's spring. It sends flings and moves made
 * with scroll disabled through fillVertical, which adds one wrapped card, shifts the children and
 * recycles those out of bounds. updateChildScales then springs each card to a size set by its
 * distance from the centre and by currentScale, which idleAnimator eases between the drag and idle
 * values.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher.ViewLogHelper
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.groupcard.plugin.utils.GCPLog
import com.oplus.wrapper.os.Trace
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min
import garsatia.appplugin.groupcard.utils.TracePrintUtil

/**
 * Carousel View的Layout Manager.
 */
class CarouselLayoutManager(context: Context) : LinearLayoutManager(context) {
    /**
     * Holds the log tag and the scale ratio that a card reaches at the far edge, relative to
     * currentScale.
     */
    companion object {
        private const val TAG = "CarouselLayoutManager"

        /**
         * 滚动到中间或外部的缩放比例.
         */
        private const val ITEM_SCALE_RATIO_SIZE = 0.85f
    }

    /**
     * Captured the first time onLayoutChildren or scrollVerticallyBy runs; fillVertical does
     * nothing and returns 0 until it is set.
     */
    private var recycler: RecyclerView.Recycler? = null
    /**
     * Set in onAttachedToWindow; fillVertical reads its scroll offset to find the remainder handed
     * to the regulating scroller.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Runs from 0 to 1 and moves currentScale from startScale to targetScale; playScrollDragLayout
     * and playScrollIdleLayout restart it.
     */
    private val idleAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
    var hasLaidOut: Boolean = false
    /**
     * The bottom of the last card laid out by onLayoutChildren plus paddingBottom; fillVertical
     * uses it as the bound for adding and recycling cards.
     */
    private var contentHeight = 0
    lateinit var mMultiCarouselView: MultiCarouselView

    /**
     * 当前卡片的缩放比例.
     */
    private var currentScale: Float = 1.0f
    /**
     * 缩放动画开始的缩放比例.
     */
    private var startScale: Float = 1.0f
    /**
     * 缩放动画最终到达的缩放比例.
     */
    private var targetScale: Float = 0.99f
    /**
     * One scale animation per child view, created on first use in updateChildScales and reused on
     * later passes.
     */
    private val itemAnimations: HashMap<View, CarouselItemScaleAnimation> = HashMap()

    /**
     * When true, the next full layout skips the animation-flag and scrolling gates once, then
     * clears itself.
     */
    var needsForceLayout: Boolean = false
    /**
     * Created lazily; scrollManager and scrollSpring both return this same instance.
     */
    private val mScrollManager: CarouselScrollManager by lazy { CarouselScrollManager(this) }
    /**
     * Created lazily; scrollInterceptor and flingState both return this same instance, so both see
     * the same fling state.
     */
    private val mScrollInterceptor: CarouselDragState by lazy { CarouselDragState() }
    /**
     * The number of pixels by which each card covers the one before it; also bounds the per-move
     * clamp and the recycling test.
     */
    var overlapOffset: Int = 0
    var scroller: CarouselScroller? = null

    /**
     * 记录动画状态.
     */
    private var animatingFlags: Int = 0
    /**
     * While true, layout leaves each card's scale and translationY as they are.
     */
    var isStackCreateRunning: Boolean = false
    /**
     * Set by playScrollIdleLayout so repeated idle calls don't restart the animation; drags and
     * full layouts clear it.
     */
    var isLayoutIdleAnimRunning: Boolean = false
    /**
     * When true, scrollVerticallyBy moves cards directly through fillVertical instead of feeding
     * the spring.
     */
    var isScrollDisabled: Boolean = false

    /**
     * Wires idleAnimator once: each frame blends the scale, and the end listener commits
     * targetScale.
     */
    init {
        idleAnimator.interpolator = COUIMoveEaseInterpolator()
        idleAnimator.addUpdateListener {
            // Linear blend on the eased fraction, for example start 0.99, target 1.0 and fraction
            // 0.5 give 0.995.
            currentScale = startScale + it.animatedFraction * (targetScale - startScale)
            // Children are rescaled per frame only while the blended scale is below the scroller's
            // ITEM_SCALE_MAX.
            if (currentScale < InfiniteCarouselScroller.ITEM_SCALE_MAX) {
                updateChildScales()
            }
        }
        idleAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.a(TracePrintUtil.Type.GCP_VIEW_ANIMATION_CAROUSEL_LAYOUT)
            }

            override fun onAnimationEnd(animation: Animator) {
                TracePrintUtil.b(TracePrintUtil.Type.GCP_VIEW_ANIMATION_CAROUSEL_LAYOUT)
                // Snaps to the exact target so rounding in the last frame leaves no drift.
                currentScale = targetScale
                // Skips the rescale when the animator is running again by the time this callback
                // fires.
                if (!idleAnimator.isRunning) {
                    updateChildScales()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * Read and written through the lateinit field, so reading it before assignment throws.
     */
    var multiCarouselView: MultiCarouselView
        get() = mMultiCarouselView
        set(value) {
            mMultiCarouselView = value
        }
    val scrollManager: CarouselScrollManager
        get() = mScrollManager
    val scrollInterceptor: CarouselDragState
        get() = mScrollInterceptor
    val flingState: CarouselDragState
        get() = mScrollInterceptor
    val scrollSpring: CarouselScrollManager
        get() = mScrollManager

    /** Cards overlap by overlapOffset, so a snapped card's edge sits that far inside the list. */
    val snapOffset: Int
        get() = overlapOffset
    /**
     * Only a public flag here; nothing in this class reads it.
     */
    var isSnapping: Boolean = false

    /** The sign of the last fling: 1 down the list, -1 up, 0 none. */
    var scrollDirection: Int = 0
        /**
         * Only updateScrollDirection writes this, and it stores the value without checking its
         * sign.
         */
        private set

    fun updateScrollDirection(direction: Int) {
        scrollDirection = direction
    }

    /** A fling takes over from the drag: the drag's velocity samples are dropped. */
    fun onFlingStarted() {
        // Clearing the samples and timestamp makes computeFlingVelocity return 0 until new moves
        // are recorded, and the next calculateVelocity call only stores a timestamp.
        velocities.fill(0.0f)
        lastScrollTimeMillis = 0L
    }

    /**
     * Children hidden by setVisibility, kept so resetVisibility can restore exactly those views.
     */
    private val hiddenViews = ArrayList<View>()

    /** Hides the children that show nothing of themselves now, so a change animation skips them. */
    fun setVisibility(visibility: Int) {
        // Skipped when height is 0, since getVisibleRatio would divide by zero. Cards already at
        // the requested visibility are not recorded, so a second call without a reset adds
        // nothing.
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            if (height != 0 && getVisibleRatio(child) <= 0f && child.visibility != visibility) {
                child.visibility = visibility
                hiddenViews.add(child)
            }
        }
    }

    /** Shows again the children that [setVisibility] hid with [visibility]. */
    fun resetVisibility(visibility: Int) {
        for (child in hiddenViews) {
            // Only views still at the hidden value are made visible, so a view that someone else
            // changed in the meantime is left alone; the list is then emptied.
            if (child.visibility == visibility) child.visibility = View.VISIBLE
        }
        hiddenViews.clear()
    }

    /** While a finger drags, the cards ease down to the drag scale (targetScale's start value). */
    fun playScrollDragLayout() {
        // Cancelling first lets the new run start from the scale the cards show now, so a drag
        // during the idle ease doesn't jump.
        GCPLog.d(TAG, "playScrollDragLayout")
        isLayoutIdleAnimRunning = false
        with(idleAnimator) {
            cancel()
            duration = 500
            startScale = currentScale
            targetScale = 0.99f
            start()
        }
    }

    /**
     * Flags form a bit set, for example adding 1 and then 4 gives 5, and removing 1 leaves 4. Any
     * nonzero value blocks full layouts unless needsForceLayout is set.
     */
    fun addAnimatingFlag(flag: Int) {
        animatingFlags = animatingFlags or flag
        GCPLog.i(TAG, "addAnimatingFlag: flag: $flag.")
    }

    fun removeAnimatingFlag(flag: Int) {
        animatingFlags = animatingFlags and flag.inv()
        GCPLog.i(TAG, "removeAnimatingFlag: flag: $flag.")
    }

    /**
     * Returns at once while the view has no height, because the distance fraction would divide by
     * zero.
     */
    fun updateChildScales() {
        if (height == 0) {
            return
        }
        // d equals the list height, so the fraction below runs from 0 for a centred card to 1 at
        // one full height away.
        val middle = height / 2.0f
        val d = middle * 2.0f
        val templateScale = currentScale * ITEM_SCALE_RATIO_SIZE
        for (i in 0 until childCount) {
            getChildAt(i)?.let { child ->
                val childMiddle = ((getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f)
                val scrupleDelta = 0.0f
                // For example, height 1000 and a card centred at 200 give a distance of 300 and a
                // fraction of 0.3; the template end is currentScale times 0.85.
                val currentDistanceFromCenter = min(d, Math.abs(middle - childMiddle))
                val scaleDistBetweenCenterFromTemplate =
                    (currentDistanceFromCenter - scrupleDelta) / (d - scrupleDelta)
                val scaleFactor = ViewLogHelper.interpolate(
                    templateScale, currentScale, scaleDistBetweenCenterFromTemplate, currentScale
                )
                var animation = itemAnimations[child]
                if (animation == null) {
                    animation = CarouselItemScaleAnimation(child)
                    itemAnimations[child] = animation
                }
                // A fling uses a different spring factor than a drag or idle; the springs are
                // rebuilt only when this factor changes, not on every pass.
                val aimFactor = if (mScrollInterceptor.isFling()) {
                    0.25f
                } else {
                    0.01f
                }
                val currentFactor = animation.scaleFactor
                val scaleX = animation.scaleXSpring
                val scaleY = animation.scaleYSpring
                // Both axis springs are handled identically so X and Y scale stay in step.
                if (aimFactor != currentFactor) {
                    scaleY.value.c()
                    scaleX.value.c()

                    val forceX = COUISpringForce()
                    forceX.d(aimFactor)
                    scaleX.value.A = forceX
                    val forceY = COUISpringForce()
                    forceY.d(aimFactor)
                    scaleY.value.A = forceY

                    animation.scaleFactor = aimFactor
                }
                scaleY.value.p(scaleFactor)
                scaleX.value.p(scaleFactor)
            }
        }
    }

    /**
     * Scans from the first to the last visible position and returns the first card showing at
     * least 51% of the list height. Positions without a view are skipped.
     */
    fun findFullyVisiblePosition(): Int {
        val start = findFirstVisibleItemPosition()
        val end = findLastVisibleItemPosition()
        // If no child is visible both ends are NO_POSITION, the lookup finds no view, and the
        // method returns NO_POSITION.
        val rangeStart = min(start, end)
        val rangeEnd = max(start, end)
        for (position in rangeStart..rangeEnd) {
            val visibleRatio = findViewByPosition(position)?.let { getVisibleRatio(it) } ?: continue
            if (visibleRatio >= 0.51f) {
                return position
            }
            if (position == rangeEnd) {
                return RecyclerView.NO_POSITION
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * A single card, or none, never scrolls.
     */
    override fun canScrollVertically(): Boolean {
        return itemCount > 1
    }

    /**
     * The part of the list height that the view covers, for example height 1000, top -200 and
     * bottom 600 give 0.6. A view fully off screen gives zero or less, and a height of 0 gives no
     * usable number.
     */
    fun getVisibleRatio(view: View): Float {
        return ((min(height.toDouble(), view.bottom.toDouble()) -
            max(0.0, view.top.toDouble())) / height).toFloat()
    }

    /**
     * Returning false means focus and rectangle requests never scroll the list.
     */
    override fun requestChildRectangleOnScreen(
        parent: RecyclerView, child: View, rect: Rect,
        immediate: Boolean, focusedChildVisible: Boolean
    ): Boolean {
        GCPLog.d(TAG, "requestChildRectangleOnScreen return")
        return false
    }

    /**
     * Returns the distance treated as consumed; a drag reports all of dy even though the spring
     * moves the cards later.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (this.recycler == null) {
            this.recycler = recycler
        }
        var distance = dy
        // The stacking logic only works vertically, so a horizontal orientation consumes nothing.
        if (orientation == HORIZONTAL) {
            return 0
        }
        val infiniteScroller = scroller as? InfiniteCarouselScroller
        // While the infinite scroller bypasses scrolling, dy is reported as consumed and no card
        // moves.
        if (infiniteScroller?.isScrollBypassed == true) {
            return dy
        }
        if (isScrollDisabled || mScrollInterceptor.isFling()) {
            distance = fillVertical(dy)
        } else {
            // The spring receives the negated delta as a float; the cards themselves are not moved
            // in this call.
            mScrollManager.springAnimation.p((-dy).toFloat())
        }
        return distance
    }

    /**
     * 获取指定位置的item view.
     *
     * @param recycler 对象池
     * @param position view的位置
     * @return 对应位置的item view
     */
    fun getViewForPosition(recycler: RecyclerView.Recycler, position: Int): View? {
        // Out-of-range positions, including negatives from a wrapped index, give null, so callers
        // skip the card.
        return if (position >= 0 && position < itemCount) { // 超界了, item为null
            recycler.getViewForPosition(position)
        } else {
            GCPLog.e(
                TAG,
                "getViewForPosition exception position:$position,count=$itemCount"
            )
            null
        }
    }

    /**
     * Records a velocity sample, then moves the cards by dy. It adds at most one wrapped card at
     * the leading edge, clamps the move, then offsets, recycles and rescales the children. It
     * returns the distance actually moved, or 0 if no recycler has been seen yet.
     */
    fun fillVertical(dy: Int): Int {
        calculateVelocity(dy)
        recycler?.apply {
            // Child layout requests are blocked while views are added and moved, and the block is
            // lifted on both exits below.
            mMultiCarouselView.setInterceptRequestLayout(true)
            var distance = dy
            // 单次移动距离不超过可见高度
            val maxDy = if (height > overlapOffset) height - overlapOffset else height
            if (dy > 0) {
                // Moving down the list: the card after the last child is added below it, wrapping
                // from the last index to 0.
                val lastView = getChildAt(childCount - 1)
                if (lastView != null) {
                    val position = getPosition(lastView)
                    if (lastView.bottom < contentHeight - height) {
                        val scrapPosition = if (position == itemCount - 1) {
                            0
                        } else {
                            position + 1
                        }
                        val scrapView = getViewForPosition(this, scrapPosition)
                        if (null == scrapView) {
                            GCPLog.e(TAG, "fill scrap is null, dy = $dy")
                        } else {
                            addView(scrapView)
                            measureChildWithMargins(scrapView, 0, 0)
                            val width = getDecoratedMeasuredWidth(scrapView)
                            // Inside this block, height is the new card's measured height and no
                            // longer the list height.
                            val height = getDecoratedMeasuredHeight(scrapView)
                            // The new card's top sits overlapOffset above the last card's bottom,
                            // shifted by both paddings.
                            val top = lastView.bottom + paddingBottom + paddingTop - overlapOffset
                            layoutDecorated(
                                scrapView,
                                paddingLeft,
                                top,
                                paddingLeft + width,
                                top + height
                            )
                            val container = (scrapView as? ViewGroup)?.getChildAt(0)
                            GCPLog.d(
                                TAG, "fillVertical: dy=$dy top=$top,bottom=${top + height}," +
                                    "actualHeight=$contentHeight, \ncontainerView:" +
                                    "$scrapView\ncontainerChild:$container"
                            )
                        }
                    }
                } else {
                    // With no children there is nothing to extend or move.
                    distance = 0
                }
            } else {
                // Moving up the list: when the first card's top is below 0, the card before it is
                // added above, wrapping from 0 to the last index.
                val firstView = getChildAt(0)
                if (firstView != null) {
                    val position = getPosition(firstView)
                    if (firstView.top > 0) {
                        val scrapPosition = if (position == 0) {
                            itemCount - 1
                        } else {
                            position - 1
                        }
                        val scrapView = getViewForPosition(this, scrapPosition)
                        if (null == scrapView) {
                            GCPLog.e(TAG, "fill scrap is null, dy = $dy")
                        } else {
                            // Index 0 keeps child order matching screen order, so getChildAt(0)
                            // stays the top card.
                            addView(scrapView, 0)
                            measureChildWithMargins(scrapView, 0, 0)
                            val width = getDecoratedMeasuredWidth(scrapView)
                            val height = getDecoratedMeasuredHeight(scrapView)
                            // Mirrors the downward case: the new card's bottom sits overlapOffset
                            // below the first card's top.
                            val bottom =
                                firstView.top - paddingTop - paddingBottom + overlapOffset
                            layoutDecorated(
                                scrapView,
                                paddingLeft,
                                bottom - height,
                                paddingLeft + width,
                                bottom
                            )
                            val container = (scrapView as? ViewGroup)?.getChildAt(0)
                            GCPLog.d(
                                TAG, "fillVertical: dy=$dy top=${bottom - height},bottom=$bottom," +
                                    "actualHeight=$contentHeight, \ncontainerView:" +
                                    "$scrapView\ncontainerChild:$container"
                            )
                        }
                    }
                } else {
                    distance = 0
                }
            }
            val realDy = distance.coerceIn(-maxDy, maxDy)
            // 如果没有移动距离,直接返回处理
            if (realDy == 0) {
                mMultiCarouselView.setInterceptRequestLayout(false)
                return realDy
            }
            // 拖动,拦截regulate移动
            val movedDy: Int = if (!mScrollInterceptor.isFling() && !isScrollDisabled) {
                val regulateDy = scroller?.let { regulateScroller ->
                    val recyclerView = this@CarouselLayoutManager.recyclerView
                    if (regulateScroller.isScrollBlocked || regulateScroller.isRegulating) {
                        0
                    } else {
                        // 消除残余距离
                        val interval = if (recyclerView != null) {
                            // The scroll offset modulo the item interval is the amount past the
                            // last whole step, for example an offset of 1250 and an interval of
                            // 300 give 50.
                            recyclerView.computeVerticalScrollOffset() % regulateScroller.itemInterval
                        } else {
                            0
                        }
                        regulateScroller.regulateScroll(recyclerView, realDy, interval)
                    }
                } ?: realDy
                scroller?.let {
                    // Only the regulated distance is added, so scrolledDistance counts what the
                    // cards really moved.
                    it.scrolledDistance += regulateDy
                }
                regulateDy
            } else {
                realDy
            }
            // Children move against the scroll, so a positive dy lifts cards upward.
            offsetChildrenVertical(-movedDy)
            for (i in 0 until childCount) {
                val child = getChildAt(i) ?: continue
                // A card whose bottom is above overlapOffset, or whose top is past contentHeight
                // minus the list height and the overlap, is recycled.
                if (child.bottom < overlapOffset) {
                    val container = (child as? ViewGroup)?.getChildAt(0)
                    GCPLog.d(
                        TAG, "removeAndRecycleView: bottom=${child.bottom}," +
                            "top=${child.top},actualHeight=$contentHeight," +
                            " \ncontainerView:$child\ncontainerChild:$container"
                    )
                    removeAndRecycleView(child, this)
                } else if (child.top > contentHeight - height - overlapOffset) {
                    val container = (child as? ViewGroup)?.getChildAt(0)
                    GCPLog.d(
                        TAG, "removeAndRecycleView: bottom=${child.bottom}," +
                            "top=${child.top},actualHeight=$contentHeight," +
                            " \ncontainerView:$child\ncontainerChild:$container"
                    )
                    removeAndRecycleView(child, this)
                }
            }
            // While idleAnimator runs, its frames already rescale the children.
            if (!idleAnimator.isRunning) {
                updateChildScales()
            }
            mMultiCarouselView.setInterceptRequestLayout(false)
            return movedDy
        }
        return 0
    }

    override fun onAttachedToWindow(recyclerView: RecyclerView?) {
        super.onAttachedToWindow(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {
        super.onDetachedFromWindow(view, recycler)
        mScrollManager.springAnimation.c()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Has three outcomes: hand off to the parent, keep or re-lay the existing children, or rebuild
     * every card from the adapter's current position.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (LogUtils.isLoggableDebug()) {
            GCPLog.d(TAG, "onLayoutChildren")
        }
        if (this.recycler == null) {
            this.recycler = recycler
        }
        // 在数据有效的情况下都要执行布局方法
        if (itemCount <= 0 || state.isPreLayout) {
            super.onLayoutChildren(recycler, state)
            GCPLog.i(TAG, "onLayoutChildren finish: count 0 or pre layout")
            return
        }
        // The force flag lets one layout through the animation and scrolling gates below, and is
        // then cleared.
        if (needsForceLayout) {
            GCPLog.i(TAG, "onLayoutChildren, force layout children")
            needsForceLayout = false
        } else {
            // 动画时不做布局, 动画后跟新
            if (animatingFlags != 0) {
                GCPLog.w(TAG, "onLayoutChildren finish: Disable for anim, " +
                    "mDisableLayoutForAnimFlag: $animatingFlags")
                return
            }
            // 滑动中只重新测量和布局已有的子View
            if (hasLaidOut || mScrollManager.springAnimation.j ||
                mMultiCarouselView.touchTracker.getScrollManager().springAnimation.j
            ) {
                GCPLog.d(TAG, "measureAndLayoutChildViews childCount=${childCount}")
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    if (child != null) {
                        measureChildWithMargins(child, 0, 0)
                        child.layout(child.left, child.top, child.right, child.bottom)
                    }
                }
                GCPLog.w(TAG, "onLayoutChildren finish: isScrolling=${mMultiCarouselView.scrollState}")
                return
            }
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "CarouselLayoutManager.onLayoutChildren")
        // Without an adapter no card is loaded; the trace section is closed before returning.
        val adapter = mMultiCarouselView.carouselAdapter ?: run {
            // 如果没有adapter, 不加载view, 退出
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return
        }

        // A running scale animation would fight the fresh scales set below, so it is stopped
        // first.
        idleAnimator.cancel()
        isLayoutIdleAnimRunning = false

        detachAndScrapAttachedViews(recycler)

        val start: Int = adapter.currentPosition
        // Every item is placed exactly once; realIndex wraps the range. For example, 4 items with
        // currentPosition 2 give indexes 2, 3, 0, 1.
        val end: Int = if (itemCount > 1) {
            start + (itemCount - 1)
        } else {
            start
        }

        if (itemCount > 0) {
            contentHeight = 0
            for (loopIndex in start..end) {
                val realIndex = loopIndex % itemCount
                val itemView = getViewForPosition(recycler, realIndex) ?: continue

                itemView.alpha = 1.0f
                if (!isStackCreateRunning) {
                    itemView.scaleX = 1.0f
                    itemView.scaleY = 1.0f
                    itemView.translationY = 0.0f
                } else {
                    GCPLog.w(TAG, "prepareView disable to set scale and translationY " +
                        "when isStackCreateRunning!")
                }
                // A full layout resets the base scale to 1 for every card.
                currentScale = 1.00f
                isLayoutIdleAnimRunning = false

                // The adapter fills the view before it is added and measured, so the measured
                // height reflects its content.
                mMultiCarouselView.carouselAdapter?.updateItemViewContent(itemView, realIndex)
                addView(itemView)

                // 先布局, 动画在这之后
                measureChildWithMargins(itemView, 0, 0)
                val width = getDecoratedMeasuredWidth(itemView)
                val height = getDecoratedMeasuredHeight(itemView)

                // Each card reports its height to the scroller, so the last card measured sets the
                // final value.
                scroller?.setItemHeight(height)

                // The first card starts at the top; each later card moves up by overlapOffset.
                // With padding 0, heights of 300 and an overlap of 40, the tops are 0, 260, 520
                // and 780, giving contentHeight 1080.
                val top = contentHeight -
                    (if (loopIndex == start) 0 else overlapOffset) + paddingTop
                layoutDecorated(itemView, paddingLeft, top, paddingLeft + width, top + height)
                contentHeight = top + height + paddingBottom
                // getHeight() is the list height here, because the local height is the card's. The
                // scale is the same distance blend as updateChildScales, but it is set directly
                // with no springs.
                val middle = getHeight() / 2.0f
                val d = middle * 2.0f
                val templateScale = currentScale * ITEM_SCALE_RATIO_SIZE
                if (getHeight() != 0) {
                    val childMiddle = ((getDecoratedTop(itemView) + getDecoratedBottom(itemView))
                        / 2.0f)
                    val scrupleDelta = 0.0f
                    val currentDistanceFromCenter = min(d, Math.abs(middle - childMiddle))
                    val scaleDistBetweenCenterFromTemplate =
                        (currentDistanceFromCenter - scrupleDelta) / (d - scrupleDelta)
                    val scale = ViewLogHelper.interpolate(
                        templateScale, currentScale, scaleDistBetweenCenterFromTemplate, currentScale
                    )

                    if (!isStackCreateRunning) {
                        itemView.scaleX = scale
                        itemView.scaleY = scale
                    } else {
                        GCPLog.w(TAG, "adjustOneChildViewScale disable to set scale and translationY " +
                            "when isStackCreateRunning!")
                    }
                }
                if (LogUtilsConfig.DEBUG_STACK) {
                    val container = (itemView as? ViewGroup)?.getChildAt(0)
                    GCPLog.d(
                        TAG,
                        "onLayoutChildren: top=$top,bottom=${top + height}," +
                            "actualHeight=$contentHeight," +
                            " \ncontainerView:$itemView\ncontainerChild:$container"
                    )
                }
            }
        } else {
            GCPLog.e(TAG, "Carousel view size is zero")
        }
        // view初始化之后，通知用户layout被执行了
        mMultiCarouselView.carouselAdapter?.onLayoutChildrenFinish()
        if (LogUtils.isLoggableDebug()) {
            GCPLog.d(TAG, "onLayoutChildren finish")
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        // The list's own vector computation is used, so the smooth scroll follows this manager's
        // direction logic.
        val scroller: LinearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return this@CarouselLayoutManager.computeScrollVectorForPosition(targetPosition)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Milliseconds per pixel, for example at 400 dpi it is 0.5, so a 1000-pixel scroll
                // takes about 500 ms.
                return 200.0f / displayMetrics.densityDpi
            }
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    /**
     * 惯性滚动计算速度.
     */
    private var lastScrollTimeMillis = 0L
    /**
     * A ring of five pixels-per-millisecond samples; velocityIndex points to the next slot to
     * overwrite.
     */
    private val velocities = FloatArray(5)
    private var velocityIndex = 0
    /**
     * The first call after a reset only stores the time. Later calls store dy over the elapsed
     * milliseconds, for example 60 px after 16 ms gives 3.75.
     */
    private fun calculateVelocity(dy: Int) {
        val current = System.currentTimeMillis()
        if (lastScrollTimeMillis == 0L) {
            lastScrollTimeMillis = current
        } else {
            val interval = current - lastScrollTimeMillis
            // Moves in the same millisecond are dropped and keep the old timestamp, so the next
            // sample spans both.
            if (interval != 0L) {
                velocities[velocityIndex] = dy.toFloat() / interval
                velocityIndex = (velocityIndex + 1) % velocities.size
                lastScrollTimeMillis = current
            }
        }
    }

    /**
     * Returns the lowest-index nonzero sample times 1000, in pixels per second. Once the ring has
     * wrapped, that sample need not be the newest. Returns 0 when no sample exists, and clears the
     * samples and timestamp either way.
     */
    fun computeFlingVelocity(): Float {
        var velocity: Float = 0.0f
        velocities.filter { it != 0.0f }.apply {
            if (isNotEmpty()) {
                velocity = first() * 1000
            }
        }
        velocities.fill(0.0f)
        lastScrollTimeMillis = 0L
        return velocity
    }

    /**
     * Eases the cards back to full scale over 500 ms after scrolling stops. A second call while
     * the flag is set returns at once, and only a drag or a full layout clears the flag.
     */
    fun playScrollIdleLayout() {
        GCPLog.d(TAG, "playScrollIdleLayout: layoutIdleAnimRunning=$isLayoutIdleAnimRunning")
        if (isLayoutIdleAnimRunning) {
            return
        }
        isLayoutIdleAnimRunning = true
        with(idleAnimator) {
            cancel()
            duration = 500
            startScale = currentScale
            targetScale = 1.0f
            start()
        }
    }
}
