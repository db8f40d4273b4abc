package com.android.launcher3.stack.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.android.launcher3.LauncherState;
import com.android.launcher3.compat.AccessibilityManagerCompat;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.util.LauncherBindableItemsContainer;
import com.android.launcher3.util.ViewSpringAnimationHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.quickstep.utils.TracePrintUtil;
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView;

/**
 * Edit view of a stack, laying out its container views in stack or flat state.
 */
open class StackEditView : ViewGroup {
    companion object {
        /** TAG */
        private const val TAG = "STACK-StackEditView"

        /**
         * Damps a raw scroll distance so the result approaches maxDistance but never reaches it,
         * keeping the sign of scrollDis. For example, with curveRatio 1, maxDistance 100 and
         * scrollDis 100, the result is 100 * (1 - 1/2) = 50; with scrollDis 300 it is 75. A
         * scrollDis of 0 gives 0. A maxDistance of 0 divides by zero.
         */
        fun calculateDampingCurveResult(curveRatio: Float, maxDistance: Float, scrollDis: Float) = Math.signum(scrollDis) *maxDistance * (1 - (1 / (1 + ((Math.abs(scrollDis) * curveRatio) / maxDistance))))

        /**
         * The close alpha animation starts at once for widget or Breeno items and 200 ms later for
         * all others.
         */
        @JvmStatic fun getCloseAlphaAnimateDelay(isWidgetOrBreeno : Boolean) : Long =
            if(isWidgetOrBreeno) 0L
            else 200L
    }

    private var mCenterX = 0f
    /** Click item view */
    var mClickedItemView: StackEditContainerView? = null
    private var mDragDstView: CarouselBlurBackgroundView? = null
    private var mDragDstViewAnim: StackEditAnimationSet? = null
    var mDragState: DragState? = null
    var mDraggingExitAnimationSet: StackEditAnimationSet? = null
    private var mIsDeviceInLandscape = false
    var mIsOnTouchEvent = false
    // layer height
    internal var mLayerHeight = 0
    var mStack: Stack? = null
    // original view height
    private var mViewHeight = 0
    // original view width
    private var mViewWidth = 0
    var mValidSize: IntArray = IntArray(2)
    var mBackgroundRect: RectF = RectF()
    private val mProxy: Proxy
    open val mTouchEventHelper: TouchEventHelper = TouchEventHelper()
    val mSpringScroller: COUISpringOverScroller = COUISpringOverScroller(context)
    val mSpringAutoScroller: SpringAutoScroller = SpringAutoScroller()
    var mAnimationHelper: StackEditAnimationHelper = StackEditAnimationHelper(this)
    var mLayoutState: LayoutState = LayoutState.STACK
    var mEditState: EditState = EditState.NORMAL
    private var mStackType: StackType = StackType.TYPE_NONE
    var mStackEditLayout: StackEditLayout = StackEditLayoutNoneImpl()
    // last screen size
    private var mPreviousScreenSize: IntArray = intArrayOf()

    constructor(context: Context): this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mProxy = Proxy()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        mProxy = Proxy()
    }

    open fun initLongClickHelper(event: MotionEvent, downMotionX: Float, downMotionY: Float): StackEditLongClickHelper? {
        return null
    }

    open fun onLauncherStateChanged(state: LauncherState?) {
    }

    fun getProxyCount() = mProxy.getChildCount()

    fun getScaleInFlatState() = mStackEditLayout.mScaleInFlatState

    fun getStackType(): StackType = mStackType

    enum class EditState {
        NORMAL,
        SCROLLING_X,
        SCROLLING_X_PHASE1,
        SCROLLING_Y,
        DRAGGING,
        INTERCEPT_FROM_FLING;

        fun isScrolling() : Boolean {
            return this == SCROLLING_X || this == SCROLLING_Y
        }

        fun isDragging() : Boolean {
            return this == DRAGGING
        }

        fun isNormal() : Boolean {
            return this == NORMAL
        }
    }

    /*public*/ override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            var changed = false

            val child = getChildAt(0)
            // A width change alone does not set changed, so it only takes effect when the height
            // also changes or mViewHeight has been reset to 0.
            if (mViewWidth != child.measuredWidth) {
                mViewWidth = child.measuredWidth
            }
            if (mViewHeight != child.measuredHeight) {
                changed = true
                mViewHeight = child.measuredHeight
            }
            // Both dimensions must be exact, because the layout below is sized from heightSize and
            // the measured size is set straight from the spec sizes.
            if (widthMode == View.MeasureSpec.AT_MOST) {
                throw IllegalArgumentException(
                    "StackEditView is not allowed to set LayoutParams.WRAP_CONTENT.")
            }
            if (heightMode == View.MeasureSpec.AT_MOST) {
                throw IllegalArgumentException(
                    "StackEditView is not allowed to set LayoutParams.WRAP_CONTENT.")
            }
            // The layout is rebuilt only when the first child's height changes, so reset
            // mViewHeight to 0 to force a rebuild on the next measure. A zero-height child never
            // builds a layout and keeps the previous one.
            if (changed && mViewHeight != 0) {
                mStackEditLayout = when (mStackType) {
                    StackType.TYPE_2X1 -> StackEditLayout2X1Impl(mValidSize, heightSize, mViewHeight, mViewWidth)
                    StackType.TYPE_2X2 -> StackEditLayout2X2Impl(mValidSize, heightSize, mViewHeight, mViewWidth)
                    StackType.TYPE_4X2 -> StackEditLayout4X2Impl(mValidSize, heightSize, mViewHeight, mViewWidth)
                    StackType.TYPE_4X4 -> StackEditLayout4X4Impl(mValidSize, heightSize, mViewHeight, mViewWidth)
                    else -> StackEditLayoutNoneImpl()
                }
                // init() must run before mItemHeightInFlatState is read and before the proxy
                // recomputes offsets from the new layout.
                mStackEditLayout.init()
                mLayerHeight = mStackEditLayout.mItemHeightInFlatState
                mProxy.onUpdateOffsets()

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onMeasure : init stackEditLayout, properties: "
                            + mStackEditLayout.dumpProperties() + ", mStackEditLayout: " + mStackEditLayout)
                }
            }
        }
        // With no children, no layout is built and the view still takes the full spec size.
        setMeasuredDimension(widthSize, heightSize)
    }

    fun onRemoveWithAnim(itemInfo: ItemInfo?) {
        if (itemInfo == null) return
        val item = mProxy.getItemByItemInfo(itemInfo) ?: return
        val view = item.view ?: return
        mTouchEventHelper.setupViewOnScrollingStart(view)
        view.onScrollingXFinishedToDelete()
    }

    fun onRotationChanged(isDeviceInLandscape: Boolean) {
        if (mIsDeviceInLandscape != isDeviceInLandscape) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onRotationChanged, $mIsDeviceInLandscape -> $isDeviceInLandscape")
            }
            mIsDeviceInLandscape = isDeviceInLandscape
            // forces the layout to be rebuilt on the next measure
            mViewHeight = 0
        }
    }

    fun onScreenSizeChanged(currentScreenSize: IntArray) {
        // getOrNull keeps this safe for the initial empty array, so the first non-empty size
        // always counts as a change.
        if (mPreviousScreenSize.getOrNull(0) != currentScreenSize.getOrNull(0)
            || mPreviousScreenSize.getOrNull(1) != currentScreenSize.getOrNull(1)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onScreenSizeChanged, " + mPreviousScreenSize.contentToString()
                        + " -> " + currentScreenSize.contentToString())
            }
            // The array is stored by reference, so later changes the caller makes to it are seen
            // here.
            mPreviousScreenSize = currentScreenSize
            // forces the layout to be rebuilt on the next measure
            mViewHeight = 0
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val width = child.measuredWidth
            val height = child.measuredHeight
            // Every child, including the drag target view, is centered in this view, and position
            // changes come from translation only.
            val childLeft = (this.width - width) / 2
            val childTop = (this.height - height) / 2
            child.layout(childLeft, childTop, childLeft + width, childTop + height)
        }
        // While views are being deleted, offsets and the center are left alone so that the
        // deletion animation is not disturbed.
        if (mProxy.isDeletingViews()) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "onLayout, isDeletingView = true, return.")
            }
            return
        }
        mProxy.onUpdateTotalOffset()
        updateCenterX()
    }

    fun onLayoutChildren(
        springType: ViewSpringAnimationHelper.SpringType,
        alphaSpringType: ViewSpringAnimationHelper.SpringType,
        withAnim: Boolean) {
        mAnimationHelper.setViewSpringAnimTraceType(TracePrintUtil.Type.STACK_LAYOUT_CHILDREN)
        when (mLayoutState) {
            LayoutState.STACK -> mProxy.onLayoutChildrenInStackState(springType, alphaSpringType, withAnim = withAnim)
            LayoutState.FLAT -> mProxy.onLayoutChildrenInFlatState(springType, alphaSpringType)
        }
        invalidate()
    }

    open fun onDragStart(view : View?) {
    }

    open fun onDragOver(x : Float, y : Float) {
    }

    open fun onDragExit(isExitStack: Boolean) {
    }

    /* Extra logic for DragDstView. */
    fun playDragDstViewAnim(isShow: Boolean) {
        if (isShow) { // enter
            val dragState = mDragState ?: return
            // The drag target is placed on the layer of the dragged view, using the flat-state
            // scale and translation, so it sits where that view sits.
            val layer = mProxy.getLayer(mProxy.indexOfProxyChild(dragState.view))
            val dragDstView = CarouselBlurBackgroundView(context)
            dragDstView.layoutParams = LayoutParams(mViewWidth, mViewHeight)
            val bgView = mStack?.groupView?.bgView
            bgView?.let {
                dragDstView.setOuterRadius(it.outerRadius, it.weight)
            }
            dragDstView.setBackgroundColor(Color.WHITE)
            dragDstView.alpha = 0f
            val scaleInFlatState = mStackEditLayout.mScaleInFlatState
            dragDstView.scaleX = scaleInFlatState
            dragDstView.scaleY = scaleInFlatState
            dragDstView.translationY = getTranslationYInFlatStateForLayer(layer, mProxy.getProgress())
            addView(dragDstView)
            // Any earlier enter or exit animation is cancelled first. Otherwise its end listener
            // could remove the view or clear the fields this call sets.
            mDragDstViewAnim?.cancel()
            val dragDstViewAnim = StackEditAnimationSet()
            // The target only fades in to alpha 0.1, so it appears as a faint placeholder.
            dragDstViewAnim.play(
                StackEditAnimationHelper.getSpringAlpha(
                    dragDstView, dragDstView.alpha, 0.1f,
                    StackEditAnimationHelper.StackSpringType.DRAG_DST_ALPHA))
            dragDstViewAnim.start()
            mDragDstViewAnim = dragDstViewAnim
            mDragDstView = dragDstView
        } else{ // exit
            // Exit does nothing if there is no target. The view and fields are cleared only when
            // the fade-out ends, so a new enter that cancels this set keeps the old view added.
            val dragDstView = mDragDstView ?: return
            mDragDstViewAnim?.cancel()
            val dragDstViewAnim = StackEditAnimationSet()
            dragDstViewAnim.addListener(object : StackEditAnimationSet.Listener {
                override fun onAnimationEnd(set: StackEditAnimationSet) {
                    // auto remove
                    removeView(dragDstView)
                    mDragDstView = null
                    mDragDstViewAnim = null
                }
            })
            dragDstViewAnim.play(StackEditAnimationHelper.getSpringAlpha(
                dragDstView, dragDstView.alpha, 0f, StackEditAnimationHelper.StackSpringType.DRAG_DST_ALPHA))
            dragDstViewAnim.start()
            mDragDstViewAnim = dragDstViewAnim
        }
    }

    fun View.isInViewRect(x: Float, y: Float): Boolean {
        // the view is scaled around its center, so each side moves in by half of the lost size
        val deltaX = (width.toFloat() - (width * scaleX)) * 0.5f
        val deltaY = (height.toFloat() - (height * scaleY)) * 0.5f
        return (x >= (left + deltaX + translationX)
                && x <= (right - deltaX + translationX)
                && y >= (top + deltaY + translationY)
                && y <= (bottom - deltaY + translationY))
    }

    /**
     * Checks the point against the drag rect, which spans from the layer before the first child
     * to the layer after the last child in flat state.
     */
    fun isOutOfDragRect(x: Float, y: Float): StackEditLayout.Companion.OutOfRectType {
        // Layers -1 and childCount are one step past each end, so the rect reaches one layer
        // beyond the first and last child.
        val top = mStackEditLayout.getTranslationYInFlatState(mProxy.getLayer(-1), mProxy.getProgress())
        val bottom = mStackEditLayout.getTranslationYInFlatState(mProxy.getLayer(mProxy.getChildCount()), mProxy.getProgress())
        return mStackEditLayout.isOutOfDragRect(x, y, top, bottom, mCenterX)
    }

    fun isAutoScrollerRunning(): Boolean = mSpringAutoScroller.isRunning()

    fun isDeletingViews() = mProxy.isDeletingViews()

    fun isOverScroll() = mProxy.isOverScroll()

    fun LayoutState.getTranslationYInNormalState(layer: Int, progress: Float): Float = when (this) {
        LayoutState.STACK -> mStackEditLayout.getTranslationYInNormalState(layer, progress)
        LayoutState.FLAT -> getTranslationYInFlatStateForLayer(layer, progress)
    }

    fun iterateOverContainer(op: LauncherBindableItemsContainer.ItemOperator): View? {
        // Containers that have no item view are skipped. The first match is returned, so order
        // decides which view wins when several match.
        for (view in getAllContainerViews()) {
            val itemView = StackUtils.Views.getItemView(view) ?: continue
            if (op.evaluate(itemView.tag as? ItemInfo, view)) {
                return view
            }
        }
        return null
    }

    fun iterateOverItems(op: LauncherBindableItemsContainer.ItemOperator): View? {
        for (view in getAllContainerViews()) {
            val itemView = StackUtils.Views.getItemView(view) ?: continue
            // Unlike iterateOverContainer, this passes and returns the inner item view rather than
            // its container.
            if (op.evaluate(itemView.tag as? ItemInfo, itemView)) {
                return itemView
            }
        }
        return null
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mAnimationHelper.onDestroy()
        mSpringAutoScroller.stop()
    }

    open fun onCenterLayerChanged(mIndex: Int) {
    }

    fun onClickCenterItem(x: Float, y: Float) {
        // Sends a synthetic down, move and up at the same point with a shared down time, so the
        // center item's own touch handling treats it as a tap.
        val child = mProxy.getProxyChildAt(mProxy.getCenterLayerViewIndex()) ?: return
        val itemView = child.itemView ?: return
        val downTime = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0)
        itemView.dispatchTouchEvent(event)
        event.recycle()
        val moveEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0)
        itemView.dispatchTouchEvent(moveEvent)
        moveEvent.recycle()
        val upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0)
        itemView.dispatchTouchEvent(upEvent)
        upEvent.recycle()
    }

    fun onClose() {
        mDragState = null
        mClickedItemView = null
        mSpringAutoScroller.stop()
        mTouchEventHelper.resetTouchState()
    }

    public override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return mTouchEventHelper.onInterceptTouchEvent(event)
    }

    public override fun onTouchEvent(event: MotionEvent): Boolean {
        return mTouchEventHelper.onTouchEvent(event)
    }

    fun scrollToPosition(position: Int) {
        // Before the first layout or measure, the layer height or view height is 0 and there is no
        // offset to compute, so the call is dropped.
        if (mLayerHeight == 0 || height == 0) return
        // Moves the center layer by the difference between the wanted position and the current
        // center index. For example, with center layer 5, current index 2 and position 4, the
        // target is 7.
        mProxy.onUpdateTotalOffset(false, true) { centerLayer ->
            centerLayer + position - mProxy.getCenterLayerViewIndex()
        }
    }

    fun setBackgroundRect(rectF: RectF) {
        mBackgroundRect = rectF
    }

    fun setFocusedOnCenterView() {
        // 获取centerView的containerView
        getCurrentItemView()?.reqAccessibilityFocus()
    }

    fun setFocusedOnCenterViewAccessibility() {
        // Focus moves only when touch exploration is on, so sighted users keep their current
        // focus.
        if (AccessibilityManagerCompat.isTouchExplorationEnabled(context)) {
            setFocusedOnCenterView()
        }
    }

    enum class LayoutState {
        STACK,
        FLAT
    }

    enum class StackType {
        TYPE_NONE,
        TYPE_2X1,
        TYPE_2X2,
        TYPE_4X2,
        TYPE_4X4
    }

}
