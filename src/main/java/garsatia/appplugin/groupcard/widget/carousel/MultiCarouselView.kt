/*
 * A RecyclerView-based carousel whose constructor wires together a CarouselLayoutManager, a snap
 * listener, a touch interceptor and a CarouselAnimator. Items flow in through setItems to
 * carouselAdapter, and an optional DotsIndicator can be updated in step. Every touch first passes
 * through dispatchTouchEvent, which feeds the layout manager's scroller and resets drag and
 * scroll-disable flags before normal dispatch. setMargin pushes one margin value into both the
 * layout manager's overlapOffset and the animator. Once frameCallback is posted, it counts
 * refreshFrameCount frames down and then runs onFinished.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.children
import androidx.recyclerview.widget.COUIRecyclerView
import com.android.common.util.InputEventTask
import com.oplus.groupcard.plugin.utils.GCPLog
import kotlin.math.roundToInt

open class MultiCarouselView : COUIRecyclerView {

    /**
     * The setter also installs the value as the RecyclerView adapter. While it is null, setItems
     * and safeNotifyDataSetChanged do nothing.
     */
    var carouselAdapter: CarouselAdapter? = null
        set(value) {
            field = value
            adapter = value
        }
    var mSwipeDownManager: CarouselScroller? = null
    /**
     * Created on first access, which happens inside the constructor before it is installed as
     * layoutManager.
     */
    val carouselLayoutManager: CarouselLayoutManager by lazy {
        CarouselLayoutManager(context)
    }
    /**
     * Run by FrameCountdownCallback when the frame countdown reaches zero.
     */
    private val onFinished = InputEventTask(this, 5)
    val frameCallback = FrameCountdownCallback(this)
    val touchTracker: CarouselSnapListener
    val carouselAnimator: CarouselAnimator

    var indicator: DotsIndicator? = null
        private set

    /**
     * Decremented once per frame by FrameCountdownCallback.
     */
    private var frameCount = 0

    private var margin = DEFAULT_VALUE

    private var scrollFactor = DEFAULT_VALUE.toFloat()

    /**
     * While true, every requestLayout call on this view is dropped, including the one made by
     * refreshLayout.
     */
    private var interceptRequestLayout = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The layout manager gets its back-reference and starting overlap before it is installed,
        // so its first layout already uses them.
        carouselLayoutManager.multiCarouselView = this
        carouselLayoutManager.overlapOffset = margin
        layoutManager = carouselLayoutManager
        setHasFixedSize(true)
        touchTracker = CarouselSnapListener(this, carouselLayoutManager)
        val touchInterceptor = CarouselTouchInterceptor()
        // 仅在尚未绑定到本列表时注册触摸拦截
        if (touchInterceptor.recyclerView != this) {
            touchInterceptor.recyclerView = this
            addOnItemTouchListener(touchInterceptor)
        }
        carouselAnimator = CarouselAnimator(this)
        carouselAnimator.margin = margin
        setItemAnimator(carouselAnimator)
        // Uses 80% of the system touch slop, so a drag is recognised sooner. For example, a scaled
        // slop of 8 gives 6.4, which rounds to 6.
        setCustomTouchSlop((ViewConfiguration.get(context).scaledTouchSlop * 0.8f).roundToInt())
        setOverScrollEnable(false)
    }

    /**
     * 设置item(界面数据)
     * @param data item数据
     * @param selectPosition item选中的position
     * @param needIndicator 是否同步更新指示器
     */
    fun setItems(data: List<*>, selectPosition: Int, needIndicator: Boolean = true) {
        // Only CarouselItem elements reach the adapter; other elements are filtered out.
        carouselAdapter?.initItems(data.filterIsInstance<CarouselItem>(), selectPosition)
        safeNotifyDataSetChanged()
        if (needIndicator) {
            indicator?.setPositionAndSize(selectPosition, selectPosition, data.size, true)
        }
    }

    fun safeNotifyDataSetChanged() {
        // The refresh is dropped, not deferred, while RecyclerView is computing a layout. The
        // caller must trigger it again later.
        if (isComputingLayout) {
            GCPLog.d(TAG, "safeNotifyDataSetChanged isComputingLayout")
            return
        }
        carouselAdapter?.notifyDataSetChanged()
    }

    /**
     * 分发触摸事件前更新拖拽与回弹状态
     * @param e 原生接口参数
     */
    final override fun dispatchTouchEvent(e: MotionEvent?): Boolean {
        val layoutManager = carouselLayoutManager

        // The scroller sees each event before any drag flag is changed, including a null event.
        layoutManager.scroller?.handleTouchEvent(e)

        var drag = layoutManager.scrollInterceptor

        // 管理拖拽状态
        e?.let { event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A DOWN that lands while the list is still settling keeps isDragging as it
                    // was, so the check below can request a snap.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        drag.isDragging = false
                    }
                }
                MotionEvent.ACTION_UP -> drag.isDragging = false
            }
        }

        var listener = touchTracker
        // 拖拽开始/滚动状态管理
        e?.let {
            val actionMasked = e.actionMasked
            val layoutManager = listener.layoutManager
            // Any DOWN or MOVE re-enables scrolling, so a disable lasts only until the next
            // gesture.
            if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_MOVE) {
                layoutManager.isScrollDisabled = false // 重置禁用状态
            }

            // 在ACTION_DOWN时检测是否处于拖拽状态
            if (actionMasked == MotionEvent.ACTION_DOWN && layoutManager.scrollInterceptor.isDragging) {
                // 标记需要回弹
                listener.pendingSnap = true
            }
        }
        return super.dispatchTouchEvent(e)
    }

    /**
     * 获取当前选中的itemView
     * @return 当前选中position对应的itemView
     */
    fun getCurrentItemView(): View? {
        return carouselAdapter
            ?.currentPosition
            ?.let { index ->
                carouselLayoutManager.findViewByPosition(index)
            }
    }

    /**
     * 获取所有子itemView
     * @return 当前子View的集合
     */
    fun getItemViews(): List<View> {
        return children.toList()
    }

    /**
     * 记录测量尺寸后按默认方式测量
     * @param widthMeasureSpec    widthMeasureSpec
     * @param heightMeasureSpec    heightMeasureSpec
     */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        GCPLog.d(TAG, "onMeasure: width=$widthSize, height=$heightSize")
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    final override fun requestLayout() {
        // This suppression applies to every caller, including RecyclerView itself.
        if (!interceptRequestLayout) {
            super.requestLayout()
        }
    }

    fun setCarouselAnimatorListener(listener: CarouselAnimatorListener) {
        carouselAnimator.animationListener = listener
    }

    fun setCarouselIndicator(indicator: DotsIndicator) {
        this.indicator = indicator
    }

    /** Frames over which the carousel is redrawn after a change. */
    var refreshFrameCount: Int
        get() = frameCount
        set(value) {
            frameCount = value
        }

    /** Lays the items out again from the adapter, even while an animation flag is set. */
    fun refreshLayout() {
        // The force flag is set even if the request below is intercepted. It then stays pending
        // until a later layout pass runs.
        carouselLayoutManager.needsForceLayout = true
        requestLayout()
    }

    fun setInterceptRequestLayout(intercept: Boolean) {
        interceptRequestLayout = intercept
    }

    fun setMargin(margin: Int) {
        // Returns early on an unchanged value, so the layout manager and animator are not touched
        // again.
        if (this.margin == margin) {
            GCPLog.d(TAG, "setMargin,margin is same as last time,return!")
            return
        }
        this.margin = margin
        carouselLayoutManager.overlapOffset = margin
        carouselAnimator.margin = margin
        GCPLog.d(TAG, "set margin to $margin")
    }

    fun setScrollState(isScroll: Boolean) {
        carouselAnimator.isScrolling = isScroll
        // The layout manager's hasLaidOut flag is driven by the same scroll flag as the animator.
        carouselLayoutManager.hasLaidOut = isScroll
    }


    fun setupSwipeDownManager(is4x4Stack: Boolean) {
        // A 4x4 stack gets a lower spring damping ratio (0.1 instead of 0.3), so its spring
        // oscillates more, and it also gets a different scroller.
        if (is4x4Stack) {
            carouselLayoutManager.scrollManager.config.scrollSpring.setDampingRatio(0.1f)
            mSwipeDownManager = InfiniteCarouselScroller(carouselLayoutManager)
        } else {
            carouselLayoutManager.scrollManager.config.scrollSpring.setDampingRatio(0.3f)
            mSwipeDownManager = DefaultSwipeDownManager(carouselLayoutManager)
        }
        // Installing the scroller here is what makes dispatchTouchEvent forward touches to it.
        carouselLayoutManager.scroller = mSwipeDownManager
    }

    companion object {
        const val DEFAULT_VALUE = 0
        private const val TAG = "MultiCarouselView"
    }

    class FrameCountdownCallback(private val multiCarouselView: MultiCarouselView) : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            multiCarouselView.run {
                // The count is pre-decremented. For example, with refreshFrameCount = 3, the first
                // two frames leave 2 and 1 and re-post, and the third frame reaches 0 and runs
                // onFinished. A count of 0 or less finishes on the first frame.
                if (--frameCount <= 0) {
                    onFinished.run()
                } else {
                    // Inside run, this refers to the view, so the view's own callback is re-posted
                    // for the next frame.
                    Choreographer.getInstance().postFrameCallback(this.frameCallback)
                }
            }
        }
    }
}
