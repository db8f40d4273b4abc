package com.android.launcher3.stack.view.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.Utilities
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.StackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.edit.StackEditContainerView.ViewType
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator

@Suppress("SameParameterValue")
@SuppressLint("ViewConstructor")
open class StackEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "STACK-StackEditView"

        /**
         * Widget or Breeno items start their close fade with no delay. All others wait 200 ms.
         */
        @JvmStatic
        fun getCloseAlphaAnimateDelay(isWidgetOrBreeno: Boolean) =
            if (isWidgetOrBreeno) CLOSE_ALPHA_ANIMATE_DELAY_WIDGET_BREENO else CLOSE_ALPHA_ANIMATE_DELAY

        /**
         * Damped distance: the result grows with |x| but only approaches maxDistance and never
         * reaches it, and it keeps the sign of x. With curveRatio 1 and maxDistance 100, x = 100
         * gives 50 and x = -300 gives -75; x = 0 gives 0. maxDistance must not be zero.
         */
        fun calculateDampingCurveResult(curveRatio: Float, maxDistance: Float, x: Float): Float {
            val signum = sign(x)
            return (1f - 1f / (1f + abs(x) * curveRatio / maxDistance)) * maxDistance * signum
        }

        private const val FAKE_VIEWS_DELAY = 100L

        private const val MAX_LAYER_OFFSET = 1

        // Speeds for auto scrolling stack items.
        private const val AUTO_SCROLL_MIN_SPEED = 5f
        /**
         * This works out to 50, ten times the minimum auto-scroll speed.
         */
        private const val AUTO_SCROLL_OVER_SCROLL_SPEED = AUTO_SCROLL_MIN_SPEED * 10

        // velocity unit
        private const val VELOCITY_UNIT = 1000

        private const val AUTO_SCROLL_MAX_SPEED = 30f

        // When scrolling to the left, the damping curve ratio
        private const val SCROLL_TO_LEFT_CURVE_RATIO = 1f

        // When overscrolling, the damping curve ratio
        private const val OVERSCROLL_CURVE_RATIO = 1.0f

        private const val DRAG_START_SPRING_MINIMUM_VISIBLE_CHANGE = 0.01f

        // Squeeze factors for the stack and flat layouts.
        private const val SQUEEZE_STACK_LEFT_FACTOR = 0.2f
        private const val SQUEEZE_STACK_RIGHT_FACTOR = 0.1f
        private const val SQUEEZE_FLAT_LEFT_FACTOR = 0.2f
        private const val SQUEEZE_FLAT_RIGHT_FACTOR = 0.1f

        private const val DRAG_DST_VIEW_ALPHA = 0.1f

        private const val CLOSE_ALPHA_ANIMATE_DELAY = 200L

        private const val CLOSE_ALPHA_ANIMATE_DELAY_WIDGET_BREENO = 0L

        // Maximum overscroll, measured in items.
        private const val MAX_OVERSCROLL_ITEMS_COUNT = 1.5f
        private const val TO_FLAT_SCALE = 0.9f
    }

    enum class LayoutState {
        STACK,
        FLAT,
    }

    enum class StackType {
        TYPE_NONE,
        TYPE_2X1,
        TYPE_2X2,
        TYPE_4X2,
        TYPE_4X4,
    }

    /**
     * Edit mode state.
     */
    internal enum class EditState {
        NORMAL,
        SCROLLING_X,
        SCROLLING_X_PHASE1,
        SCROLLING_Y,
        DRAGGING,
        INTERCEPT_FROM_FLING;

        fun isDragging() = this == DRAGGING

        fun isNormal() = this == NORMAL

        /**
         * SCROLLING_X_PHASE1 does not count as scrolling here.
         */
        fun isScrolling() = this == SCROLLING_X || this == SCROLLING_Y
    }

    private lateinit var mValidSize: IntArray
    private var mViewWidth = 0
    private var mViewHeight = 0
    private var mCenterX = 0f
    private var mStackValidPosition = Stack.StackValidPosition.CENTER
    private lateinit var mLayoutState: LayoutState
    private var mStack: Stack? = null
    private lateinit var mPreviousScreenSize: IntArray
    private lateinit var mStackType: StackType
    private lateinit var mStackEditLayout: StackEditLayout
    private lateinit var mBackgroundRect: RectF

    /**
     * indicates what the edit state is
     */
    private lateinit var mEditState: EditState

    private var mIsOnTouchEvent = false

    private var mDragState: DragState? = null
    private lateinit var mProxy: Proxy
    private lateinit var mTouchEventHelper: TouchEventHelper
    private lateinit var mSpringScroller: COUISpringOverScroller
    private lateinit var mSpringAutoScroller: SpringAutoScroller
    private lateinit var mAnimationHelper: StackEditAnimationHelper
    var mLayerHeight = 0
    private var mCurrentPosition = 0
    private var mOnClickToClosePosition = 0

    var mScrollXView: StackEditContainerView? = null

    /**
     * The target view clicked during sorting.
     */
    private var mClickedItemView: StackEditContainerView? = null

    /**
     * Cached layer offset around the center item.
     * Key: whether the device is a tablet or in half-screen mode, Value: layer offset.
     */
    private lateinit var mLayerCache: MutableMap<Boolean, Int>

    private var mFillingOnDeleteAnim: StackEditAnimationSet? = null
    private var mDraggingExitAnimationSet: StackEditAnimationSet? = null
    private var mDragDstView: CarouselBlurBackgroundView? = null
    private var mDragDstViewAnim: StackEditAnimationSet? = null
    private var mOnChildSwapEvent: ((oldIndex: Int, newIndex: Int) -> Unit)? = null
    private var mOnChildRemoveEvent: ((item: StackItem) -> Unit)? = null

    private var mIsDeviceInLandscape: Boolean = false

    /**
     * animate the background card view of stack
     */
    private fun animateBgView(bgView: View, param: AnimationParams) {
        val mBgView = mStack?.bgView ?: return
        val itemView = param.stackEditContainer?.itemView ?: return
        if (param.open) {
            val (scaleX, scaleY) = getBgFinalScale(mBgView, itemView, false)

            param.copyViewAnimList.add(
                StackEditAnimationHelper.getSpringAnimatorAlpha(
                    bgView, bgView.alpha, 0f, param.duration, param.interpolator))
            param.copyViewAnimList.add(
                StackEditAnimationHelper.getSpringAnimatorScaleX(
                    bgView, bgView.scaleX, scaleX, param.duration, param.interpolator))
            param.copyViewAnimList.add(
                StackEditAnimationHelper.getSpringAnimatorScaleY(
                    bgView, bgView.scaleY, scaleY, param.duration, param.interpolator))
        } else if (!(param.launcher?.isInState(LauncherState.TOGGLE_BAR) == true
                || param.launcher?.isInState(LauncherState.PAGE_PREVIEW) == true
                || param.launcher?.isInState(LauncherState.SPRING_LOADED) == true)) {

            // Outside the toggle bar, page preview and spring-loaded states, closing adds no
            // background animation.
            return
        } else {
            val (scaleX, scaleY) = getBgFinalScale(mBgView, itemView, true)

            param.copyViewAnimList.add(StackEditAnimationHelper
                .getSpringAnimatorAlpha(bgView, bgView.alpha, 1f, param.duration, param.interpolator))
            param.copyViewAnimList.add(StackEditAnimationHelper
                .getSpringAnimatorScaleX(bgView, bgView.scaleX, scaleX, param.duration, param.interpolator))
            param.copyViewAnimList.add(StackEditAnimationHelper
                .getSpringAnimatorScaleY(bgView, bgView.scaleY, scaleY, param.duration, param.interpolator))
        }
    }

    /**
     * animate the indicator view of stack
     */
    private fun animateIndicatorView(indicatorView: View, param: AnimationParams) {
        if (param.open) {
            param.copyViewAnimList.add(StackEditAnimationHelper.getSpringAnimatorAlpha(
                indicatorView, indicatorView.alpha, 0f, param.duration, param.interpolator))
        } else if (param.launcher?.isInState(LauncherState.TOGGLE_BAR) == true
            || param.launcher?.isInState(LauncherState.PAGE_PREVIEW) == true
            || param.launcher?.isInState(LauncherState.SPRING_LOADED) == true
            || param.launcher?.isInState(LauncherState.NORMAL) == true) {

            param.copyViewAnimList.add(StackEditAnimationHelper
                .getSpringAnimatorAlpha(indicatorView, indicatorView.alpha, 1f, param.duration, param.interpolator))
        }
    }

    /**
     * animate the title view of stack
     */
    private fun animateTitleView(titleView: View, param: AnimationParams) {
        // The title is only visible after closing while the wordless desktop is off.
        val endAlpha = if (param.open || WordlessDesktopHelper.isOpened()) 0f else 1f
        param.copyViewAnimList.add(StackEditAnimationHelper
            .getSpringAnimatorAlpha(titleView, titleView.alpha, endAlpha, param.duration, param.interpolator))
    }

    /**
     * set the indicator view properties
     */
    private fun applyIndicatorViewProperties(param: AnimationParams): View? {
        val indicatorView =
            StackCacheManager.mCenterContainerView?.getCopyViewFromMap(ViewType.INDICATOR) ?: return null
        val mStack = mStack ?: return null
        val mIndicatorView = mStack.indicatorView ?: return null
        val mRecyclerView = mStack.recyclerView ?: return null

        val rvCenter = (mRecyclerView.right + mRecyclerView.left) / 2
        val indicatorCenter = (mIndicatorView.right + mIndicatorView.left) / 2

        if (indicatorView is DotsIndicator) {
            // While a close animation runs, alpha is left to the running animator so it does not
            // jump.
            if (!param.isAnimatingClosed) {
                // @see animateIndicatorView
                indicatorView.alpha = if (param.open) mIndicatorView.alpha else 0f
            }
            // A zero finalScale is excluded because the translation and scale below divide by it.
            if (param.open && mStack != null &&
                mStack.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN) &&
                !StackUtils.ToggleBar.isToggleBarState() && param.finalScale != 0.0f) {

                val sign = if (Utilities.isRtl(indicatorView.resources)) -1 else 1
                indicatorView.translationX = sign * (mIndicatorView.translationX + (indicatorCenter - rvCenter)) /
                    param.finalScale * sign
                // The inverse scale cancels the container's finalScale so the copy keeps its
                // on-screen size. A finalScale of 0.8 gives 1.25.
                indicatorView.scaleX = 1f / param.finalScale
                indicatorView.scaleY = 1f / param.finalScale
            } else {
                // Outside the pull-down open case, the copy stays aligned with its container.
                indicatorView.translationX = 0f
            }
            return indicatorView
        }
        return null
    }

    /**
     * set the title view properties
     */
    private fun applyTitleViewProperties(param: AnimationParams): View? {
        val titleView = StackCacheManager.mCenterContainerView?.getCopyViewFromMap(ViewType.TITLE) ?: return null
        val mStack = mStack ?: return null
        val mTitleView = mStack.stackName ?: return null
        val mRecyclerView = mStack.recyclerView ?: return null
        // These are half-heights in each view's own frame, not centers in parent coordinates.
        val rvCenter = (mRecyclerView.bottom - mRecyclerView.top) / 2
        val titleCenter = (mTitleView.bottom - mTitleView.top) / 2

        if (titleView is OplusBubbleTextView) {
            titleView.gravity = Gravity.CENTER_HORIZONTAL
            // As with the indicator, visibility and alpha are not overwritten while the close
            // animation owns them.
            if (!param.isAnimatingClosed) {
                titleView.visibility = mTitleView.visibility
                titleView.textAlpha = if (param.open || WordlessDesktopHelper.isOpened()) mTitleView.mTextAlpha else 1f
                // @see animateTitleView
                titleView.alpha = if (param.open && !WordlessDesktopHelper.isOpened()) mTitleView.alpha else 0f
            }
            titleView.setTextColor(mTitleView.textColors)

            // The item's own title takes precedence, and the stack is told about it. The live
            // title's text is the fallback when the tag is not an ItemInfo or has no title.
            val itemInfo = param.stackEditContainer?.itemView?.tag as? ItemInfo

            val newTitle = itemInfo?.title
            if (itemInfo != null && newTitle != null) {
                titleView.text = itemInfo.title
                mStack.onTitleChanged(itemInfo, false)
            } else {
                titleView.text = mTitleView.text
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleView.textSize)
            titleView.setShadowLayer(mTitleView.shadowRadius, mTitleView.shadowDx, mTitleView.shadowDy, mTitleView.shadowColor)
            titleView.setPadding(mTitleView.paddingLeft, mTitleView.paddingTop, mTitleView.paddingRight, mTitleView.paddingBottom)
            if (param.open && mStack != null && mStack.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN) &&
                !StackUtils.ToggleBar.isToggleBarState() && param.finalScale != 0.0f) {

                // The offset is divided by finalScale so it lands at the intended distance once
                // the parent scale applies.
                titleView.translationY = (mTitleView.translationY + (rvCenter - titleCenter)) / param.finalScale

                titleView.scaleX = 1f / param.finalScale
                titleView.scaleY = 1f / param.finalScale
            }
            return titleView
        }
        return null
    }

    /**
     * Draw the given child
     */
    private fun drawStackItem(canvas: Canvas, stackItem: StackItem?, drawingTime: Long) {
        if (stackItem == null) return
        // Drawing order sets the z-order: drawBefore views end up under the item, and drawAfter
        // views over it.
        for (view in stackItem.drawBefore) {
            drawStackItemView(canvas, view, drawingTime)
        }
        val stackEditContainerView = stackItem.view
        drawStackItemView(canvas, stackEditContainerView, drawingTime)
        for (view in stackItem.drawAfter) {
            drawStackItemView(canvas, view, drawingTime)
        }
    }

    private fun drawStackItemView(canvas: Canvas, stackEditContainerView: StackEditContainerView, drawingTime: Long) {
        // Fully transparent containers are skipped, and with them their delete view.
        if (stackEditContainerView.alpha <= 0f) {
            return
        }

        // The delete view is drawn first, so the container paints over it.
        stackEditContainerView.mDeleteView?.let { deleteView ->
            drawChild(canvas, deleteView, drawingTime)
        }
        drawChild(canvas, stackEditContainerView, drawingTime)
    }

    /**
     * Get alpha in normal state
     */
    private fun LayoutState.getAlphaInNormalState(layer: Int, progress: Float): Float {
        return when (this) {
            LayoutState.STACK -> mStackEditLayout.getAlphaInNormalState(layer, progress)
            // Flat layout ignores layer and progress, so every item is fully opaque.
            LayoutState.FLAT -> 1f
        }
    }

    private fun getBgFinalScale(
        groupBgView: View,
        itemView: View,
        isFinalShowBg: Boolean,
    ): Pair<Float, Float> {
        val bgWidth = groupBgView.measuredWidth.toFloat()
        val bgHeight = groupBgView.measuredHeight.toFloat()
        val itemWidth = itemView.measuredWidth.toFloat()
        val itemHeight = itemView.measuredHeight.toFloat()
        // Views that are not yet measured have a zero size. Returning a unit scale avoids dividing
        // by zero.
        if (bgWidth == 0f || bgHeight == 0f || itemWidth == 0f || itemHeight == 0f) {
            return 1f to 1f
        }

        // Showing the background scales it by bg/item, and hiding it by item/bg. A 200 px
        // background over a 100 px item scales to 2 when showing and to 0.5 when hiding.
        val scaleY = if (isFinalShowBg) bgHeight / itemHeight else itemHeight / bgHeight
        val scaleX = if (isFinalShowBg) bgWidth / itemWidth else itemWidth / bgWidth

        return scaleX to scaleY
    }

    private fun getDraggingTranslationY(y: Float): Float {
        // This is y minus half the background height, because the two mValidSize[1] terms cancel.
        // A background 300 px tall gives y - 150.
        return y + (mValidSize[1] - (mBackgroundRect.bottom - mBackgroundRect.top)) / 2.0f - mValidSize[1] / 2.0f
    }

    /**
     * Get the indices of the first and last layer views around the center view,
     * using the cached layer offset when present.
     */
    private fun getLayerIndex(firstLayerViewIndex: Int, lastLayerViewIndex: Int): Pair<Int, Int> {
        // meetLayerScope(0) runs before the cache is read, so the lookup below sees whatever it
        // leaves in mLayerCache.
        meetLayerScope(0)
        return mLayerCache[Stack.isTabletOrInHalfScreenMode()]?.let {
            // Clamped so the range never starts below the first child.
            val first = max(
                /* a = */ mProxy.centerLayerViewIndex - it,
                /* b = */ 0
            )

            // The range reaches one view further to the right than to the left. With the center at
            // index 3 and a cached offset of 1, this gives 2 to 5, capped at childCount - 1.
            val last = min(
                /* a = */ mProxy.centerLayerViewIndex + it + 1,
                /* b = */ childCount - 1
            )

            first to last
        } ?: (firstLayerViewIndex to lastLayerViewIndex)
    }

    /**
     * Get mask alpha
     */
    private fun LayoutState.getMaskAlpha(layer: Int, progress: Float): Float {
        return when (this) {
            LayoutState.STACK -> mStackEditLayout.getMaskAlpha(layer, progress)
            // Flat layout never draws a mask.
            LayoutState.FLAT -> 0f
        }
    }

    /**
     * Get scale in normal state
     */
    private fun LayoutState.getScaleInNormalState(layer: Int, progress: Float): Float {
        return when (this) {
            LayoutState.STACK -> mStackEditLayout.getScaleInNormalState(layer, progress)
            // Every item in the flat layout shares a single scale, whatever its layer.
            LayoutState.FLAT -> mStackEditLayout.mScaleInFlatState
        }
    }

    /**
     * Get shadow alpha
     */
    private fun LayoutState.getShadowAlpha(layer: Int, progress: Float): Float {
        return when (this) {
            LayoutState.STACK -> mStackEditLayout.getShadowAlpha(layer, progress)
            LayoutState.FLAT -> 0f
        }
    }

    /**
     * Get TranslationY in flat state
     */
    private fun getTranslationYInFlatStateForLayer(layer: Int, progress: Float): Float {
        return mStackEditLayout.getTranslationYInFlatState(layer, progress)
    }

    /**
     * Whether the target layer is the maximum layer, judged by the cached layer offset when present.
     */
    private fun isEqualMaxLayer(targetLayer: Int): Boolean {
        // The cache holds an offset, not a layer count, so a cached offset of 2 makes layer 3 the
        // maximum layer. Without a cache entry, mMaxLayer decides.
        return if (mLayerCache.containsKey(Stack.isTabletOrInHalfScreenMode())) {
            mLayerCache[Stack.isTabletOrInHalfScreenMode()] == targetLayer - 1
        } else {
            targetLayer == mStackEditLayout.mMaxLayer
        }
    }
}
