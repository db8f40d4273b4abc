package garsatia.appplugin.groupcard.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.android.launcher3.stack.view.StackGroupView
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.groupcard.plugin.utils.GCPLog

import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.appplugin.groupcard.widget.carousel.AnimationType
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView
import garsatia.appplugin.groupcard.widget.carousel.CarouselLayoutManager
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator
import garsatia.appplugin.groupcard.widget.carousel.IndicatorAnimationListener
import garsatia.appplugin.groupcard.widget.carousel.MultiCarouselView

import visibility.VisibleItems

open class IndicatorCarouselView : MultiCarouselView {

    var sceneListener: StackGroupView? = null
    var blurBackground: CarouselBlurBackgroundView? = null
        private set
    private var isIndicatorPinned = false  // 是否固钉在中间
    var hasSpaceForIndicator = true  // 是否有下方空间显示指示器
    private var immediateDisplay = false
    private var isScrolling = false
    private var velocityTracker: VelocityTracker? = null
    private val uiHandler: Handler by lazy { IndicatorHandler(this, Looper.getMainLooper()) }
    private val scrollListener = IndicatorCarouselScrollListener(this)
    companion object {
        const val NO_FLAGS = 0
        private const val TAG = "IndicatorCarouselView"

        // 位 1 置位时播放背景进入动画，否则直接显示背景
        @JvmStatic
        fun fadeInBlurBackground(view: IndicatorCarouselView, flag: Int) {
            // Only bit 1 of flag is read, and other bits are ignored. Note the branches: a set bit
            // plays the IN animation, and a clear bit cancels it and fades the background to 1
            // directly.
            val immediateDisplay = (flag and 1) != 0
            // Drops any pending background-hide message (1001) so that a scheduled auto-hide
            // cannot fade the background out right after it is shown.
            view.uiHandler.removeMessages(1001)

            if (!immediateDisplay) {
                AnimAction(
                    target = AnimAction.Target.BACKGROUND,
                    action = AnimAction.Action.IN
                ).let {
                    view.blurBackground?.cancelAnimation(it)
                }
                view.blurBackground?.fadeBg(1f, true)
            } else {
                AnimAction(
                    target = AnimAction.Target.BACKGROUND,
                    action = AnimAction.Action.IN
                ).let {
                    view.blurBackground?.playAnimation(it)
                }
            }
        }

        @JvmStatic
        fun showIndicatorDefault(view: IndicatorCarouselView, flag: Int) {
            val immediateDisplay = (flag and 1) != 0
            // autoHide is false, so the 1000 ms delay passed here is never scheduled.
            view.showIndicatorWithAutoHide(
                immediateDisplay,
                autoHide = false,
                autoHideDelay = 1000L
            )
        }
    }

    class IndicatorCarouselScrollListener(private val carouselView: IndicatorCarouselView) : RecyclerView.OnScrollListener() {

        val visibleItems = VisibleItems()
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            GCPLog.d(TAG, "onScrollStateChanged newState=$newState")
            when (newState) {
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    carouselView.isScrolling = true
                    carouselView.setScrollState(true)
                    carouselView.sceneListener?.onScrollStateChanged(true)
                }

                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    carouselView.isScrolling = true
                    carouselView.setScrollState(true)
                    with(carouselView.carouselLayoutManager) {
                        playScrollDragLayout()
                    }
                    carouselView.sceneListener?.onScrollStateChanged(true)
                }

                RecyclerView.SCROLL_STATE_IDLE -> {
                    carouselView.isScrolling = false
                    carouselView.setScrollState(false)
                    with(carouselView.carouselLayoutManager) {
                        playScrollIdleLayout()
                    }
                    carouselView.sceneListener?.onScrollStateChanged(false)
                    carouselView.carouselAdapter?.let { adapter ->
                        adapter.getCurrentItem()?.let {
                            carouselView.sceneListener?.onSwitchEnd(it, AnimationType.NONE)
                        }
                    }

                    // Requests layout at most once if any child asked for it while scrolling. The
                    // loop stops at the first such child.
                    for (i in 0 until carouselView.childCount) {
                        val child = carouselView.getChildAt(i)
                        if (child != null) {
                            if (child.isLayoutRequested) {
                                GCPLog.d(
                                    "MultiCarouselView", "shouldRequestLayout child=" + child
                                )
                                carouselView.requestLayout()
                                break
                            }

                        }
                    }

                    // Runs the pending carousel animation now, or defers it by 3000 ms through
                    // message 10001, depending on immediateDisplay.
                    carouselView.delayExecuteAnimation()

                    carouselView.indicator?.setTransitioning(false)
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Layout passes report a (0,0) scroll, which is skipped so the page callbacks and
            // indicator progress do not run without movement.
            if (dx == 0 && dy == 0) return

            val carouselLayoutManager = (recyclerView.layoutManager as CarouselLayoutManager)
            val mostVisibleItemPosition = carouselLayoutManager.findFullyVisiblePosition()
            val carouselAdapter = carouselView.carouselAdapter ?: return
            // A negative position means no item is fully visible, so the current page is kept.
            // Callbacks fire only when the current page actually changes.
            if (mostVisibleItemPosition >= 0 && mostVisibleItemPosition != carouselAdapter.getCurrentPosition()) {
                GCPLog.d(TAG, "onScrolled mostVisibleItemPosition $mostVisibleItemPosition")
                carouselAdapter.updateCurrentPosition(mostVisibleItemPosition)
                carouselAdapter.getCurrentItem()?.let { item ->
                    carouselView.sceneListener?.onSceneSwitching(item)
                    carouselView.sceneListener?.onPageChanged(
                        item,
                        mostVisibleItemPosition,
                        carouselLayoutManager.findViewByPosition(mostVisibleItemPosition)
                    )
                } ?: GCPLog.e(TAG, "onScrolled: item is null")

                carouselView.indicator
            }


            // The visible ratios of the first and last visible items drive the indicator's
            // progress between dots. A view that cannot be found counts as ratio 0.
            visibleItems.firstPosition = carouselLayoutManager.findFirstVisibleItemPosition()
            visibleItems.firstRatio =
                carouselLayoutManager.findViewByPosition(visibleItems.firstPosition)?.let {
                    carouselLayoutManager.getVisibleRatio(
                        it
                    )
                } ?: 0.0f
            visibleItems.lastPosition = carouselLayoutManager.findLastVisibleItemPosition()
            visibleItems.lastRatio =
                carouselLayoutManager.findViewByPosition(visibleItems.lastPosition)?.let {
                    carouselLayoutManager.getVisibleRatio(
                        it
                    )
                } ?: 0.0f

            carouselView.indicator?.let {
                it.updateProgress(
                    visibleItems.firstRatio,
                    visibleItems.lastRatio,
                    visibleItems.firstPosition,
                    visibleItems.lastPosition
                )
            }
        }
    }

    class DefaultIndicatorAnimationListener : IndicatorAnimationListener {}

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        GCPLog.d(TAG, "initView")
        // 初始化动画监听器
        this.setCarouselAnimatorListener(CarouselAnimatorBridge(this))
    }

    private fun setIndicatorVisibility(isVisible: Boolean) {
        val currentIndicator = indicator ?: return

        GCPLog.i(
            TAG,
            "setIndicatorVisibility isMultiScene=${false}, hasSpaceForIndicator=$hasSpaceForIndicator, isVisible=$isVisible, isPopup=${false}",
            false,
            null,
            false,
            2
        )

        // Every path through this method hides the indicator, whatever isVisible says.
        if (currentIndicator.visibility != GONE) {
            currentIndicator.visibility = GONE
        }
        currentIndicator.hide()
    }

    fun showBlurBackground(flag: Int) = fadeInBlurBackground(this, flag)

    fun showIndicatorDefault(flag: Int) = showIndicatorDefault(this, flag)

    fun delayExecuteAnimation() {
        GCPLog.d(TAG, "delayExecuteAnimation: immediateDisplay=$immediateDisplay")
        // Each call removes any earlier 10001 message first, so repeated idle states keep only one
        // pending run, 3000 ms after the last call.
        if (immediateDisplay) {
            carouselAnimator.executeAnimation()
        } else {
            uiHandler.removeMessages(10001)
            uiHandler.sendEmptyMessageDelayed(10001, 3000L)
        }
    }

    fun onPullDown(passedX: Float, passedY: Float) {
        val newScale = 0.95f
        // handle scene animation
        sceneListener?.doPullDownAnimation(newScale, passedY)
    }

    /**
     * 统一调度：在 autoEnterAnimDuration 后同时隐藏背景与指示器
     */
    fun scheduleAutoHide(autoEnterAnimDuration: Long) {
        // Messages 1001 (background) and 1002 (indicator) are both reset and re-posted with the
        // same delay, so both hide together. For example, a delay of 500 hides both 500 ms from
        // now.
        uiHandler.removeMessages(1001)
        uiHandler.removeMessages(1002)
        uiHandler.sendEmptyMessageDelayed(1001, autoEnterAnimDuration)
        uiHandler.sendEmptyMessageDelayed(1002, autoEnterAnimDuration)
    }

    /**
     * 独立调度指示器隐藏
     */
    fun scheduleIndicatorHide(autoHideDelay: Long) {
        // Only the indicator timer is restarted. A pending background hide is left untouched.
        uiHandler.removeMessages(1002)
        uiHandler.sendEmptyMessageDelayed(1002, autoHideDelay)
    }

    fun fadeOutBlurBackground(immediateHide: Boolean) {
        uiHandler.removeMessages(1001)
        // When immediateHide is false, the running OUT animation is cancelled and the background
        // fades to 0 directly. When it is true, the OUT animation is played.
        if (!immediateHide) {
            AnimAction(
                target = AnimAction.Target.BACKGROUND,
                action = AnimAction.Action.OUT
            ).let {
                blurBackground?.cancelAnimation(it)
            }
            blurBackground?.fadeBg(0f, true)
        } else {
            AnimAction(
                target = AnimAction.Target.BACKGROUND,
                action = AnimAction.Action.OUT
            ).let {
                blurBackground?.playAnimation(it)
            }
        }
    }

    /**
     * 隐藏指示器
     * @param forceHide 是否强制隐藏（忽略滚动状态）
     */
    fun hideIndicator(
        immediateHide: Boolean,
        forceHide: Boolean
    ) {
        // 移除指示器隐藏消息
        uiHandler.removeMessages(1002)

        // This hides the view even when the scroll check below returns early. Only the hide()
        // animation is skipped while scrolling.
        if (!immediateHide) {
            indicator?.visibility = View.GONE
        }

        // 如果不是强制隐藏，且正在滚动，则不隐藏
        if (!forceHide && isScrolling) {
            if (LogUtilsConfig.DEBUG_STACK) {
                GCPLog.i(TAG, "hideIndicator: forceHide=$forceHide, isScrolling=$isScrolling")
            }
            return
        }

        // 执行隐藏动画
        indicator?.hide()
    }

    fun showIndicatorAndBackground() {
        // Cancels both pending auto-hides so the freshly shown background and indicator stay
        // visible.
        uiHandler.removeMessages(1001)
        uiHandler.removeMessages(1002)
        AnimAction(
            target = AnimAction.Target.BACKGROUND,
            action = AnimAction.Action.IN
        ).let {
            blurBackground?.playAnimation(it)
        }
        indicator?.visibility = View.VISIBLE
        indicator?.show(true)
    }

    fun showIndicatorWithAutoHide(
        immediateDisplay: Boolean,
        autoHide: Boolean,
        autoHideDelay: Long
    ) {
        // Any pending indicator hide is cancelled first. If autoHide is true, a new one is posted
        // with autoHideDelay.
        uiHandler.removeMessages(1002)

        indicator?.visibility = View.VISIBLE
        indicator?.show(immediateDisplay)

        if (autoHide) {
            scheduleIndicatorHide(autoHideDelay)
        }
    }

    fun updateItemScale(scale: Float) {
        sceneListener?.updateItemFinalScale(scale)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // 仅在尚未注册时挂载吸附与弹簧监听
        touchTracker.let {
            val carouselView = it.carouselView
            // A null onFlingListener marks the snap and spring listeners as not yet attached.
            // Repeated attach calls therefore do not add the scroll listener twice.
            if (carouselView.onFlingListener == null) {
                carouselView.addOnScrollListener(it.scrollListener)
                carouselView.onFlingListener = it
                it.springController.enable(it)

                // Snaps once on attach so that a partly scrolled carousel settles on a whole page.
                it.snapToTargetExistingView()
            }
        }
        mSwipeDownManager?.setCallback(this)
        addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Undoes every registration made in onAttachedToWindow. Without this, the listeners would
        // keep running after the view leaves the window.
        removeOnScrollListener(scrollListener)
        // 停止弹簧动画并解除吸附相关监听
        touchTracker.springController.cancel()
        touchTracker.carouselView.removeOnScrollListener(touchTracker.scrollListener)
        touchTracker.springController.disable(touchTracker)
        // Clearing this makes the null check in onAttachedToWindow pass again on the next attach.
        touchTracker.carouselView.onFlingListener = null
        carouselAnimator.removeRunningAnimation()
        mSwipeDownManager?.removeCallback(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // Returns false, so the event is not consumed, when the event is null or when more than
        // two pointers are down. UP, POINTER_UP and CANCEL are still let through so that the
        // tracker below is recycled and the gesture can end.
        if (e == null || (e.pointerCount > 2 && e.actionMasked != MotionEvent.ACTION_UP && e.actionMasked != MotionEvent.ACTION_POINTER_UP && e.actionMasked != MotionEvent.ACTION_CANCEL)) return false

        val actionMasked = e.actionMasked

        // 初始化 VelocityTracker
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }

        // 添加触摸事件到 VelocityTracker
        velocityTracker?.addMovement(e)

        when (actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Units of 1000 give the velocity in pixels per second.
                velocityTracker?.computeCurrentVelocity(1000)

                velocityTracker?.yVelocity
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 回收 VelocityTracker
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }

        if (e.action == MotionEvent.ACTION_MOVE) {
            mSwipeDownManager
        }

        return super.onTouchEvent(e)
    }

    fun setVisible(visible: Boolean) {}

    fun setBackgroundView(background: CarouselBlurBackgroundView?) {
        blurBackground = background
    }

    fun setIndicator(newIndicator: DotsIndicator?) {
        // A null indicator leaves the current one in place.
        newIndicator?.let {
            setCarouselIndicator(it)
            it.setIndicatorAnimatorListener(DefaultIndicatorAnimationListener())
        }
    }
}
