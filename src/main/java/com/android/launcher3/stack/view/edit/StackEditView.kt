/*
 * Lays out, draws and animates the items of a widget stack while it is being edited. Items appear
 * either as a pile of layers around a front card (STACK) or as a scrolled column (FLAT, used in
 * toggle bar state). The inner Proxy keeps the item list and a single scroll offset. From that
 * offset it derives the centre index, the progress within a layer and the visible window, and the
 * layout and animation code reads these through the StackEditLayout built in onMeasure.
 * TouchEventHelper turns touches into vertical scrolls, horizontal swipe-to-delete and drag
 * reordering. It feeds offsets to the spring scroller or to SpringAutoScroller, while
 * StackEditAnimationHelper runs the springs.
 */
package com.android.launcher3.stack.view.edit

import android.annotation.SuppressLint
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAnimatorAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAnimatorScale
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAnimatorScaleX
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAnimatorScaleY
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAnimatorTranslationX
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAnimatorTranslationY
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
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.stack.view.edit.StackEditContainerView.ViewType
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator
import android.animation.TimeInterpolator
import android.util.Log
import android.view.KeyEvent
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.config.LogUtilsConfig
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.util.LauncherBindableItemsContainer
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil
import android.content.res.TypedArray
import android.os.Debug
import androidx.core.view.doOnPreDraw
import com.android.common.util.CallerLogger
import com.android.launcher3.stack.config.StackViewConfig
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.view.Stack.StackValidPosition
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.StackSpringType
import kotlin.jvm.internal.Ref
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.launcher3.anim.spirit.HoverUtils
import com.android.launcher3.stack.view.BreenoStack
import garsatia.app.groupcard.stack.ItemViewModel
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import android.view.VelocityTracker
import android.view.ViewConfiguration
import androidx.annotation.VisibleForTesting
import androidx.core.view.forEachIndexed
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.launcher3.R
import com.android.launcher3.accessibility.DragViewStateAnnouncer
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringMaskAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringScale
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringShadowAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringTranslationX
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringTranslationY
import com.android.launcher3.util.ViewSpringAnimationHelper.Companion.setSpringType
import com.android.launcher3.util.ViewSpringAnimationHelper.SpringType
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import kotlin.math.round
import com.android.launcher.batchdrag.AngleInterpolationUtils
import com.android.common.util.VibrationUtils

/**
 * Children are always laid out centred, at their measured size. Where an item appears comes only
 * from the translation, scale and alpha set on it, and dispatchDraw chooses the drawing order
 * instead of following the child order.
 */
@Suppress("SameParameterValue")
@SuppressLint("ViewConstructor")
open class StackEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        /** TAG */
        private const val TAG = "STACK-StackEditView"

        /**
         * Delay before the non-front items start fading on close: 0 for widget or Breeno stacks,
         * 200 ms otherwise. playOpenOrCloseAnim subtracts it from the total close duration, so the
         * fade still ends together with the other close springs.
         */
        @JvmStatic
        fun getCloseAlphaAnimateDelay(isWidgetOrBreeno: Boolean) =
            if (isWidgetOrBreeno) CLOSE_ALPHA_ANIMATE_DELAY_WIDGET_BREENO else CLOSE_ALPHA_ANIMATE_DELAY


        /**
         * 阻尼曲线：随 |x| 增大逐渐逼近 maxDistance，保留 x 的符号。
         */
        fun calculateDampingCurveResult(curveRatio: Float, maxDistance: Float, x: Float): Float {
            // The result is (1 - 1/(|x|·r/max + 1))·max, carrying the sign of x. It starts at 0,
            // grows ever more slowly and never reaches max. With r = 1 and max = 100, x = 100
            // gives 50, x = 300 gives 75 and x = -300 gives -75; x = 0 gives 0.
            val signum = Math.signum(x)
            return (1.0f - 1.0f / (Math.abs(x) * curveRatio / maxDistance + 1)) * maxDistance * signum
        }

        private const val FAKE_VIEWS_DELAY = 100L

        private const val MAX_LAYER_OFFSET = 1

        // Speeds for auto scrolling stack items.
        private const val AUTO_SCROLL_MIN_SPEED = 5f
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
    
        // For determining auto-scrolling in drag
        private const val MIN_SCROLLING_SPEED = 5.0f
        private const val MAX_SCROLLING_SPEED = 30.0f
    }




    /**
     * STACK piles items on layers around the front one, and FLAT shows them as a column. The
     * LayoutState extension functions below return fixed values for FLAT (alpha 1, mask 0, shadow
     * 0, the flat scale), whatever the layer.
     */
    enum class LayoutState {
        STACK,
        FLAT,
    }

    enum class StackType {
        TYPE_NONE,
        TYPE_2X1, // 预览时大小为2*1
        TYPE_2X2, // 预览时大小为2*2
        TYPE_4X2, // 预览时大小为4*2
        TYPE_4X4; // 预览时大小为4*4
    }


    /**
     * Edit mode state.
     */
    enum class EditState {
        /**
         * isScrolling counts only SCROLLING_X and SCROLLING_Y, so SCROLLING_X_PHASE1 and
         * INTERCEPT_FROM_FLING do not feed the long-click helper from setLongClickHelper.
         * INTERCEPT_FROM_FLING is entered when a down lands while the spring scroller is still
         * moving.
         */
        NORMAL, SCROLLING_X, SCROLLING_X_PHASE1, SCROLLING_Y, DRAGGING, INTERCEPT_FROM_FLING;

        fun isDragging() : Boolean {
            return this == DRAGGING
        }

        fun isNormal() : Boolean {
            return this == NORMAL
        }
    
        fun isScrolling(): Boolean {
            return this == SCROLLING_X || this == SCROLLING_Y
        }
    }

    /**
     * Screen size set by setValidPosition, with the width halved when the stack is not centred.
     * Index 0 bounds the squeeze distance and is handed to each swiped item. Index 1 cancels out
     * of getDraggingTranslationY.
     */
    var mValidSize: IntArray = IntArray(2)
    // original view width
    private var mViewWidth = 0
    // original view height
    private var mViewHeight = 0
    /**
     * Horizontal midpoint of this view in parent coordinates. It is refreshed on every layout that
     * is not skipped for deleting views, and passed to the drag-rect test.
     */
    private var mCenterX = 0.0f
    private var mStackValidPosition: StackValidPosition = StackValidPosition.CENTER
    /**
     * Changed only by onLauncherStateChanged, which stops scrollers, animations and touch handling
     * before it switches the value.
     */
    var mLayoutState = LayoutState.STACK
        private set

    var mStack: Stack? = null

    // last screen size
    private var mPreviousScreenSize: IntArray = intArrayOf()

    /**
     * Picks the StackEditLayout subclass when onMeasure rebuilds the layout. The init block sets
     * TYPE_2X2, and only TYPE_2X1 turns on the screen-fit layer range in meetLayerScope. The
     * squeeze on horizontal swipes is skipped for it.
     */
    private var mStackType: StackType = StackType.TYPE_NONE
    /**
     * 匹配每个Widget/Hortus在相应的Layer的显示效果。上下滑动影响Y轴偏移，放缩影响缩放系数。
     */
    var mStackEditLayout = createStackEditLayout()

    var mBackgroundRect: RectF = RectF()
    /**
     * Shared by touch handling and the helpers; resetTouchState always puts it back to NORMAL.
     */
    var mEditState: EditState = EditState.NORMAL
    /**
     * True from a down until the up or cancel. While it is set,
     * enableHardwareLayerForCachesIfNeeded(false) leaves hardware layers on even when every
     * animation has finished.
     */
    var mIsOnTouchEvent = false
    /**
     * Non-null only while an item is dragged. dispatchDraw draws its view last, flat layout shows
     * mDragDstView at its slot, and the auto-scroll and swap helpers return early without it.
     */
    var mDragState: DragState? = null
    /**
     * Declared before mSpringAutoScroller because that scroller's initializer reads the proxy's
     * offset bounds.
     */
    val mProxy: Proxy = createProxy()
    open val mTouchEventHelper: TouchEventHelper = TouchEventHelper()
    /**
     * The first init block replaces this instance, and registerListeners then attaches the offset
     * callback to the replacement.
     */
    var mSpringScroller: COUISpringOverScroller = COUISpringOverScroller(context)
        private set
    /**
     * Runs once per animation frame while started; see SpringAutoScroller.
     */
    val mSpringAutoScroller: SpringAutoScroller = createSpringAutoScroller(context)
    /**
     * The callbacks turn the stack's hardware layers on when any animation set starts and try to
     * turn them off when all cached animations end. The first init block replaces this helper with
     * one set up the same way.
     */
    var mAnimationHelper: StackEditAnimationHelper = StackEditAnimationHelper().apply {
        setOnAnimationSetsStart { enableHardwareLayerForCachesIfNeeded(true) }
        setOnAllAnimCachesEnd { enableHardwareLayerForCachesIfNeeded(false) }
    }
        private set

    /**
     * Scroll distance of one layer, copied from the layout's item height in flat state. It stays 0
     * until onMeasure builds a real layout, and offset updates, flat layout and scrollToPosition
     * return early while it is 0.
     */
    var mLayerHeight = 0

    /**
     * Read through currentPosition and changed only by setCurrentPosition, which ignores null and
     * unchanged values.
     */
    private var mCurrentPosition = 0

    /**
     * -1 means unset. Any other value overrides currentPosition until playOpenOrCloseAnim moves
     * the position there and resets it to -1.
     */
    var mOnClickToClosePosition: Int = -1
    /**
     * The item being swiped sideways. A new swipe on another item first recovers this one, a
     * vertical scroll recovers it, and resetTouchState recovers and clears it.
     */
    var mScrollXView: StackEditContainerView? = null

    /** Click item view */
    var mClickedItemView: StackEditContainerView? = null
    /**
     * Cached layer offset around the center item.
     * Key: whether the device is a tablet or in half-screen mode, Value: layer offset.
     */
    private val mLayerCache: MutableMap<Boolean, Int> = mutableMapOf()

    /**
     * Fill animation of the latest delete. A new delete cancels it before replacing it, and an
     * open or close animation cancels it too.
     */
    var mFillingOnDeleteAnim: StackEditAnimationSet? = null

    /**
     * Cancelled when the layout state switches and when an open or close animation starts.
     */
    var mDraggingExitAnimationSet: StackEditAnimationSet? = null


    /**
     * Placeholder card at the dragged item's slot. dispatchDraw draws it first, so it stays behind
     * every item.
     */
    private var mDragDstView: CarouselBlurBackgroundView? = null

    /**
     * Fade of the placeholder; each enter or exit cancels the previous one.
     */
    private var mDragDstViewAnim: StackEditAnimationSet? = null
    /**
     * Called by swapTwoView with the two indices after the items have been moved.
     */
    private var mOnChildSwapEvent: ((srcPos: Int /* 被拖曳的位置 */,dstPos: Int /* 替换后的位置 */)->Unit)? = null
    /**
     * Called by playFillingAnimOnDeleting with the removed item, once its animations have started.
     */
    private var mOnChildRemoveEvent: ((item: StackItem) -> Unit)? = null

    /**
     * Compared in onRotationChanged; only a real change forces the layout to be rebuilt.
     */
    private var mIsDeviceInLandscape: Boolean = false

    /**
     * animate the background card view of stack
     */
    private fun animateBgView(bgView: View, param: AnimationParams) {
        // Needs both the stack's real background and the item's view; if either is missing,
        // nothing is added. Opening fades the copy out while scaling it from background size to
        // item size. Closing does the reverse, but only in toggle bar, page preview or
        // spring-loaded state.
        val mBgView = mStack?.bgView ?: return
        val itemView = param.stackEditContainer?.itemView ?: return
        if (param.open) {
            val (scaleX, scaleY) = getBgFinalScale(mBgView, itemView, false)

            param.copyViewAnimList.add(
                bgView.getSpringAnimatorAlpha(bgView.alpha, 0f, param.duration, param.interpolator))
            param.copyViewAnimList.add(
                bgView.getSpringAnimatorScaleX(bgView.scaleX, scaleX, param.duration, param.interpolator))
            param.copyViewAnimList.add(
                bgView.getSpringAnimatorScaleY(bgView.scaleY, scaleY, param.duration, param.interpolator))
        } else if (!(param.launcher?.isInState(LauncherState.TOGGLE_BAR) == true
                || param.launcher?.isInState(LauncherState.PAGE_PREVIEW) == true
                || param.launcher?.isInState(LauncherState.SPRING_LOADED) == true)) {

            // In any other launcher state a close adds no background animation, so the copy keeps
            // the values applyBgViewProperties gave it.
            return
        } else {
            val (scaleX, scaleY) = getBgFinalScale(mBgView, itemView, true)

            param.copyViewAnimList.add(bgView.getSpringAnimatorAlpha(bgView.alpha, 1f, param.duration, param.interpolator))
            param.copyViewAnimList.add(bgView.getSpringAnimatorScaleX(bgView.scaleX, scaleX, param.duration, param.interpolator))
            param.copyViewAnimList.add(bgView.getSpringAnimatorScaleY(bgView.scaleY, scaleY, param.duration, param.interpolator))
        }
    }

    /**
     * animate the indicator view of stack
     */
    private fun animateIndicatorView(indicatorView: View, param: AnimationParams) {
        // Opening fades the indicator copy out. Closing fades it in only in the four listed
        // launcher states; otherwise no animation is added.
        if (param.open) {
            param.copyViewAnimList.add(indicatorView.getSpringAnimatorAlpha(indicatorView.alpha, 0f, param.duration, param.interpolator))
        } else if (param.launcher?.isInState(LauncherState.TOGGLE_BAR) == true
            || param.launcher?.isInState(LauncherState.PAGE_PREVIEW) == true
            || param.launcher?.isInState(LauncherState.SPRING_LOADED) == true
            || param.launcher?.isInState(LauncherState.NORMAL) == true) {

            param.copyViewAnimList.add(indicatorView.getSpringAnimatorAlpha(indicatorView.alpha, 1f, param.duration, param.interpolator))
        }
    }

    /**
     * animate the title view of stack
     */
    private fun animateTitleView(titleView: View, param: AnimationParams) {
        // The title is only visible after closing while the wordless desktop is off.
        val endAlpha = if (param.open || WordlessDesktopHelper.isOpened) 0f else 1f
        param.copyViewAnimList.add(titleView.getSpringAnimatorAlpha(titleView.alpha, endAlpha, param.duration, param.interpolator))
    }

    /**
     * set the indicator view properties
     */
    private fun applyIndicatorViewProperties(param: AnimationParams): View? {
        // Copies come from the centre container's view map. A missing copy, stack, real indicator
        // or recycler view returns null, which skips the indicator animation. A copy that is not a
        // DotsIndicator also gives null.
        val indicatorView =
            StackCacheManager.mCenterContainerView?.getCopyViewFromMap(ViewType.INDICATOR) ?: return null
        val mStack = mStack ?: return null
        val mIndicatorView = mStack.indicatorView ?: return null
        val mRecyclerView = mStack.recyclerView ?: return null

        // Horizontal centres in parent coordinates; their difference is how far the real indicator
        // sits from the list's centre.
        val rvCenter = (mRecyclerView.right + mRecyclerView.left) / 2
        val indicatorCenter = (mIndicatorView.right + mIndicatorView.left) / 2

        if (indicatorView is DotsIndicator) {
            // While a close is animating, the alpha left by the running animation is kept.
            // Otherwise opening starts from the real indicator's alpha and closing starts from 0,
            // because animateIndicatorView fades to 0 or to 1.
            if (!param.isAnimatingClosed) {
                // @see animateIndicatorView
                indicatorView.alpha = if (param.open) mIndicatorView.alpha else 0f
            }
            if (param.open && mStack != null &&
                mStack.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN) &&
                !StackUtils.ToggleBar.isToggleBarState() && param.finalScale != 0.0f) {

                // Inside a parent scaled by finalScale, the copy gets the inverse scale and an
                // offset divided by finalScale, so it appears at the real indicator's size and
                // place. An offset of 40 at finalScale 0.8 becomes 50, and the scale becomes 1.25.
                val sign = if (Utilities.isRtl(indicatorView.resources)) -1 else 1
                indicatorView.translationX = sign * (mIndicatorView.translationX + (indicatorCenter - rvCenter)) /
                    param.finalScale * sign
                indicatorView.scaleX = 1f / param.finalScale
                indicatorView.scaleY = 1f / param.finalScale
            } else {
                // In every other case the copy stays centred with no horizontal shift.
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
        // Same lookups as the indicator. A missing copy, stack, real title or recycler view, or a
        // copy that is not an OplusBubbleTextView, returns null and skips the title animation.
        val titleView = StackCacheManager.mCenterContainerView?.getCopyViewFromMap(ViewType.TITLE) ?: return null
        val mStack = mStack ?: return null
        val mTitleView = mStack.stackName ?: return null
        val mRecyclerView = mStack.recyclerView ?: return null
        // These are half heights, not positions. Their difference moves the title's centre to the
        // list's vertical centre.
        val rvCenter = (mRecyclerView.bottom - mRecyclerView.top) / 2
        val titleCenter = (mTitleView.bottom - mTitleView.top) / 2

        if (titleView is OplusBubbleTextView) {
            titleView.gravity = Gravity.CENTER_HORIZONTAL
            if (!param.isAnimatingClosed) {
                titleView.visibility = mTitleView.visibility
                // With the wordless desktop on, the text keeps the source text alpha and the view
                // alpha is 0, so closing does not reveal the title; animateTitleView then targets
                // 0 as well.
                titleView.textAlpha = if (param.open || WordlessDesktopHelper.isOpened) mTitleView.mTextAlpha else 1f
                // @see animateTitleView
                titleView.alpha = if (param.open && !WordlessDesktopHelper.isOpened) mTitleView.alpha else 0f
            }
            titleView.setTextColor(mTitleView.textColors)

            // The title follows the item being animated. Its ItemInfo title is used when present,
            // and the stack is told that the title changed; otherwise the stack's current text is
            // copied.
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

                // With a list 600 high and a title 60 high, the shift is 300 - 30 = 270 plus the
                // title's own translation. At finalScale 0.5 the copy moves by 540 and doubles in
                // size, which cancels the parent's scale.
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
        // Views in drawBefore are drawn under the item and views in drawAfter above it.
        // playFillingAnimOnDeleting uses these lists to keep a deleting card next to the item that
        // fills its slot.
        if (stackItem == null) return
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
        // Fully transparent views are skipped together with their delete views. Several layout
        // paths raise a zero alpha to 0.00390625 so a fading-in view keeps being drawn.
        if (stackEditContainerView.alpha <= 0f) {
            return
        }

        // The delete view is drawn before its container, so it sits behind the card.
        stackEditContainerView.mDeleteView?.let { deleteView ->
            drawChild(canvas, deleteView, drawingTime)
        }
        drawChild(canvas, stackEditContainerView, drawingTime)
    }

    /**
     * Get alpha in normal state
     */
    private fun LayoutState.getAlphaInNormalState(layer: Int, progress: Float): Float {
        // FLAT always returns full alpha, whatever the layer.
        return when (this) {
            LayoutState.STACK -> mStackEditLayout.getAlphaInNormalState(layer, progress)
            LayoutState.FLAT -> 1f
        }
    }

    /**
     * Ratio between the measured sizes of the stack background and the item. With isFinalShowBg
     * true the item-sized copy is scaled up to the background: background 400×200 and item 200×100
     * give (2, 2). False gives the reverse, (0.5, 0.5). Any unmeasured side gives (1, 1).
     */
    private fun getBgFinalScale(
        groupBgView: View,
        itemView: View,
        isFinalShowBg: Boolean,
    ): Pair<Float, Float> {
        val bgWidth = groupBgView.measuredWidth.toFloat()
        val bgHeight = groupBgView.measuredHeight.toFloat()
        val itemWidth = itemView.measuredWidth.toFloat()
        val itemHeight = itemView.measuredHeight.toFloat()
        if (bgWidth == 0f || bgHeight == 0f || itemWidth == 0f || itemHeight == 0f) {
            return 1f to 1f
        }

        val scaleY = if (isFinalShowBg) bgHeight / itemHeight else itemHeight / bgHeight
        val scaleX = if (isFinalShowBg) bgWidth / itemWidth else itemWidth / bgWidth

        return scaleX to scaleY
    }

    /**
     * The valid height cancels out, so the result is y minus half the background rect's height: y
     * 900 with a rect 400 high gives 700. The auto-scroll helpers compare this value with the drag
     * state's accelerate thresholds.
     */
    private fun getDraggingTranslationY(y: Float): Float {
        return y + (mValidSize[1] - (mBackgroundRect.bottom - mBackgroundRect.top)) / 2.0f - mValidSize[1] / 2.0f
    }

    /**
     * Get the indices of the first and last layer views around the center view,
     * using the cached layer offset when present.
     */
    private fun getLayerIndex(firstLayerViewIndex: Int, lastLayerViewIndex: Int): Pair<Int, Int> {
        // Called for its side effect: it fills mLayerCache for 2x1 stacks whose flat item height
        // is known. Without a cached offset, the proxy's own window is returned unchanged.
        meetLayerScope(0)
        return mLayerCache[Stack.isTabletOrInHalfScreenMode()]?.let {
            // With a cached offset of 3, centre index 5 and 12 children, the window is 2..9. The
            // end index reaches one past the offset, matching meetLayerScope, and both ends are
            // clamped to 0 and this view's child count - 1.
            val first = max(
                /* a = */ mProxy.centerLayerViewIndex - it,
                /* b = */ 0
            )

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
        // FLAT has no mask, so every layer gets 0.
        return when (this) {
            LayoutState.STACK -> mStackEditLayout.getMaskAlpha(layer, progress)
            LayoutState.FLAT -> 0f
        }
    }

    /**
     * Get scale in normal state
     */
    private fun LayoutState.getScaleInNormalState(layer: Int, progress: Float): Float {
        // FLAT uses one scale for every layer, taken from the layout.
        return when (this) {
            LayoutState.STACK -> mStackEditLayout.getScaleInNormalState(layer, progress)
            LayoutState.FLAT -> mStackEditLayout.mScaleInFlatState
        }
    }

    /**
     * Get shadow alpha
     */
    private fun LayoutState.getShadowAlpha(layer: Int, progress: Float): Float {
        // FLAT has no shadow, so every layer gets 0.
        return when (this) {
            LayoutState.STACK -> mStackEditLayout.getShadowAlpha(layer, progress)
            LayoutState.FLAT -> 0f
        }
    }

    /**
     * Get TranslationY in flat state
     */
    private fun getTranslationYInFlatStateForLayer(layer: Int, progress: Float): Float {
        // Unlike the normal-state helpers this does not depend on mLayoutState. Flat positions are
        // also used to place the drag placeholder and the drag rect in stack state.
        return mStackEditLayout.getTranslationYInFlatState(layer, progress)
    }

    /**
     * Whether the target layer is the maximum layer, judged by the cached layer offset when present.
     */
    private fun isEqualMaxLayer(targetLayer: Int): Boolean {
        // With a cached offset of 3, layer 4 counts as the maximum, which is the last layer
        // meetLayerScope still allows. Without a cache, the layout's mMaxLayer decides.
        return if (mLayerCache.containsKey(Stack.isTabletOrInHalfScreenMode())) {
            mLayerCache[Stack.isTabletOrInHalfScreenMode()] == targetLayer - 1
        } else {
            targetLayer == mStackEditLayout.mMaxLayer
        }
    }

    /**
     * Returns true when a layer lies outside the range that may be shown. Callers then hide the
     * view or set its values without animating. With onlyAdapter2x1 true, the screen-fit range
     * applies only to 2x1 stacks with a known flat item height. Other stacks, or a zero item
     * height, fall back to the layout's min and max layers.
     */
    private fun meetLayerScope(layer: Int, onlyAdapter2x1: Boolean = true): Boolean {
        if ((!onlyAdapter2x1 || mStackType == StackType.TYPE_2X1) &&
            mStackEditLayout.mItemHeightInFlatState != 0
        ) {
            val stackEditSizeUtil = mStackEditLayout.mStackEditSizeUtil
            val tabStackOrPadState = Stack.isTabletOrInHalfScreenMode()
            // The cache is keyed by tablet or half-screen mode; a missing or non-positive entry
            // triggers recomputation on every call.
            val cacheLimit = mLayerCache.getOrDefault(tabStackOrPadState, -1)
            if (cacheLimit > 0) {
                // Allowed layers run from -limit to limit + 1, one more after the centre than
                // before it.
                if (layer > cacheLimit + 1 || layer < -cacheLimit) {
                    return true
                }
                return false
            } else {
                // Counts how many flat items fit in half the screen beside the centre one. If
                // getVdp returned 40 for an item 300 high on a screen 2000 high, each item would
                // take 340, and (1000 - 150 - 40) / 340 ≈ 2.4 rounds up to 3, so layers -3..4
                // would be in scope.
                val vdp = stackEditSizeUtil.getVdp(if (tabStackOrPadState) 8 else 16)
                val everyOccupyHeight =
                    mStackEditLayout.mItemHeightInFlatState + vdp
                val halfScreenHeight = stackEditSizeUtil.mScreenHeight / 2.0f
                val res = ceil(
                    (halfScreenHeight - mStackEditLayout.mItemHeightInFlatState / 2.0f - vdp) /
                            everyOccupyHeight
                ).toInt()

                if (LogUtilsConfig.DEBUG_STACK) {
                    Log.d(
                        "STACK-StackEditView",
                        "enoughLayerScope everyOccupyHeight:$everyOccupyHeight mViewHeight:$mViewHeight " +
                                "mScaleInFlatState:${mStackEditLayout.mScaleInFlatState} halfScreenHeight:$halfScreenHeight " +
                                "mItemHeightInFlatState:${mStackEditLayout.mItemHeightInFlatState} res:$res"
                    )
                }
                // Cleared first so the map only ever holds the entry for the current mode;
                // switching mode therefore recomputes.
                mLayerCache.clear()
                mLayerCache[tabStackOrPadState] = res

                if (layer > res + 1 || layer < -res) {
                    return true
                }
                return false
            }
        }

        // Shared range from the layout for all other cases; both bounds are inclusive.
        if (layer > mStackEditLayout.mMaxLayer || layer < mStackEditLayout.mMinLayer) {
            return true
        }
        return false
    }

    /**
     * Animates the copied background, indicator and title that stand in for the stack's own views
     * during open or close. The helpers append their animations to one shared list, and this
     * method adds it to the caller's set.
     */
    private fun setFakeViewsIfNeeded(
        layer: Int,
        containerViewOrNull: StackEditContainerView?,
        launcherOrNull: Launcher?,
        open: Boolean,
        currentPosition: Int,
        revisionScale: Float,
        isAnimatingClosed: Boolean,
        set: StackEditAnimationSet
    ) {
        // Copy-view animations run only for the centre layer. Every other layer returns without
        // changes, as does a layer with no view or a stack with no launcher.
        if (layer != 0) {
            return
        }
        val containerView = containerViewOrNull ?: return
        val launcher = launcherOrNull ?: return
        if (open) {
            // Opening prepares the stack's group view before the copy views read their source
            // values from it.
            mStack?.setupStackGroupView(true)
        }

        val animationList: MutableList<StackEditAnimationWrapper> = mutableListOf()
        val interpolator = StackEditAnimationHelper.INTERPOLATOR_EXPAND_BG
        // The copy animations run 900 ms when opening and 700 ms when closing, with their own
        // interpolator.
        val duration =
            if (open) 900L else 700L

        val animationParams =
            AnimationParams(
                animationList,
                containerView,
                launcher,
                open,
                currentPosition,
                revisionScale,
                duration,
                isAnimatingClosed,
                interpolator
            )
        // The indicator is only animated when the stack has more than one item.
        if (mProxy.childCount > 1) {
            val indicatorView: View? = applyIndicatorViewProperties(animationParams)
            if (indicatorView != null) {
                animateIndicatorView(indicatorView, animationParams)
            }
        }

        val titleView: View? = applyTitleViewProperties(animationParams)
        if (titleView != null) {
            animateTitleView(titleView, animationParams)
        }
        val bgView: View? = applyBgViewProperties(animationParams)
        if (bgView != null) {
            animateBgView(bgView, animationParams)
        }
        // Cached copy views are released on end only if the stack is open at that moment.
        set.addListener(object : StackEditAnimationSet.Listener {
            override fun onAnimationEnd(set: StackEditAnimationSet) {
                if (mStack?.isOpen == true) {
                    StackCacheManager.clearAnimationView()
                }
            }

            override fun onAnimationCancel(set: StackEditAnimationSet, flag: Int) {
                if (LogUtilsConfig.DEBUG_STACK) Log.d("STACK-StackEditView", "copyViewAnim, onAnimationCancel, flag: $flag")

                // A cancel whose flag has bit 2 clear runs the end handling. With bit 2 set, the
                // copies are left as they are.
                if (flag and 2 == 0) {
                    this.onAnimationEnd(set)
                }
            }
        })
        // Opening plays the copy animations together with the caller's item animations and resets
        // the pull-down. Closing wraps them in a nested set that starts them 100 ms late.
        if (open) {
            set.playTogether(animationList)
            mStack?.resetPullDown()
        } else {
            val delayedSet = StackEditAnimationSet()
            delayedSet.playTogether(
                100L,
                animationList,
            )
            set.play(StackEditAnimationWrapper(delayedSet))
        }
    }

    private fun View.setupPopupViewIfNeeded(
        layer: Int,
        popupViewInfo: Stack.PopupViewInfo?,
        interpolator: TimeInterpolator,
        duration: Long,
        targetScale: Float,
        targetTranslationX: Float,
        targetTranslationY: Float,
        anchorTranslation: FloatArray
    ) {
        // Only the front item carries the popup; every other layer returns at once.
        if (layer != 0) {
            return
        }
        // Height lost by scaling this view down to the target scale
        val shrinkHeight = (1 - targetScale) * measuredHeight
        if (popupViewInfo == null) {
            return
        }

        val popView = popupViewInfo.view ?: return

        // Fades the popup out, shrinks it to 0.2, and moves it by the same distance the item
        // travels from the anchor to its target.
        val popAnimList: MutableList<StackEditAnimationWrapper> = mutableListOf()
        popAnimList.add(
            popView.getSpringAlpha(popView.alpha,
                0.0f,
                StackEditAnimationHelper.StackSpringType.EXPAND_POP_ALPHA,
            ),
        )
        popAnimList.add(
            popView.getSpringAnimatorScale(popView.scaleX, 0.2f, duration, interpolator
            ),
        )
        val translationX = targetTranslationX - anchorTranslation[0]
        popAnimList.add(
            popView.getSpringAnimatorTranslationX(popView.translationX,
                popupViewInfo.translationX + translationX,
                duration,
                interpolator
            ),
        )
        val translationY = targetTranslationY - anchorTranslation[1]
        // Half the lost height is subtracted from the target. At target scale 0.8 an item 500 high
        // loses 100, so the popup's Y target is 50 less than the plain shift.
        val finalTransY = popupViewInfo.translationY + translationY - shrinkHeight / 2
        popAnimList.add(
            popView.getSpringAnimatorTranslationY(popView.translationY,
                finalTransY,
                duration,
                interpolator
            ),
        )

        // Any earlier popup set is cancelled. The new one is only stored here; playOpenOrCloseAnim
        // starts it at the end of its pre-draw work.
        popupViewInfo.animationSet?.cancel()

        val set = StackEditAnimationSet()
        set.addListener(object : StackEditAnimationSet.Listener {
            override fun onAnimationEnd(set: StackEditAnimationSet) {
                // Clears the reference only if no newer set has replaced it in the meantime.
                if (popupViewInfo.animationSet === set) {
                    popupViewInfo.animationSet = null
                }
            }
        })
        set.playTogether(popAnimList)
        popupViewInfo.animationSet = set
    }

    private fun updateCenterX() {
        // left and right are in the parent's coordinates, so this midpoint is too.
        mCenterX = (left + right) / 2.0f
    }

    /**
     * Returns the background copy, set up to match the stack's real background. It returns null
     * when the stack, its background or a CarouselBlurBackgroundView copy is missing.
     */
    open fun applyBgViewProperties(params: AnimationParams): View? {
        val copyView: View? =
            StackCacheManager.mCenterContainerView?.getCopyViewFromMap(StackEditContainerView.ViewType.BACKGROUND)

        val stack = mStack
        var bgViewInfo: View? = null
        if (stack != null) {
            stack.bgView?.let { orgView ->
                (copyView as? CarouselBlurBackgroundView)?.let { blurBackgroundView ->
                    val outerRadius = mStack?.outerRadius
                    val weight = mStack?.weight
                    // Corner radius and weight are copied only when the stack reports both.
                    if (outerRadius != null && weight != null) {
                        blurBackgroundView.setOuterRadius(
                            outerRadius,
                            weight
                        )
                    }

                    // A running close keeps the copy's current alpha. Otherwise opening starts
                    // from the real background's alpha, and closing starts hidden so animateBgView
                    // can fade it in.
                    if (!params.isAnimatingClosed) {
                        blurBackgroundView.alpha = if (params.open) {
                            orgView.alpha
                        } else {
                            0.0f
                        }
                    }

                    // When opening by pull-down outside the toggle bar, undo the item's final scale
                    if (!params.open || mStack?.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN) != true ||
                        StackUtils.ToggleBar.isToggleBarState()
                    ) {
                        blurBackgroundView.scaleX = orgView.scaleX
                        blurBackgroundView.scaleY = orgView.scaleY
                    } else {
                        // The inverse of the item's final scale cancels the parent's scale, for
                        // example 1/0.8 = 1.25. A null final scale counts as 1.
                        val scale = 1 / (mStack?.mItemFinalScale ?: 1.0f)
                        blurBackgroundView.scaleX = scale
                        blurBackgroundView.scaleY = scale
                    }

                    bgViewInfo = blurBackgroundView
                }
            }
        }
        return bgViewInfo
    }

    /**
     * Adds the view as a child, then appends a new item for it; adding the item also recomputes
     * the offset bounds.
     */
    fun createContainer(itemInfo: ItemInfo): StackEditContainerView {
        val view = createContainerInstance()
        addView(view)
        mProxy.addItem(itemInfo, view)
        return view
    }

    /**
     * Subclasses override this to supply their own container type, which both createContainer
     * overloads use.
     */
    open fun createContainerInstance(): StackEditContainerView {
        return StackEditContainerView(context)
    }

    /**
     * Items are drawn from the far ends towards the drawing centre, so nearer layers cover farther
     * ones. Z ordering is enabled for the whole pass. The dragged item is skipped in the loops and
     * drawn once, last.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val drawingTime = drawingTime

        // From front to back, drawing the focus view:
        // 1. Draging item
        // 2. Center container view.
        // 3. Background
        val dragItem = mDragState?.item
        val focusView = dragItem?.view

        canvas.enableZ()
        // 1. Draww background
        val dragDstView = mDragDstView
        if (dragDstView != null) {
            drawChild(canvas, dragDstView, drawingTime)
        }

        // The index that counts as front differs by state: the nearest centre while stacked, and
        // the position recorded when the flat drawing centre was last updated.
        val mDrawingCenterIndex = when (mLayoutState) {
            LayoutState.STACK -> mProxy.mDrawingCenterIndexInStackState
            LayoutState.FLAT -> mProxy.mDrawingCenterIndexInFlatState
        }
        // 2. Draw items before drawing center(exclusive: x < centerIndex)
        for (i in 0 until (mDrawingCenterIndex)) {
            val item = mProxy.getItemAt(i)
            if (focusView != item?.view) {
                drawStackItem(canvas, item, drawingTime)
            }
        }

        // 3. Draw items after drawing center(inclusive: x >= centerIndex + 1)
        for (i in (mProxy.childCount - 1) downTo mDrawingCenterIndex + 1) {
            val item = mProxy.getItemAt(i)
            if (focusView != item?.view) {
                drawStackItem(canvas, item, drawingTime)
            }
        }

        // 4. Draw center container view
        val centerItem = mProxy.getItemAt(mDrawingCenterIndex)
        if (focusView != centerItem?.view) {
            drawStackItem(canvas, centerItem, drawingTime)
        }

        // 5. Draw focused(drag) item
        drawStackItem(canvas, dragItem, drawingTime)
        canvas.disableZ()
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Arrow and tab keys are consumed by the touch helper's focus navigation; all other keys
        // go to the default handling.
        return if (!mTouchEventHelper.dispatchKeyEvent(event)) super.dispatchKeyEvent(event) else true
    }

    /**
     * Turning layers on is unconditional. Turning them off waits until no touch is in progress and
     * no cached animation or animation set is running, so one caller finishing does not drop
     * layers another still needs.
     */
    fun enableHardwareLayerForCachesIfNeeded(useHardware: Boolean) {
        if (useHardware) {
            mStack?.enableHardwareLayerForCaches(true)
        } else if (!mIsOnTouchEvent && !mAnimationHelper.isAnimCacheRunning() && !mAnimationHelper.isAnimSetRunning()) {
            mStack?.enableHardwareLayerForCaches(false)
        }
    }

    fun findView(x: Float, y: Float, isEdgeInclude: Boolean = false): StackEditContainerView? {
        var temp: StackEditContainerView? = null
        when (mLayoutState) {
            LayoutState.STACK -> {
                // Searches from the centre towards the first layer, then after the centre; the
                // first hit wins, so the front and earlier items take priority over later ones.
                // Layers beyond mMaxAbsoluteLayer are ignored unless isEdgeInclude is set. Returns
                // null when nothing contains the point.
                for (i in mProxy.centerLayerViewIndex downTo mProxy.firstLayerViewIndex) {
                    val layer = mProxy.getLayer(i)
                    val view = mProxy.getProxyChildAt(i)
                    if ((view != null && view.isInViewRect(x, y)) &&
                        (isEdgeInclude || abs(layer) <= mStackEditLayout.mMaxAbsoluteLayer)
                    ) {
                        temp = view
                        break
                    }
                }

                if (temp == null) {
                    for (i in (mProxy.centerLayerViewIndex + 1)..mProxy.lastLayerViewIndex) {
                        val layer = mProxy.getLayer(i)
                        val view = mProxy.getProxyChildAt(i)
                        if ((view != null && view.isInViewRect(x, y)) &&
                            (isEdgeInclude || abs(layer) <= mStackEditLayout.mMaxAbsoluteLayer)
                        ) {
                            temp = view
                            break
                        }
                    }
                }
            }

            LayoutState.FLAT ->{
                // In flat state every item is checked in list order with no layer limit.
                for (i in 0 until  mProxy.childCount) {
                    val view = mProxy.getProxyChildAt(i)
                    if (view != null && view.isInViewRect(x, y)) {
                            temp = view
                            break
                    }
                }
            }
        }

        return temp
    }

    fun getAllContainerViews(): List<StackEditContainerView> {
        return mProxy.allItems.map { it.view }
    }

    /**
     * Uses the layer the view is moving towards at the current progress; a view not in the list is
     * treated as index -1.
     */
    fun getChildFinalScale(view: StackEditContainerView): Float {
        val layer = mProxy.getLayer(mProxy.indexOfProxyChild(view))
        val nextLayerInfo = StackEditLayout.getTargetLayerAndProgress(layer, mProxy.progress)
        return mLayoutState.getScaleInNormalState(nextLayerInfo.first, nextLayerInfo.second)
    }

    fun getCurrentItemView(): StackEditContainerView? {
        // Returns null when the position has no item.
        return mProxy.getProxyChildAt(currentPosition)
    }

    /**
     * A pending click-to-close position takes precedence over the tracked position.
     */
    val currentPosition: Int
        get() = if (mOnClickToClosePosition == -1) {
            mCurrentPosition
        }else {
            mOnClickToClosePosition
        }

    val draggingScale: Float
        get() = mStackEditLayout.mDraggingScale
    










    /** The layout until the view is measured and knows its stack type. */
    private fun createStackEditLayout(): StackEditLayout = StackEditLayoutNoneImpl()

    /**
     * Proxy is inner, so it reads this view's layer height, layout state and layout directly.
     */
    private fun createProxy(): Proxy = Proxy()

    private fun createSpringAutoScroller(context: Context): SpringAutoScroller = SpringAutoScroller()

    private fun createSpringScroller(context: Context): COUISpringOverScroller = COUISpringOverScroller(context)

    /**
     * Same callbacks as the property initializer; the first init block swaps in this instance.
     */
    private fun createAnimationHelper(): StackEditAnimationHelper = StackEditAnimationHelper().apply {
        setOnAnimationSetsStart { enableHardwareLayerForCachesIfNeeded(true) }
        setOnAllAnimCachesEnd { enableHardwareLayerForCachesIfNeeded(false) }
    }

    /** The spring scroller moves the items: its position is the total offset. */
    private fun registerListeners() {
        // Each position reported by the scroller becomes the total offset with overscroll allowed.
        // In stack state, the default isStack also snaps it to whole layers.
        mSpringScroller.setOnScrollEvent { position ->
            mProxy.onUpdateTotalOffset(allowOverScroll = true) { position }
        }
    }

    /**
     * The base class returns null, so there is no long-click handling unless a subclass supplies a
     * helper. It is called again on every down.
     */
    open fun initLongClickHelper(event: MotionEvent, downMotionX: Float, downMotionY: Float): StackEditLongClickHelper? {
        return null
    }

    /**
     * Hook for subclasses, called after the new layout state and offsets are in place.
     */
    open fun onLauncherStateChanged(state: LauncherState?) {
    }

    fun getProxyCount() = mProxy.childCount

    /** [getProxyCount] as a property. */
    val proxyCount: Int
        /**
         * Given its own JVM name so it does not clash with getProxyCount in Java.
         */
        @JvmName("proxyCountValue") get() = mProxy.childCount

    fun getScaleInFlatState() = mStackEditLayout.mScaleInFlatState

    fun getStackType(): StackType = mStackType

    /*public*/ override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Every child gets the same specs, and only the first child's measured size is taken as
        // the item size. The view itself always takes the full sizes it was given.
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            var changed = false

            val child = getChildAt(0)
            // A change of width alone does not trigger a rebuild; only a change of height does.
            if (mViewWidth != child.measuredWidth) {
                mViewWidth = child.measuredWidth
            }
            if (mViewHeight != child.measuredHeight) {
                changed = true
                mViewHeight = child.measuredHeight
            }
            // WRAP_CONTENT is rejected in either dimension, but only once there is a child to
            // measure.
            if (widthMode == View.MeasureSpec.AT_MOST) {
                throw IllegalArgumentException(
                    "StackEditView is not allowed to set LayoutParams.WRAP_CONTENT.")
            }
            if (heightMode == View.MeasureSpec.AT_MOST) {
                throw IllegalArgumentException(
                    "StackEditView is not allowed to set LayoutParams.WRAP_CONTENT.")
            }
            // The layout is rebuilt only when the first child's height changed to a non-zero
            // value; onRotationChanged and onScreenSizeChanged zero mViewHeight to force this. The
            // new layer height then resets the offset bounds.
            if (changed && mViewHeight != 0) {
                mStackEditLayout = when (mStackType) {
                    StackType.TYPE_2X1 -> StackEditLayout2X1Impl(mValidSize, heightSize, mViewHeight, mViewWidth)
                    StackType.TYPE_2X2 -> StackEditLayout2X2Impl(mValidSize, heightSize, mViewHeight, mViewWidth)
                    StackType.TYPE_4X2 -> StackEditLayout4X2Impl(mValidSize, heightSize, mViewHeight, mViewWidth)
                    StackType.TYPE_4X4 -> StackEditLayout4X4Impl(mValidSize, heightSize, mViewHeight, mViewWidth)
                    else -> StackEditLayoutNoneImpl()
                }
                mStackEditLayout.init()
                mLayerHeight = mStackEditLayout.mItemHeightInFlatState
                mProxy.onUpdateOffsets()

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onMeasure : init stackEditLayout, properties: "
                            + mStackEditLayout.dumpProperties() + ", mStackEditLayout: " + mStackEditLayout)
                }
            }
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * Starts the same horizontal-swipe setup a touch would, then runs the swipe-to-delete finish
     * straight away. A null or unknown item does nothing.
     */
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
            // Zeroing mViewHeight below makes the next onMeasure rebuild the layout for the new
            // orientation.
            mIsDeviceInLandscape = isDeviceInLandscape
            // forces the layout to be rebuilt on the next measure
            mViewHeight = 0
        }
    }

    /**
     * Compares element by element with getOrNull, so the first call, made against an empty
     * previous array, always counts as a change.
     */
    fun onScreenSizeChanged(currentScreenSize: IntArray) {
        if (mPreviousScreenSize.getOrNull(0) != currentScreenSize.getOrNull(0)
            || mPreviousScreenSize.getOrNull(1) != currentScreenSize.getOrNull(1)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onScreenSizeChanged, " + mPreviousScreenSize.contentToString()
                        + " -> " + currentScreenSize.contentToString())
            }
            mPreviousScreenSize = currentScreenSize
            // forces the layout to be rebuilt on the next measure
            mViewHeight = 0
        }
    }

    /**
     * Every child is centred in this view at its measured size; all visible movement comes from
     * translation.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val width = child.measuredWidth
            val height = child.measuredHeight
            val childLeft = (this.width - width) / 2
            val childTop = (this.height - height) / 2
            child.layout(childLeft, childTop, childLeft + width, childTop + height)
        }
        // While a deleted view is still animating out, offsets and the centre are left alone so
        // the fill animation is not disturbed.
        if (mProxy.isDeletingViews()) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "onLayout, isDeletingView = true, return.")
            }
            return
        }
        // Recomputes the visible window from the current offset without overscroll, snapping in
        // stack state.
        mProxy.onUpdateTotalOffset()
        updateCenterX()
    }

    fun onLayoutChildren(
        springType: ViewSpringAnimationHelper.SpringType = StackSpringType.SCROLL,
        alphaSpringType: ViewSpringAnimationHelper.SpringType? = null,
        withAnim: Boolean = true) {
        // Later spring animations are traced under the layout-children type until another trace
        // type is set.
        mAnimationHelper.setViewSpringAnimTraceType(TracePrintUtil.Type.STACK_LAYOUT_CHILDREN)
        when (mLayoutState) {
            // Only the stack path takes withAnim; flat layout always animates the views that are
            // in scope.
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
        // Entering builds a white placeholder card of item size at the dragged item's flat slot,
        // adds it as a child and fades it to 0.1. Exiting fades it to 0 and removes it once that
        // ends. Each call cancels the previous fade.
        if (isShow) { // enter
            val dragState = mDragState ?: return
            // The layer of the dragged view; it sets the placeholder's flat translation.
            val layer = mProxy.getLayer(mProxy.indexOfProxyChild(dragState.view))
            val dragDstView = CarouselBlurBackgroundView(context)
            dragDstView.layoutParams = LayoutParams(mViewWidth, mViewHeight)
            val bgView = (mStack?.groupView as? StackGroupView)?.bgView
            bgView?.let {
                dragDstView.setOuterRadius(it.getOuterRadius(), it.getWeight())
            }
            dragDstView.setBackgroundColor(Color.WHITE)
            dragDstView.alpha = 0f
            val scaleInFlatState = mStackEditLayout.mScaleInFlatState
            dragDstView.scaleX = scaleInFlatState
            dragDstView.scaleY = scaleInFlatState
            dragDstView.translationY = getTranslationYInFlatStateForLayer(layer, mProxy.progress)
            addView(dragDstView)
            mDragDstViewAnim?.cancel()
            val dragDstViewAnim = StackEditAnimationSet()
            dragDstViewAnim.play(
                dragDstView.getSpringAlpha(dragDstView.alpha, 0.1f,
                    StackEditAnimationHelper.StackSpringType.DRAG_DST_ALPHA))
            dragDstViewAnim.start()
            mDragDstViewAnim = dragDstViewAnim
            mDragDstView = dragDstView
        } else{ // exit
            // Exit does nothing if there is no placeholder.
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
            dragDstViewAnim.play(dragDstView.getSpringAlpha(dragDstView.alpha, 0f, StackEditAnimationHelper.StackSpringType.DRAG_DST_ALPHA))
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
        // The rect reaches from the flat position of the layer before the first item to that of
        // the layer after the last item, at the current progress.
        val top = mStackEditLayout.getTranslationYInFlatState(mProxy.getLayer(-1), mProxy.progress)
        val bottom = mStackEditLayout.getTranslationYInFlatState(mProxy.getLayer(mProxy.childCount), mProxy.progress)
        return mStackEditLayout.isOutOfDragRect(x, y, top, bottom, mCenterX)
    }

    fun isAutoScrollerRunning(): Boolean = mSpringAutoScroller.isRunning

    fun isDeletingViews() = mProxy.isDeletingViews()

    fun isOverScroll() = mProxy.isOverScroll()

    /**
     * Used by the open, add and relayout code to pick targets for the current state.
     */
    fun LayoutState.getTranslationYInNormalState(layer: Int, progress: Float): Float = when (this) {
        LayoutState.STACK -> mStackEditLayout.getTranslationYInNormalState(layer, progress)
        LayoutState.FLAT -> getTranslationYInFlatStateForLayer(layer, progress)
    }

    /**
     * Returns the first container whose item view matches; iterateOverItems below returns the item
     * view itself. Containers without an item view are skipped.
     */
    fun iterateOverContainer(op: LauncherBindableItemsContainer.ItemOperator): View? {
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
            if (op.evaluate(itemView.tag as? ItemInfo, itemView)) {
                return itemView
            }
        }
        return null
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops all animations and the auto scroller so no frame callback runs on a detached view.
        mAnimationHelper.onDestroy()
        mSpringAutoScroller.stop()
    }

    open fun onCenterLayerChanged(mIndex: Int) {
    }

    /**
     * Builds a down, a move and an up at the same point with one down time and sends them straight
     * to the front item's view, so it reacts as if tapped. Each event is recycled after dispatch.
     */
    fun onClickCenterItem(x: Float, y: Float) {
        val child = mProxy.getProxyChildAt(mProxy.centerLayerViewIndex) ?: return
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
        // Drops the drag and the click target, stops auto-scrolling and resets touch state.
        mDragState = null
        mClickedItemView = null
        mSpringAutoScroller.stop()
        mTouchEventHelper.resetTouchState()
    }

    public override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // The touch helper decides; it claims every gesture except one that starts on the swiped
        // item's delete view.
        return mTouchEventHelper.onInterceptTouchEvent(event)
    }

    public override fun onTouchEvent(event: MotionEvent): Boolean {
        return mTouchEventHelper.onTouchEvent(event)
    }

    /**
     * Moves the offset by whole layers from the centre. With layer height 200, centre 2 and offset
     * -400, position 4 gives -400 - 2·200 = -800. Snapped, with no overscroll. It does nothing
     * before the layer height and view height are known.
     */
    fun scrollToPosition(position: Int) {
        if (mLayerHeight == 0 || height == 0) return
        mProxy.onUpdateTotalOffset(false, true) { offset ->
            offset - (position - mProxy.centerLayerViewIndex) * mLayerHeight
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
        // Focus is only moved when touch exploration is on.
        if (AccessibilityManagerCompat.isTouchExplorationEnabled(context)) {
            setFocusedOnCenterView()
        }
    }

    /**
     * Runs after the property initializers above it and before the second init block at the end of
     * the class. registerListeners must come after the scroller is replaced, or the scroll
     * callback would be attached to the discarded instance.
     */
    init {

        mLayoutState = LayoutState.STACK

        if (attrs != null) {
            // The attributes are read and recycled, but no values are used yet.
            val arr: TypedArray? = context.obtainStyledAttributes(attrs, R.styleable.StackEditorView, defStyleAttr, 0)
            arr?.let {
                // reserve for style attrs.
                it.recycle()
            }
        }

        // The default type until a caller sets another; it only matters at the next layout rebuild
        // in onMeasure.
        setStackType(StackType.TYPE_2X2)

        mAnimationHelper = createAnimationHelper()
        mSpringScroller = createSpringScroller(context)

        registerListeners()
    }

    /**
     * Only records the type, and returns the stored value. It takes effect at the next onMeasure
     * that rebuilds the layout.
     */
    fun setStackType(stackType: StackType): StackType {
        LogUtils.i("STACK-StackEditView", "setStackType: $stackType")
        if (mStackType != stackType) {
            mStackType = stackType
        }
        return mStackType
    }

    fun setOnChildRemoveEvent(block: (removeItem: StackItem) -> Unit) {
        mOnChildRemoveEvent = block
    }

    fun setOnChildSwapEvent(block: (srcPos: Int /* 被拖曳的位置 */,dstPos: Int /* 替换后的位置 */)-> Unit) {
        mOnChildSwapEvent = block
    }

    fun setStack(stack: Stack) {
        mStack = stack
    }

    /**
     * A centred stack uses the full screen size. Any other position halves the first entry, the
     * width, which narrows the squeeze distance and the horizontal swipe range.
     */
    fun setValidPosition(validPosition: StackValidPosition) {
        mStackValidPosition = validPosition
        val result = when (validPosition) {
            StackValidPosition.CENTER -> {
                Stack.getScreenSize()
            }
            else -> {
                val screenSize = Stack.getScreenSize()
                screenSize[0] = screenSize[0] / 2
                screenSize
            }
        }
        mValidSize = result
    }

    /**
     * Scrollers and animations are stopped before children and items are removed, so no callback
     * touches removed views. removeAllItems also resets the offset bounds.
     */
    fun unbindItems() {
        mSpringScroller.abortAnimation()
        mSpringAutoScroller.stop()
        mAnimationHelper.onDestroy()
        mProxy.clearDeletingViews()
        removeAllViews()
        mProxy.removeAllItems()
    }

    /**
     * 调整子View的大小，先添加View再传入StackViewConfig。
     */
    fun updateStackViewConfig(cfg: StackViewConfig?) {
        // Resizes the item view inside each proxy container to the background image rect; items
        // without an item view are skipped. The items must be added before this is called.
        if (cfg == null) return
        for (i in 0 until mProxy.childCount) {
            mProxy.getProxyChildAt(i)?.itemView?.let {
                it.layoutParams.apply {
                    width = cfg.bgImgRect.width()
                    height = cfg.bgImgRect.height()
                }.also { layout ->
                    it.layoutParams = layout
                }
            }
        }
    }

    /**
     * Toggle bar state maps to FLAT and any other state to STACK; a null state is ignored. Only a
     * real change stops ongoing work and switches the layout. The same state just refreshes the
     * offset bounds.
     */
    fun onLauncherStateChanged(state: LauncherState?, anim: Boolean) {
        if (LogUtilsConfig.DEBUG_STACK) {
            CallerLogger.logWithCallers(
                Debug.getCallers(20), "STACK-StackEditView",
                StringBuilder("onLauncherStateChanged: state: ").append(state).append(", anim: ").append(anim)
                    .append(", ")
            )
        }

        if (state == null) return

        val newState = if (StackUtils.ToggleBar.isToggleBarState(state)) LayoutState.FLAT else LayoutState.STACK
        if (mLayoutState != newState) {
            //arrange stack data correspondingly
            mDraggingExitAnimationSet?.cancel()
            // Everything in flight is stopped before the state flips, so no spring keeps targeting
            // positions of the old layout.
            mSpringScroller.abortAnimation()
            mSpringAutoScroller.stop()
            mAnimationHelper.onDestroy()
            mTouchEventHelper.resetTouchState()
            // The flat drawing centre follows the current position before the state changes.
            mProxy.updateDrawingCenterLayerViewIndexInFlatState()

            mLayoutState = newState
            // Bounds depend only on the layer height and item count, so they are recomputed for
            // the new state.
            mProxy.onUpdateOffsets()

            onLauncherStateChanged(state)
            if (anim) {
                // Without animation, the offset is left for the next layout. With animation, it is
                // refreshed first, snapping when the new state is STACK.
                mProxy.onUpdateTotalOffset(animStart = false, finish = true, endSpecFlat = false)
                postInvalidate()

                // Springs every item to its place in the new state, using the drag-swap spring and
                // the drag-start mask alpha spring.
                val playTranslationAnim : () -> Unit = {
                    val animSet = StackEditAnimationSet()
                    // 边界平移动画
                    val initialValues = mProxy.getOnLayoutChildrenAnimList(StackSpringType.DRAG_SWAP, StackSpringType.DRAGGING_START_MASK_ALPHA, newState, true).apply {
                        animSet.addListener(TranslationEndListener(this@StackEditView))
                    }
                    animSet.playTogether(initialValues)
                    mAnimationHelper.playSet(animSet, traceType = null)
                }

                // Entering FLAT first shrinks this whole view to 0.9. Whether that spring ends or
                // is cancelled, the offsets are refreshed and the view springs back to 1, but only
                // a normal end goes on to the translation animation. Leaving FLAT plays the
                // translation at once.
                if (newState == LayoutState.FLAT) {
                    // 进入编辑态
                    val animScale = StackEditAnimationSet().apply {
                        play(this@StackEditView.getSpringScale(scaleX, 0.9f, StackSpringType.TO_FLAT_SCALE))
                        addListener(object : StackEditAnimationSet.Listener {
                            override fun onAnimationCancel(set: StackEditAnimationSet, flag: Int) {
                                mProxy.onUpdateTotalOffset(animStart = false, finish = true)
                                postInvalidate()
                                StackEditAnimationSet().apply {
                                    play(this@StackEditView.getSpringScale(scaleX, 1f, StackSpringType.TO_FLAT_SCALE))
                                    start()
                                }
                            }

                            override fun onAnimationEnd(set: StackEditAnimationSet) {
                                mProxy.onUpdateTotalOffset(false, finish = true)
                                postInvalidate()
                                StackEditAnimationSet().apply {
                                    play(this@StackEditView.getSpringScale(scaleX, 1f, StackSpringType.TO_FLAT_SCALE))
                                    start()
                                }
                                // 先播放微缩动画，在播放底部平移动画
                                playTranslationAnim()
                            }
                        })
                    }

                    mAnimationHelper.playSet(animScale, traceType = null)
                } else {
                    // 退出编辑态
                    playTranslationAnim()
                }
            }
        } else {
            mProxy.onUpdateOffsets() //just refresh offset data inner
        }
    }


    /**
     * [playOpenOrCloseAnim] for a caller that treats each item by its layer: [onItemLayer] runs on
     * every item with the layer it is laid out on (0 is the item in front) before the animation
     * starts.
     */
    @JvmName("playOpenOrCloseAnimByLayer")
    fun playOpenOrCloseAnim(
        isOpen: Boolean,
        isAnimatingClosed: Boolean,
        toValues: FloatArray,
        layoutScale: Float,
        listeners: List<StackEditAnimationSet.Listener>,
        popupViewInfo: Stack.PopupViewInfo?,
        onItemLayer: StackEditContainerView.(Int) -> Unit,
        onPreDraw: (() -> Unit)? = null
    ) {
        // Adapts the receiver-style callback to the (item, layer) form of the main overload.
        playOpenOrCloseAnim(
            isOpen, isAnimatingClosed, toValues, layoutScale, listeners, popupViewInfo,
            { item, layer -> item.onItemLayer(layer) }, onPreDraw
        )
    }

    /**
     * Moves items between the anchor (the card that was tapped) and their positions in the current
     * state. Opening springs from anchor translation and scale to the layer values; closing
     * springs back to the anchor. The work waits for the next pre-draw, so sizes and the
     * click-to-close position are settled first.
     */
    open fun playOpenOrCloseAnim(
        open: Boolean, // open/close
        isAnimatingClosed: Boolean, // 关闭时的开启动画
        anchorTranslation: FloatArray, // Widget点击起始
        anchorScale: Float, // Widget其实点击起始缩放
        listeners: List<StackEditAnimationSet.Listener>,
        popupViewInfo: Stack.PopupViewInfo?,
        forEachItem: ((item: StackEditContainerView, layer: Int) -> Unit)?,
        onPreDraw: (() -> Unit)?
    ) {
        val launcher = CommonUtils.getLauncher()
        // Held in a Ref so the pre-draw lambda can move it to the click-to-close position.
        val currPosition = Ref.IntRef()
        currPosition.element = currentPosition


        // Runs at the next pre-draw, so children are measured and laid out before any start value
        // is read.
        val onAnim: () -> Unit = {
            // 动画时，本身状态还不为关闭态
            val openOrCloseProxy = mProxy
            mSpringScroller.abortAnimation()
            mSpringAutoScroller.stop()
            openOrCloseProxy.onUpdateTotalOffset(finish = true)
            if (mOnClickToClosePosition != -1) {
                // A pending click-to-close position wins and is consumed here; otherwise the
                // nearest centre becomes the current position.
                setCurrentPosition(mOnClickToClosePosition)
                mOnClickToClosePosition = -1
                currPosition.element = currentPosition
            } else {
                setCurrentPosition(openOrCloseProxy.nearestCenterLayerViewIndex)
            }
            invalidate()

            if (open) {
                // Opening scrolls the chosen position to the front. Closing keeps the offset and
                // only moves the flat drawing centre to the current position.
                scrollToPosition(currPosition.element)
                openOrCloseProxy.updateDrawingCenterLayerViewIndexInFlatState(currPosition.element)
            } else {
                openOrCloseProxy.updateDrawingCenterLayerViewIndexInFlatState()
            }
            mDraggingExitAnimationSet?.cancel()
            mFillingOnDeleteAnim?.cancel()
            mAnimationHelper.clearAllViewSpringAnim()
            mAnimationHelper.cancelAndClearSets(2)

            val animationSet = StackEditAnimationSet()
            val animList = mutableListOf<StackEditAnimationWrapper>()
            val interpolator = if (open) {
                // Pull-down opens, other opens and closes each use a different interpolator.
                // Opening runs 900 ms and closing 800 ms.
                if (mStack?.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN) == true) StackEditAnimationHelper.INTERPOLATOR_PULL_DOWN_OPEN
                else StackEditAnimationHelper.INTERPOLATOR_OPEN
            } else StackEditAnimationHelper.INTERPOLATOR_CLOSE
            val totalDuration = if (open) {
                // OPEN_DURATION
                900L
            }else {
                // CLOSE_DURATION
                800L
            }
            val isWidgetOrBreeno = mStack?.isWidgetOrBreeno() ?: false
            val(firstIndex, lastIndex) = getLayerIndex(openOrCloseProxy.firstLayerViewIndex, openOrCloseProxy.lastLayerViewIndex)

            for (index in 0 until openOrCloseProxy.childCount) {
                // 子View对应的位置
                val localIndex = openOrCloseProxy.getLayer(index, currPosition.element)
                // index 数据关联的位置
                val proxyLayerIndex = openOrCloseProxy.getLayer(index)
                // 子View
                val child = openOrCloseProxy.getProxyChildAt(index)?.apply {
                    //进入Hortus之后不受到Folder的影响修改Scale
                    this.mScaleInFlatState = mStackEditLayout.mScaleInFlatState
                    //hortus custom function
                    forEachItem?.invoke(this, localIndex)
                } ?: null

                // Items outside the window from getLayerIndex are not animated. They are made
                // invisible at their normal-state position and skipped.
                if (index in 0 until firstIndex) {
                    // 处理进入第一层上方的入场动画
                    val (normalPosition, normalProgress) = StackEditLayout.getTargetLayerAndProgress(localIndex, openOrCloseProxy.progress)
                    openOrCloseProxy.setInvisibleViewsInNormalState(index, mLayoutState.getTranslationYInNormalState(normalPosition, normalProgress))
                    continue
                } else if (index < openOrCloseProxy.childCount && lastIndex + 1 <= index) {
                    // 处理进入最后一层下方的入场动画
                    val (normalPosition, normalProgress) = StackEditLayout.getTargetLayerAndProgress(localIndex, openOrCloseProxy.progress)
                    openOrCloseProxy.setInvisibleViewsInNormalState(index, mLayoutState.getTranslationYInNormalState(normalPosition, normalProgress))
                    continue
                }

                // Stacks that use the focus layer scale give every item the front layer's scale;
                // otherwise the scale depends on the distance from the current position.
                val scale = if (mStack?.allUseFocusLayerScale() == true) {
                    mStackEditLayout.getOriginalScale(0)
                } else {
                    mStackEditLayout.getOriginalScale(abs(localIndex))
                }

                // realScale is the layer scale shrunk by the anchor scale: layer scale 0.9 and
                // anchor scale 0.5 give 0.45.
                val realScale: Float = scale * anchorScale
                if (child != null) {

                    // Only a fresh open jumps the item onto the anchor first. Reopening during a
                    // close starts from wherever the close left it.
                    if (open && !isAnimatingClosed) {
                        // click widget open offsets.
                        child.scaleX = realScale
                        child.scaleY = realScale
                        child.translationX = anchorTranslation[0]
                        child.translationY = anchorTranslation[1]
                        if (mLayoutState == LayoutState.FLAT) {
                            // In FLAT the start mask matches the stacked look, so the open springs
                            // from the pile to the column.
                            child.setMaskAlpha(LayoutState.STACK.getMaskAlpha(localIndex, openOrCloseProxy.progress))
                        }
                    }

                    // 打开转换的Scale
                    val openScale = if (open) mLayoutState.getScaleInNormalState(localIndex, openOrCloseProxy.progress) else realScale
                    // localIndex counts from the current position, while the open Y target uses
                    // the proxy's own layer, so the item lands where the scroll offset puts it.
                    val openTX: Float = if (open) 0f else anchorTranslation[0]
                    // 打开转换位移时不受Hortus Folder的影响
                    val openTY: Float = if (open) mLayoutState.getTranslationYInNormalState(proxyLayerIndex, openOrCloseProxy.progress) else anchorTranslation[1]

                    // Shadow and mask targets for the open; closing sends shadow to 0, and mask to
                    // 0 or, in FLAT, back to the stack mask.
                    val openShadowAlpha: Float = mLayoutState.getShadowAlpha(localIndex, openOrCloseProxy.progress)
                    val openMaskAlpha: Float = mLayoutState.getMaskAlpha(localIndex, openOrCloseProxy.progress)

                    // add Scale anim.
                    animList.add(child.getSpringAnimatorScale(child.scaleX, openScale, totalDuration, interpolator))
                    // add TranslationX anim.
                    animList.add(child.getSpringAnimatorTranslationX(child.translationX, openTX, totalDuration, interpolator))
                    // add TranslationY anim.
                    animList.add(child.getSpringAnimatorTranslationY(child.translationY, openTY, totalDuration, interpolator))
                    // add Shadow Alpha anim.
                    animList.add(child.getSpringShadowAlpha(child.mShadowAlpha,
                        if (open) openShadowAlpha else 0f))
                    // add Mask Alpha anim.
                    animList.add(child.getSpringMaskAlpha(child.mMaskAlpha,
                        if (open) openMaskAlpha else  (if (mLayoutState == LayoutState.FLAT) LayoutState.STACK.getMaskAlpha(localIndex, openOrCloseProxy.progress) else 0f)))
                    // add Alpha anim.
                    // not do animation alpha in position 0.
                    if (localIndex != 0) {
                        // Opening restarts alpha at 0.00390625 and fades it to the layer's alpha
                        // in 200 ms. A close with 200 ms delay and 800 ms total fades to 0 over
                        // the last 600 ms.
                        if (open) {
                            // set alpha
                            val openAlpha: Float = mLayoutState.getAlphaInNormalState(localIndex, openOrCloseProxy.progress)
                            animList.add(StackEditAnimationWrapper(
                                StackEditAnimationSet().apply {
                                    play(
                                        child.getSpringAnimatorAlpha(0.00390625f, openAlpha,
                                            duration = 200L,
                                            StackEditAnimationHelper.INTERPOLATOR_CLOSE_ALPHA
                                        )
                                    )
                                }
                            ))
                        } else {
                            animList.add(StackEditAnimationWrapper(
                                StackEditAnimationSet().apply {
                                    play(
                                        getCloseAlphaAnimateDelay(isWidgetOrBreeno),
                                        child.getSpringAnimatorAlpha(child.alpha, 0f,
                                            totalDuration - getCloseAlphaAnimateDelay(isWidgetOrBreeno),
                                            StackEditAnimationHelper.getInterpolatorCloseAlpha(isWidgetOrBreeno)
                                        )
                                    )
                                }
                            ))
                        }
                    } else {
                        // The front item gets its alpha at once and is not faded.
                        child.alpha = mLayoutState.getAlphaInNormalState(localIndex, openOrCloseProxy.progress)
                    }

                    // Only the front layer has a popup to move.
                    child.setupPopupViewIfNeeded(localIndex, popupViewInfo, interpolator, totalDuration, openScale, openTX, openTY, anchorTranslation)
                }

                // handle Filling views alpha.
                setFakeViewsIfNeeded(localIndex, child, launcher, open, currPosition.element, realScale, isAnimatingClosed, animationSet)
            }

            listeners.forEach {
                // Caller listeners are attached to the same set as the item and copy-view
                // animations.
                animationSet.addListener(it)
            }
            animationSet.playTogether(animList)
            mAnimationHelper.playSet(animationSet, traceType = if (open) {
                // Traces the run as a stack open or a stack close.
                TracePrintUtil.Type.STACK_OPEN
            } else TracePrintUtil.Type.STACK_CLOSE)

            popupViewInfo?.getAnimationSet()?.start()
        }
        // The caller's onPreDraw runs right after the animations have been set up, in the same
        // pre-draw pass.
        doOnPreDraw {
            onAnim()
            onPreDraw?.invoke()
        }
    }

    /**
     * Runs last in construction. Unclipped children let translated and scaled cards draw outside
     * this view's bounds, and this view is kept out of accessibility itself so focus lands on the
     * items.
     */
    init {
        mEditState = EditState.NORMAL
        clipChildren = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }


    /**
     * Null and unchanged positions are ignored; a real change clears the current hover first.
     */
    fun setCurrentPosition(position: Int?) {
        if (position != null && mCurrentPosition != position) {
            HoverUtils.resetCurrentHover()
            mCurrentPosition = position
            if (LogUtilsConfig.DEBUG_STACK) LogUtils.d( "STACK-StackEditView", "setCurrentPosition position:$position, caller:${Debug.getCallers(5)}")
        }
    }

    /**
     * For Breeno containers it also sets the view model and the Breeno group card, when present.
     * Every container is added as a child and paired with a freshly created ItemInfo.
     */
    fun createContainer(itemViewModel: ItemViewModel): StackEditContainerView {
        return createContainerInstance().apply {
            if(this is BreenoStackEditContainerView) {
                setItemViewModel(itemViewModel)
                (mStack as? BreenoStack)?.breenoGroupView?.groupCard?.let { setGroupCard(it) }
            }
            this@StackEditView.addView(this)
            mProxy.addItem(ItemInfo(),this); // a dummy ItemInfo
        }
    }

    /**
     * Scrolls the new item to the front, springs every other item to its target at that offset,
     * and once that set ends grows the new item from scale 0 to its layer scale while fading it to
     * full alpha.
     */
    fun playOnAddAnim(item: StackEditContainerView, springType: ViewSpringAnimationHelper.SpringType, alphaSpringType: ViewSpringAnimationHelper.SpringType) {
        val proxy = mProxy
        item.mScaleInFlatState = mStackEditLayout.mScaleInFlatState
        mTouchEventHelper.resetTouchState()
        val index = proxy.indexOfProxyChild(item)
        // Targets are computed after this scroll, so they describe the layout with the new item in
        // front.
        scrollToPosition(index)
        var playAfterSetsEndAction: (() -> Unit)? = null
        val animSet = StackEditAnimationSet()
        val animWrapperList = ArrayList<StackEditAnimationWrapper>()
        var i = 0
        val childCount = proxy.childCount
        while (i < childCount) {
            val child = proxy.getProxyChildAt(i)
            val layer = proxy.getLayer(i)
            val (targetLayer, progress) = StackEditLayout.getTargetLayerAndProgress(
                layer,
                proxy.progress
            )
            val targetAlpha = mLayoutState.getAlphaInNormalState(targetLayer, progress)
            val targetShadowAlpha = mLayoutState.getShadowAlpha(targetLayer, progress)
            val targetMaskAlpha = mLayoutState.getMaskAlpha(targetLayer, progress)
            val targetTranslationY =
                mLayoutState.getTranslationYInNormalState(targetLayer, progress)
            val targetScale = mLayoutState.getScaleInNormalState(targetLayer, progress)
            if (child != null) {
                // Hidden views that must appear, and the new item itself, get alpha 1/256 so
                // dispatchDraw draws them while they fade in.
                if (child.alpha == 0f && targetAlpha > 0f || i == index) {
                    child.alpha = 1 / 256f
                }
                if (i == index) {
                    child.setShadowAlpha(targetShadowAlpha)
                    child.setMaskAlpha(targetMaskAlpha)
                    child.translationX = 0f
                    child.translationY = targetTranslationY
                    // The new item starts at scale 0 at its final Y, with shadow and mask already
                    // at their targets.
                    child.scaleX = 0f
                    child.scaleY = 0f
                    playAfterSetsEndAction = {
                        mAnimationHelper.apply {
                            animateSpringAlphaTo(item, 1f, springType)
                            animateSpringScaleTo(item, targetScale, springType)
                        }
                    }
                } else {
                    animWrapperList.apply {
                        add(child.getSpringAlpha(child.alpha, targetAlpha, alphaSpringType))
                        add(child.getSpringShadowAlpha(child.mShadowAlpha, targetShadowAlpha, alphaSpringType))
                        add(child.getSpringMaskAlpha(child.mMaskAlpha, targetMaskAlpha, alphaSpringType))
                        add(child.getSpringTranslationX(child.translationX, 0f, springType))
                        add(child.getSpringTranslationY(child.translationY, targetTranslationY, springType))
                        add(child.getSpringScale(child.scaleX, targetScale, springType))
                    }
                }
            }
            i++
        }
        // The new item is left out of this set; its own scale and alpha springs start in the end
        // callback.
        animSet.playTogether(animWrapperList)
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                playAfterSetsEndAction?.invoke()
            }
        })
        mAnimationHelper.playSet(animSet, null)
        postInvalidateOnAnimation()
    }

    /**
     * Shared inputs for the copy-view helpers. They append to copyViewAnimList, and finalScale is
     * the item scale they divide by to cancel the parent's scale.
     */
    data class AnimationParams(
        val copyViewAnimList: MutableList<StackEditAnimationWrapper>,
        val stackEditContainer: StackEditContainerView?,
        val launcher: Launcher?,
        val open: Boolean,
        val currentPosition: Int,
        val finalScale: Float,
        val duration: Long,
        val isAnimatingClosed: Boolean,
        var interpolator:TimeInterpolator
    )


    /**
     * Built when a drag starts. index follows the dragged item through swaps. The Y fields feed
     * the auto-scroll thresholds, and the scrolled flags record the last vertical direction seen
     * beyond the touch slop.
     */
    data class DragState(
        var index: Int,
        var item: StackItem,
        var dragView: View? = null,
        val originalScale: Float,
        val draggingScale: Float,
        val downX: Float,
        val downY: Float,
        var lastY: Float,
        val downTranslationX: Float,
        val downTranslationY: Float,
        var downPointerTranslationY: Float,
        var pointerTranslationY: Float,
        var accelerateStartTranslationY: Float,
        var accelerateEndTranslationY: Float,
        var maxAutoScrollTranslationY: Float,
        var isAutoScrollStarted: Boolean,
        var isAutoScrollingUp: Boolean,
        var isAutoScrollingDown: Boolean,
        var hasScrolledDown: Boolean,
        var hasScrolledUp: Boolean
        ) {
        /**
         * Always the view of the current item, so it stays right when item is replaced.
         */
        val view: StackEditContainerView
            get() = item.view
    }

    // Keeps the stack's item list and offsets, tracks the visible window,
    // and lays out and animates the child views.
    inner class Proxy {
        /**
         * Past the top bound the centre is the first item, and past the bottom bound it is the
         * last; within bounds the block decides.
         */
        private fun getCenterLayerViewIndexWithLimit(block: () -> Int): Int {
            return when {
                mTotalOffset > mMaxOffset -> 0
                mTotalOffset < mMinOffset -> maxScrollItemCount
                else -> block()
            }
        }

        /**
         * The same in both states: the index of the last item, or -1 when there are no items.
         */
        private val maxScrollItemCount: Int
            get() = when (mLayoutState) {
                LayoutState.FLAT, LayoutState.STACK -> childCount - 1
            }

        /**
         * Beyond a bound, only the excess is damped. With layer height 200 the damping range is
         * 300, so an offset of 100 becomes (1 - 1/(100/300 + 1))·300 = 75. The result is then
         * clamped to the overscroll bounds if overscroll is allowed, and to the normal bounds
         * otherwise.
         */
        private fun limitTotalOffset(allowOverScroll: Boolean = true) {
            var maxOffset = mMaxOffset
            var minOffset = mMinOffset
            if (mTotalOffset > maxOffset || mTotalOffset < minOffset) {
                // Damp the part beyond the scroll bounds instead of stopping hard
                var offset =
                    if (mTotalOffset > maxOffset) mTotalOffset - maxOffset else mTotalOffset - minOffset
                offset = calculateDampingCurveResult(
                    1f,
                    mMaxOverscrollOffsetDelta,
                    offset.absoluteValue
                )
                mTotalOffset =
                    Math.signum(mTotalOffset - (if (mTotalOffset > maxOffset) maxOffset else minOffset)) * offset + (if (mTotalOffset > maxOffset) maxOffset else minOffset)
            }
            if (allowOverScroll) {
                maxOffset = mMaxOverscrollOffset
            }
            if (allowOverScroll) {
                minOffset = mMinOverscrollOffset
            }
            if (mTotalOffset > maxOffset) {
                mTotalOffset = maxOffset
            }
            if (mTotalOffset < minOffset) {
                mTotalOffset = minOffset
            }
        }

        /**
         * Kept in display order; index i shows on layer i - centre index.
         */
        val items: MutableList<StackItem> = arrayListOf()
        /**
         * -1 until the first window update; the nearest centre can differ from the centre by one
         * once more than half a layer has scrolled.
         */
        var mNearestCenterLayerViewIndex = -1
        var mCenterLayerViewIndex = -1
        /**
         * Drawing centres for each state, read by dispatchDraw.
         */
        var mDrawingCenterIndexInStackState = -1
        var mDrawingCenterIndexInFlatState = -1
        /**
         * Inclusive window of indices that layout and squeeze iterate over, computed by the layout
         * from the centre.
         */
        var mLastLayerViewIndex = 0
        var mFirstLayerViewIndex = 0
        /**
         * Offsets are negative as the list scrolls on: 0 shows the first item in front, and
         * -layerHeight·(count-1) shows the last.
         */
        var mMaxOffset = 0f
        var mMinOffset = 0f
        var mMaxOverscrollOffset = 0f
        var mMinOverscrollOffset = 0f
        var mMaxOverscrollOffsetDelta = 0f
        var mTotalOffset = 0f
        var mProgress = 0f
        /**
         * Views removed from the list but still animating out; while it is non-empty, onLayout
         * does not touch offsets.
         */
        var mDeletingViews: CopyOnWriteArraySet<StackEditContainerView> = CopyOnWriteArraySet<StackEditContainerView>()

    
        val maxOffset: Float
            get() = mMaxOffset

        val minOffset: Float
            get() = mMinOffset

        val allItems: List<StackItem>
            get() = items

        val childCount: Int
            get() = items.size

        /**
         * Matches by ItemInfo equality and returns the first match, or null.
         */
        fun getItemByItemInfo(itemInfo: ItemInfo) = items.firstOrNull { it.itemInfo == itemInfo }

        fun getItemAt(index: Int) = items.getOrNull(index)

        fun removeAllItems() {
            items.clear()
            mProxy.onUpdateOffsets()
        }

        fun removeItem(item: StackItem?) {
            items.remove(item)
            mProxy.onUpdateOffsets()
        }

        /**
         * An out-of-range index returns null and leaves the list and bounds as they are.
         */
        fun removeItemAt(index: Int): StackItem? {
            if (index in 0 until items.size) {
                val item = items.removeAt(index)
                mProxy.onUpdateOffsets()
                return item
            }
            return null
        }

        fun indexOfItem(itemInfo: ItemInfo): Int {
            items.forEachIndexed { index, item ->
                if (item.itemInfo == itemInfo) {
                    return index
                }
            }
            return -1
        }

        /**
         * Removes the higher index first so the lower one is still valid. For [a,b,c,d,e] with src
         * 1 and dst 3, removing d then b gives [a,c,e]; inserting d at 1 and b at 3 gives
         * [a,d,c,b,e]. Each remove and add recomputes the bounds.
         */
        fun swapTwoView(srcIndex: Int, dstIndex: Int) {
            if (srcIndex < dstIndex) {
                val dstItem = removeItemAt(dstIndex)
                val srcItem = removeItemAt(srcIndex)
                if (dstItem != null) {
                    addItem(dstItem, srcIndex)
                }
                if (srcItem != null) {
                    addItem(srcItem, dstIndex)
                }
            } else {
                val srcItem = removeItemAt(srcIndex)
                val dstItem = removeItemAt(dstIndex)
                if (srcItem != null) {
                    addItem(srcItem, dstIndex)
                }
                if (dstItem != null) {
                    addItem(dstItem, srcIndex)
                }
            }
            // Listeners hear about the swap only after both items are in place.
            mOnChildSwapEvent?.invoke(srcIndex, dstIndex)
        }

        fun onDeletingView(view: StackEditContainerView) {
            mDeletingViews.add(view)
        }

        fun onViewDeleted(view: StackEditContainerView) {
            mDeletingViews.remove(view)
        }

        val deletingViews: CopyOnWriteArraySet<StackEditContainerView>
            get() = mDeletingViews

        /**
         * True while any deleted view has not yet been reported as gone.
         */
        fun isDeletingViews(): Boolean {
            return mDeletingViews.isNotEmpty()
        }

        val progress: Float
            get() = mProgress

        val totalOffset: Float
            get() = mTotalOffset

        /**
         * Returns null for an index outside the list.
         */
        fun getProxyChildAt(index: Int) = items.getOrNull(index)?.view

        /**
         * Compares with == and returns -1 for a null or unknown view.
         */
        fun indexOfProxyChild(view: StackEditContainerView?): Int {
            items.forEachIndexed { index, item ->
                if (item.view == view) {
                    return index
                }
            }
            return -1
        }

        fun clearDeletingViews() {
            mDeletingViews.clear()
        }

        /**
         * Passes the layer of each index in the inclusive window along with its view, which may be
         * null.
         */
        fun forEachVisibleView(block: (layer: Int, view: StackEditContainerView?) -> Unit) {
            for (index in mFirstLayerViewIndex..mLastLayerViewIndex) {
                block.invoke(getLayer(index), getProxyChildAt(index))
            }
        }

        /**
         * Starts at the centre and moves towards the first index, then continues from just after
         * the centre to the last index.
         */
        fun forEachVisibleViewFromCenterToEdge(block: (layer: Int, view: StackEditContainerView?) -> Unit) {
            for (index in centerLayerViewIndex downTo mFirstLayerViewIndex) {
                block.invoke(getLayer(index), getProxyChildAt(index))
            }
            for (index in centerLayerViewIndex + 1..mLastLayerViewIndex) {
                block.invoke(getLayer(index), getProxyChildAt(index))
            }
        }

        /**
         * The bounds themselves count, so an offset of exactly 0 counts as overscrolled at the
         * top.
         */
        fun isOverScroll(): Boolean {
            return mTotalOffset >= mMaxOffset || mTotalOffset <= mMinOffset
        }

        val firstLayerViewIndex: Int
            get() = mFirstLayerViewIndex

        val lastLayerViewIndex: Int
            get() = mLastLayerViewIndex

        /**
         * The layer is the distance from the centre: index 5 with centre 3 is layer 2, and index 1
         * is layer -2.
         */
        fun getLayer(index: Int, centerIndex: Int = centerLayerViewIndex): Int {
            return index - centerIndex
        }

        /**
         * Without an argument it uses currentPosition, which already takes a pending
         * click-to-close position into account.
         */
        fun updateDrawingCenterLayerViewIndexInFlatState(index: Int = currentPosition) {
            mProxy.mDrawingCenterIndexInFlatState = index
        }

        val centerLayerViewIndex: Int
            get() = mCenterLayerViewIndex

        val nearestCenterLayerViewIndex: Int
            get() = mNearestCenterLayerViewIndex

        /**
         * Wraps the info and view in a new item at the end of the list.
         */
        fun addItem(itemInfo: ItemInfo, view: StackEditContainerView) {
            items.add(StackItem(itemInfo, view))
            mProxy.onUpdateOffsets()
        }

        fun addItem(item: StackItem) {
            items.add(item)
            mProxy.onUpdateOffsets()
        }

        /**
         * With layer height 200 and 5 items, the bounds are 0..-800, the damping range is 300 and
         * the overscroll bounds are 300..-1100. With no items, maxScrollItemCount is -1, so the
         * minimum becomes +200.
         */
        fun onUpdateOffsets() {
            mMaxOffset = 0F
            mMinOffset = -(mLayerHeight * maxScrollItemCount).toFloat()

            mMaxOverscrollOffsetDelta = mLayerHeight.toFloat() * 1.5F
            mMaxOverscrollOffset = (mMaxOffset) + (mMaxOverscrollOffsetDelta)
            mMinOverscrollOffset = (mMinOffset) - (mMaxOverscrollOffsetDelta)
        }

        /**
         * Inserts at the given index, shifting later items one layer further.
         */
        fun addItem(item: StackItem, index: Int) {
            items.add(index, item)
            mProxy.onUpdateOffsets()
        }

        /**
         * Recomputes the total offset: [block] maps the current offset to the new one, which is
         * snapped to whole layers when [isStack], clamped to the bounds unless [allowOverScroll],
         * and the visible window follows. [animStart], [finish] and [endSpecFlat] only tell why
         * the offset is refreshed.
         */
        fun onUpdateTotalOffset(
            allowOverScroll: Boolean = false,
            isStack: Boolean = mLayoutState == LayoutState.STACK,
            animStart: Boolean = false,
            finish: Boolean = false,
            endSpecFlat: Boolean = true,
            updateDrawingLayers: Boolean = true,
            block: (Float) -> Float = { it }
        ) {
            // Maps the current offset through block, snaps it to whole layers when isStack, limits
            // it, and updates the window. For example, -450 with layer height 200 snaps to
            // round(-2.25)·200 = -400. animStart, finish and endSpecFlat are not read here.
            // Nothing happens while the layer height is 0.
            val alignTotalOffset = isStack
            if (mLayerHeight == 0) {
                if (LogUtilsConfig.DEBUG_STACK) LogUtils.d("STACK-StackEditView", "alignTotalOffset: mLayerHeight is 0!") else Unit
                return
            }
            mTotalOffset = block(mTotalOffset)
            if (alignTotalOffset) {
                mTotalOffset = (mTotalOffset / mLayerHeight).roundToInt() * mLayerHeight.toFloat()
            }
            limitTotalOffset(allowOverScroll)
            updateVisibleWindow(updateDrawingLayers)
        }

        /**
         * Offset -450 with layer height 200 gives progress 0.25 and centre 2, so the nearest is 2.
         * Offset -550 gives 0.75, centre 2, nearest 3. Past the top, offset 75 gives progress
         * -0.375 with centre 0. Past the bottom, offset -900 against minimum -800 gives 0.5 with
         * the last index as centre.
         */
        private fun updateVisibleWindow(updateDrawingLayers: Boolean) {
            if (mLayerHeight == 0 || height == 0) return
            mProgress =
                when {
                    mTotalOffset > mMaxOffset -> -(mTotalOffset - mMaxOffset) / mLayerHeight
                    mTotalOffset < mMinOffset -> -(mTotalOffset - mMinOffset) / mLayerHeight
                    else -> -mTotalOffset % mLayerHeight / mLayerHeight
                }
            // the layer the current offset has scrolled into
            val newCenter = getCenterLayerViewIndexWithLimit { (-mTotalOffset / mLayerHeight).toInt() }
            val centerChanged = mCenterLayerViewIndex != newCenter
            if (centerChanged) mCenterLayerViewIndex = newCenter
            mFirstLayerViewIndex = mStackEditLayout.getFirstLayerViewIndex(mCenterLayerViewIndex)
            mLastLayerViewIndex = mStackEditLayout.getLastLayerViewIndex(mCenterLayerViewIndex, childCount)
            // the center layer, or the next one once more than half of it is scrolled past
            val newNearestCenter = getCenterLayerViewIndexWithLimit { mCenterLayerViewIndex + mProgress.roundToInt() }
            if (mNearestCenterLayerViewIndex != newNearestCenter) {
                // The first computation only records the index; later changes also move the
                // current position.
                if (mNearestCenterLayerViewIndex != -1) setCurrentPosition(newNearestCenter)
                mNearestCenterLayerViewIndex = newNearestCenter
            }
            // Callers that pass false keep the previous stack drawing centre.
            if (updateDrawingLayers) {
                mDrawingCenterIndexInStackState = mNearestCenterLayerViewIndex
            }
            // Subclasses are told only when the integer centre really changes.
            if (centerChanged) onCenterLayerChanged(mCenterLayerViewIndex)
        }

        /**
         * Hides the item and sets it to its layer's scale at zero progress and to the given Y, so
         * it can later fade in without jumping.
         */
        fun setInvisibleViewsInNormalState(index: Int, targetTranslationY: Float) {
            val child = getProxyChildAt(index)
            val layer = getLayer(index)
            if (child != null) {
                child.alpha = 0F
                child.setShadowAlpha(0F)
                child.setMaskAlpha(0F)
                val scale = mLayoutState.getScaleInNormalState(layer, 0F)
                child.scaleX = scale
                child.scaleY = scale
                child.translationY = targetTranslationY
            }
        }

        /**
         * Views that are out of scope, and every view when withAnim is false, are set at once; the
         * rest spring to their targets. Alpha becomes 0 on the maximum layer while overscrolled
         * and on layers out of scope.
         */
        fun onLayoutChildrenInStackState(
            springType: ViewSpringAnimationHelper.SpringType,
            alphaSpringType: ViewSpringAnimationHelper.SpringType?,
            isTranslation: Boolean = true,
            withAnim: Boolean = true
        ) {
            val helper = mAnimationHelper
            val view = this@StackEditView
            for (index in 0 until childCount) {
                val layer = getLayer(index)
                val child = getProxyChildAt(index)
                StackEditLayout.getTargetLayerAndProgress(layer, progress).let { (targetLayer, targetProgress) ->
                    if (child != null) {
                        val alpha = when {
                            mProxy.isOverScroll() && view.isEqualMaxLayer(targetLayer) ||
                            view.meetLayerScope(targetLayer) -> 0F
                            else -> mLayoutState.getAlphaInNormalState(targetLayer, targetProgress)
                        }
                        val shadowAlpha = mStackEditLayout.getShadowAlpha(targetLayer, targetProgress)
                        val maskAlpha = mStackEditLayout.getMaskAlpha(targetLayer, targetProgress)
                        val translationY = mStackEditLayout.getTranslationYInNormalState(targetLayer, targetProgress)
                        val scale = mStackEditLayout.getScaleInNormalState(targetLayer, targetProgress)
                        if (view.meetLayerScope(targetLayer) && isTranslation || !withAnim) {
                            child.alpha = alpha
                            child.setShadowAlpha(shadowAlpha)
                            child.setMaskAlpha(maskAlpha)
                            child.scaleX = scale
                            child.scaleY = scale
                            child.translationX = 0F
                            child.translationY = translationY
                        } else {
                            helper.animateSpringAlphaTo(child, alpha, alphaSpringType)
                            helper.animateSpringShadowAlphaTo(child, shadowAlpha, alphaSpringType)
                            helper.animateSpringMaskAlphaTo(child, maskAlpha, alphaSpringType)
                            helper.animateSpringTranslationXTo(child, 0F, springType)
                            helper.animateSpringTranslationYTo(child, translationY, springType)
                            helper.animateSpringScaleTo(child, scale, springType)
                        }
                    }
                }
            }
        }

        /**
         * Every item gets the flat scale, full alpha and no shadow or mask. The dragged item's
         * slot is filled by the placeholder at 0.1 alpha, because the dragged view follows the
         * finger and is not laid out here. Nothing happens while the layer height is 0.
         */
        fun onLayoutChildrenInFlatState(
            springType: ViewSpringAnimationHelper.SpringType = StackSpringType.SCROLL,
            alphaSpringType: ViewSpringAnimationHelper.SpringType? = null,
            isTranslation: Boolean = true
        ) {
            if (mLayerHeight == 0) return
            val helper = mAnimationHelper
            val view = this@StackEditView
            val dragIndex = mDragState?.index
            for (index in 0 until childCount) {
                var child: View? = getProxyChildAt(index)
                val layer = getLayer(index)
                val scale = mStackEditLayout.mScaleInFlatState
                val translationY = getTranslationYInFlatStateForLayer(layer, progress)
                val alpha =
                    if (dragIndex != null && index == dragIndex) {
                        child = mDragDstView
                        0.1F
                    } else {
                        1F
                    }
                if (child != null) {
                    // A zero alpha becomes 0.00390625 so the view is drawn while the spring brings
                    // it in.
                    if (child.alpha == 0F) {
                        child.alpha = 0.00390625F
                    }
                    if (child is StackEditContainerView) {
                        // Shadow and mask apply only to item containers, not to the placeholder.
                        if (view.meetLayerScope(layer) && isTranslation) {
                            child.setShadowAlpha(0F)
                            child.setMaskAlpha(0F)
                        } else {
                            helper.animateSpringShadowAlphaTo(child, 0F, alphaSpringType)
                            helper.animateSpringMaskAlphaTo(child, 0F, alphaSpringType)
                        }
                    }

                    // Views out of scope jump straight to their flat values; the others spring
                    // there.
                    if (view.meetLayerScope(layer) && isTranslation) {
                        child.alpha = alpha
                        child.scaleX = scale
                        child.scaleY = scale
                        child.translationX = 0F
                        child.translationY = translationY
                    } else {
                        helper.animateSpringAlphaTo(child, alpha, alphaSpringType)
                        helper.animateSpringScaleTo(child, scale, springType)
                        helper.animateSpringTranslationXTo(child, 0F, springType)
                        helper.animateSpringTranslationYTo(
                            child,
                            translationY,
                            springType,
                            0.01F
                        )
                    }
                }
            }
        }

    
        /**
         * Removes the item at once but keeps its view drawing next to the neighbour that takes its
         * place, then springs the remaining items into the gap. The caller's close-icon animation
         * is wrapped and started here.
         */
        open fun playFillingAnimOnDeleting(
            deletingView: StackEditContainerView,
            anim: StackEditAnimationSet,
            springType: SpringType
        ) {
            // With two items before removal only one is left, so the relayout animation and the
            // fill listener are skipped.
            val hasSkipAnim = childCount == 2
            val animSet = StackEditAnimationSet()
            val oldSet = mFillingOnDeleteAnim
            oldSet?.cancel()

            mFillingOnDeleteAnim = animSet

            val animList = mutableListOf<StackEditAnimationWrapper?>()

            val deletedIndex: Int = mProxy.indexOfProxyChild(deletingView)
            val deletedItem: StackItem? = mProxy.getItemAt(deletedIndex)
            val deletedLayer: Int = mProxy.getLayer(deletedIndex)
            mProxy.onDeletingView(deletingView)
            // The next item fills the slot; the deleted card draws above it when it was at or
            // after the centre and below it otherwise. When there is no next item, the previous
            // one fills and the card draws above it.
            var fillingItem = mProxy.getItemAt(deletedIndex + 1)?.apply {
                if (deletedLayer >= 0) drawAfter.add(deletingView) else drawBefore.add(deletingView)
            }
            if (fillingItem == null) {
                fillingItem = mProxy.getItemAt(deletedIndex - 1)?.apply {
                    drawAfter.add(deletingView)
                }
            }
            // Removed before the offset update so bounds and centre already reflect the shorter
            // list.
            mProxy.removeItem(deletedItem)
            onUpdateTotalOffset(false, mLayoutState == LayoutState.STACK)
            if (!hasSkipAnim) animList.addAll(
                getOnLayoutChildrenAnimList(springType)
            )
            // Running animations and the touch state are cleared, so the new relayout set is the
            // only one driving the items.
            mAnimationHelper.onDestroy()
            mTouchEventHelper.resetTouchState()
            animSet.playTogether(animList)
            mAnimationHelper.playSet(
                animSet,
                TracePrintUtil.Type.STACK_SCROLLING_FINISH_DELETE
            )
            // FillingOnDeleteListener gets the deleted view and the filling item when the
            // close-icon animation finishes.
            val closeIconAnim = StackEditAnimationSet()
            closeIconAnim.play(StackEditAnimationWrapper(anim))
            if (!hasSkipAnim) closeIconAnim.addListener(
                FillingOnDeleteListener(
                    this@StackEditView,
                    deletingView, Ref.ObjectRef<StackItem?>().apply {
                        element = fillingItem
                    })
            )
            closeIconAnim.start()

            // Removal listeners are told about the item after the animations have started; when
            // the index is not found there is no item and they are not told.
            deletedItem?.let { mOnChildRemoveEvent?.invoke(it) }
        }

        /**
         * Builds the springs that move each item to its target in layoutState, or in the current
         * state when null. Alpha always follows the current state; shadow is only included when
         * shadowTranslation is set. Views out of scope with isTranslation set are set at once
         * instead.
         */
        open fun getOnLayoutChildrenAnimList(
            springType: SpringType,
            alphaSpringType: SpringType = StackSpringType.CELL_ALPHA_CHANGE,
            layoutStateOrNull: LayoutState? = mLayoutState,
            isTranslation: Boolean = false,
            shadowTranslation: Boolean = false,
            onEachTransYProgress: ((StackEditContainerView, Int) -> ((Float) -> Unit)?)? = null
        ): MutableList<StackEditAnimationWrapper?> {
            // A null state means the current one.
            val layoutState = layoutStateOrNull ?: mLayoutState
            val animLists = mutableListOf<StackEditAnimationWrapper?>()
            // Iterates over this view's child indices and uses each one as an item index; indices
            // with no item give null and are skipped.
            forEachIndexed { index, _ ->
                getProxyChildAt(index)?.apply {
                    val originalLayer = getLayer(index)
                    val layerAndProgress =
                        StackEditLayout.getTargetLayerAndProgress(originalLayer, progress)
                    val layer = layerAndProgress.first
                    val progressInLayer = layerAndProgress.second

                    // Overscroll on the maximum layer and layers out of scope are hidden;
                    // otherwise the current state's alpha is used.
                    val targetAlpha: Float = when {
                        mProxy.isOverScroll() && isEqualMaxLayer(layer) -> 0f
                        meetLayerScope(layer) -> 0f
                        else -> mLayoutState.getAlphaInNormalState(
                            layer,
                            progressInLayer
                        )
                    }
                    val shadowAlpha: Float = layoutState.getShadowAlpha(layer, progressInLayer)
                    val maskAlpha: Float = layoutState.getMaskAlpha(layer, progressInLayer)
                    val targetTransY = layoutState.getTranslationYInNormalState(layer, progressInLayer
                    )
                    val targetScale = layoutState.getScaleInNormalState(layer, progressInLayer)
                    // A hidden view that must appear gets alpha 0.00390625 so it is drawn during
                    // its fade.
                    if (alpha == 0f && targetAlpha > 0) {
                        alpha = 0.00390625f
                    }
                    // Captured before any change so the Y spring starts from the view's current
                    // place.
                    var currentTransY = translationY
                    if (meetLayerScope(layer) && isTranslation) {
                        alpha = targetAlpha
                        setShadowAlpha(shadowAlpha)
                        setMaskAlpha(maskAlpha)
                        scaleX = targetScale
                        scaleY = targetScale
                        translationX = 0f
                        translationY = targetTransY
                    } else {
                        animLists += getSpringAlpha(alpha,
                            targetAlpha,
                            alphaSpringType
                        )
                        if (shadowTranslation) animLists += getSpringShadowAlpha(mShadowAlpha,
                            shadowAlpha,
                            alphaSpringType
                        )
                        animLists += getSpringMaskAlpha(mMaskAlpha, maskAlpha, alphaSpringType)
                        animLists += getSpringTranslationX(translationX, 0f, springType)
                        // The caller can supply a progress callback per view and original layer
                        // for the Y spring.
                        animLists += getSpringTranslationY(currentTransY,
                            targetTransY,
                            springType,
                            onProgress = onEachTransYProgress?.invoke(this, originalLayer)
                        )
                        animLists += getSpringScale(scaleX,
                            targetScale,
                            springType
                        )
                    }
                }
            }
            // Asks for a redraw on the next frame, since some values were set directly above.
            postInvalidateOnAnimation()
            return animLists
        }
    }


    enum class ScrollDirection {
        X, Y
    }

    /**
     * drawBefore and drawAfter hold deleting views that dispatchDraw paints with this item; they
     * start empty.
     */
    data class StackItem(
        val itemInfo: ItemInfo, val view: StackEditContainerView,
        val drawBefore: MutableList<StackEditContainerView> = mutableListOf(),
        val drawAfter: MutableList<StackEditContainerView> = mutableListOf()
    )

    /**
     * Moves the total offset every animation frame while dragging near an edge. The speed is
     * driven by spring animations on SpringAutoScrollerSpeedProperty, and the offset change comes
     * from AutoScrollOffset.
     */
    @VisibleForTesting
    inner class SpringAutoScroller : Runnable {

        /**
         * Snapshot of the proxy's bounds, taken at construction and at each start; the overscroll
         * check compares against these.
         */
        private var mMaxOffset = 0f
        private var mMinOffset = 0f
        private var mIsOverScrollStarted = false
        private var mAllowOverscroll = false
        private var mIsRunning = false

        /**
         * Normal speed spring, using the auto-scroll speed spring type.
         */
        private var mSpringAnim =
            COUISpringAnimation(this, this.property).apply {
                setSpringType(StackSpringType.AUTO_SCROLL_SPEED)
            }

        /**
         * Exists only while overscroll is allowed; setOverScroll(false) drops it.
         */
        private var mOverScrollSpringAnim: COUISpringAnimation? = null

        @VisibleForTesting
        internal var mSpeed = 0f

        init {
            mMaxOffset = mProxy.maxOffset
            mMinOffset = mProxy.minOffset
        }

        val isRunning: Boolean
            get() = mIsRunning

        /**
         * Each read creates a new property object bound to this scroller.
         */
        private val property: FloatPropertyCompat<SpringAutoScroller>
            get() = SpringAutoScrollerSpeedProperty(this)

        override fun run() {
            if (!mIsRunning) {
                mIsRunning = true
            }
            // The first time the offset reaches a snapshot bound while overscroll is allowed,
            // mIsOverScrollStarted is set so this hand-off runs once per start. overDrag is 50
            // with the sign of mSpeed.
            if (!mIsOverScrollStarted && mAllowOverscroll) {
                if (mProxy.totalOffset >= mMaxOffset || mProxy.totalOffset <= mMinOffset) {
                    mIsOverScrollStarted = true
                    val overDrag = sign(mSpeed) * 50f
                    mSpringAnim.c()
                    mOverScrollSpringAnim?.p(overDrag)
                }
            }
            // The offset is not snapped to layers, and may overscroll only when allowed.
            mProxy.onUpdateTotalOffset(
                mAllowOverscroll, false, block = AutoScrollOffset(this@StackEditView, this@SpringAutoScroller)
            )
            // During a drag each frame also swaps past items as the list moves, then relays the
            // flat column.
            mDragState?.let {
                mTouchEventHelper.dragAndSwapViewsDuringAutoScrolling()
                mProxy.onLayoutChildrenInFlatState()
                invalidate()
            }
            // Re-posts itself; after stop, mIsRunning is false so the loop ends.
            postOnAnimation()
        }

        /**
         * Removes any pending run before posting, so at most one frame callback is waiting on the
         * outer view.
         */
        fun postOnAnimation() {
            if (mIsRunning) {
                removeCallbacks(this)
                postOnAnimation(
                    this
                )
            }
        }

        fun resetSpeed() {
            mSpeed = 0f
        }

        /**
         * Allowing overscroll builds a new overscroll spring; disallowing it stops and drops the
         * current one.
         */
        fun setOverScroll(allow: Boolean) {
            mAllowOverscroll = allow
            if (allow) {
                mOverScrollSpringAnim = COUISpringAnimation(
                    this, property
                ).apply {
                    setSpringType(StackSpringType.AUTO_SCROLL_SPEED_OVER_SCROLL)
                }
            } else {
                mOverScrollSpringAnim?.c()
                mOverScrollSpringAnim = null
            }
        }

        fun setSpeed(speed: Float) {
            mSpringAnim.p(speed)
        }

        /**
         * Refreshes the bound snapshot and resets the overscroll flags; overscroll stays off until
         * setOverScroll(true).
         */
        fun start() {
            mMaxOffset = mProxy.maxOffset
            mMinOffset = mProxy.minOffset
            mIsRunning = true
            mIsOverScrollStarted = false
            mAllowOverscroll = false
            postOnAnimation()
        }

        /**
         * Removing the callback first means no further frame runs after this returns.
         */
        fun stop() {
            removeCallbacks(this)
            mIsRunning = false
            mIsOverScrollStarted = false
            mAllowOverscroll = false
        }
    }

    // Touch helper
    open inner class TouchEventHelper {
        /**
         * Down and last positions of the active pointer, and the total offsets at the down and the
         * last move; vertical scrolling uses the down offset plus the finger's Y distance.
         */
        private var mDownMotionY = 0f
        private var mDownMotionX = 0f
        private var mDownTotalOffset = 0f
        private var mLastMotionY = 0f
        private var mLastMotionX = 0f
        private var mLastTotalOffset = 0f
        private var mScrollDirection: ScrollDirection? = null

        private var mLongClickHelper : StackEditLongClickHelper? = null
        private var mVelocityTracker: VelocityTracker? = null

        private val invalidPointer = -1
        /**
         * Active pointer id, -1 when none; moves with an unknown pointer are ignored.
         */
        private var mActivePointerId = -1

        private val viewConfiguration: ViewConfiguration =
            ViewConfiguration.get(this@StackEditView.context)
        private val mTouchSlop: Int = viewConfiguration.getScaledTouchSlop()
        private val mMaximumVelocity: Int = viewConfiguration.getScaledMaximumFlingVelocity()

        /**
         * Claims every gesture once there are children, so items do not receive touches directly.
         * A touch on the swiped item's delete view is left to the children. Downs and ups are
         * handled here, and moves only start scrolling.
         */
        fun onInterceptTouchEvent(event: MotionEvent): Boolean {
            if (childCount <= 0) return false
            mScrollXView?.let { scrollXView ->
                val deleteView = scrollXView.mDeleteView
                if (deleteView != null && deleteView.isInViewRect(event.x, event.y)) {
                    return false
                }
            }
            acquireVelocityTrackerAndAddMovement(event)
            setLongClickHelper(event)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    setTraceTypeOnActionDown()
                    onActionDown(event)
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    onSecondaryPointerUp(event)
                    releaseVelocityTracker()
                }
                MotionEvent.ACTION_MOVE -> {
                    when (mEditState) {
                        // Once a scroll or drag has started, moves are left to onTouchEvent.
                        EditState.DRAGGING, EditState.SCROLLING_X, EditState.SCROLLING_Y -> {
                        }
                        else -> {
                            if (mActivePointerId != invalidPointer) {
                                determineScrollingStart(event)
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    setTraceTypeOnActionUpOrCancel()
                    resetTouchState()
                }
            }
            return true
        }

        /**
         * With no children nothing is consumed. ACTION_DOWN needs no case here because
         * onInterceptTouchEvent has already handled it.
         */
        fun onTouchEvent(event: MotionEvent): Boolean {
            if (childCount <= 0) return false
            acquireVelocityTrackerAndAddMovement(event)
            setLongClickHelper(event)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_POINTER_UP -> {
                    onSecondaryPointerUp(event)
                    releaseVelocityTracker()
                }
                MotionEvent.ACTION_MOVE -> {
                    // A move whose active pointer is missing from the event is consumed and
                    // ignored.
                    val activePointerIndex = event.findPointerIndex(mActivePointerId)
                    if (activePointerIndex == -1) {
                        return true
                    }
                    onActionMove(event, activePointerIndex)
                }
                MotionEvent.ACTION_UP -> {
                    setTraceTypeOnActionUpOrCancel()
                    val activePointerIndex = event.findPointerIndex(mActivePointerId)
                    if (activePointerIndex == -1) {
                        return true
                    }
                    onActionUp(event, activePointerIndex)
                }
                MotionEvent.ACTION_CANCEL -> {
                    setTraceTypeOnActionUpOrCancel()
                    // A cancel during a drag is consumed without resetting, leaving the drag state
                    // intact.
                    if (mEditState == EditState.DRAGGING) {
                        return true
                    }
                    // Any other cancel stops scrolling and animations, snaps the offset and
                    // bounces the items back into place.
                    mSpringScroller.abortAnimation()
                    mSpringAutoScroller.stop()
                    mAnimationHelper.cancelAndClearSets()
                    resetTouchState()
                    mProxy.onUpdateTotalOffset(false, true)
                    onLayoutChildren(StackEditAnimationHelper.StackSpringType.BOUNCE)
                }
            }
            return true
        }

        /**
         * One tracker lives from the first event until released; every event is added to it.
         */
        private fun acquireVelocityTrackerAndAddMovement(ev: MotionEvent) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain()
            }
            mVelocityTracker?.addMovement(ev)
        }

        /**
         * Announces the new position, counted from 1, for touch exploration.
         */
        private fun announceSwapPosition(dragView: View, position: Int) {
            val announcer = DragViewStateAnnouncer.createFor(dragView)
            val message = String.format(
                this@StackEditView.context.resources.getString(R.string.move_to_position),
                position
            )
            announcer?.announce(message)
        }

        /**
         * A scroll starts once either axis has moved more than the touch slop since the last
         * recorded point. With slop 24, a move of 25 starts one and a move of 24 does not.
         */
        private fun determineScrollingStart(ev: MotionEvent) {
            val pointerIndex = ev.findPointerIndex(mActivePointerId)
            if (pointerIndex == invalidPointer) return
            val x = ev.getX(pointerIndex)
            val y = ev.getY(pointerIndex)
            val xDiff = abs((x - mLastMotionX)).toInt()
            val yDiff = abs((y - mLastMotionY)).toInt()
            val touchSlop = mTouchSlop
            val touchRoundSlop = round(touchSlop.toFloat())
            if (yDiff > touchRoundSlop || xDiff > touchRoundSlop) {
                onScrollingStart(xDiff, yDiff, x, y)
            }
        }

        /**
         * With mViewHeight 600 and the next view at scaleY 0.9, the offset is 90. If the next view
         * sits at Y 400, the dragged view swaps once its Y passes 310; the previous view is tested
         * the same way in the other direction. Returns -1 when neither applies.
         */
        private fun getSwapTargetInFlat(dragState: DragState): Int {
            val dragIndex: Int = dragState.index
            val nextView: StackEditContainerView? = mProxy.getProxyChildAt(dragIndex + 1)
            val preView: StackEditContainerView? = mProxy.getProxyChildAt(dragIndex - 1)
            if (nextView != null) {
                val nextParentClientY = dragState.view.translationY
                val nextChildClientY = nextView.translationY
                val offset = mViewHeight.toFloat() * nextView.scaleY / 6
                val nextViewCenterClientY = nextChildClientY - offset
                if (nextParentClientY > nextViewCenterClientY) {
                    return dragIndex + 1
                }
            }
            if (preView != null) {
                val preParentClientY = dragState.view.translationY
                val preChildClientY = preView.translationY
                val offset = mViewHeight * preView.scaleY / 6
                val prevViewCenterClientY = preChildClientY + offset
                if (preParentClientY < prevViewCenterClientY) {
                    return dragIndex - 1
                }
            }
            return -1
        }

        /**
         * The first pointer becomes the active pointer, and the offset at the down is kept for
         * vertical deltas.
         */
        private fun initTouchState(ev: MotionEvent) {
            mDownMotionX = ev.x
            mDownMotionY = ev.y
            mDownTotalOffset = mProxy.totalOffset
            mLastTotalOffset = mDownTotalOffset

            mLastMotionX = mDownMotionX
            mLastMotionY = mDownMotionY

            mActivePointerId = ev.getPointerId(0)

        }

        /**
         * Wraps around: before the first child goes to the last and past the last goes to the
         * first, using this view's child count. The target gets focus and is scrolled to the
         * front.
         */
        private fun navigationToPosition(targetPosition: Int) {
            var position = targetPosition
            if (position < 0) {
                position = childCount - 1
            } else if (position >= childCount) {
                position = 0
            }
            HoverUtils.resetCurrentHover()
            mProxy.getProxyChildAt(position)?.reqAccessibilityFocus()
            scrollToPosition(position)
            onLayoutChildren(StackSpringType.FOCUS_NAVIGATION_SCROLL)
        }

        /**
         * When the active pointer lifts, the other of the first two pointers takes over and the
         * down values restart from it. The offset reached so far becomes the new base, so the list
         * does not jump.
         */
        private fun onSecondaryPointerUp(event: MotionEvent) {
            val pointerIndex = event.actionIndex
            val pointerId = event.getPointerId(pointerIndex)
            if (pointerId == mActivePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                val newPointerIndex = if (pointerIndex == 0) 1 else 0
                mDownMotionX = event.getX(newPointerIndex)
                mDownMotionY = event.getY(newPointerIndex)
                mDownTotalOffset = mLastTotalOffset
                mLastMotionX = mDownMotionX
                mLastMotionY = mDownMotionY
                mActivePointerId = event.getPointerId(newPointerIndex)
                if (mVelocityTracker != null) {
                    mVelocityTracker!!.clear()
                }
            }
        }

        /**
         * This method handles the move event of motion event.
         *
         * @param event Event
         * @param pointerIndex Index of the pointer.
         */
        private fun onActionMove(event: MotionEvent, pointerIndex: Int) {
            val state = mEditState

            // Idle, fling-intercepted and phase-one states only look for a scroll start; vertical
            // and horizontal scrolling follow the pointer; dragging moves are ignored here.
            when (state) {
                EditState.NORMAL,
                EditState.INTERCEPT_FROM_FLING,
                EditState.SCROLLING_X_PHASE1 -> determineScrollingStart(event)
                EditState.SCROLLING_Y -> onScrollingY(event, pointerIndex)

                EditState.SCROLLING_X -> onScrollingX(event, pointerIndex)
                else -> {}
            }
        }

        /**
         * This method handles the up event of motion event.
         *
         * @param event Event
         * @param pointerIndex Index of the pointer.
         */
        private fun onActionUp(event: MotionEvent, pointerIndex: Int) {
            // Most states end with resetLayout, which snaps and bounces the items. The first
            // horizontal phase, the vertical fling and a horizontal swipe decide for themselves
            // whether to do so. A drag adds nothing and takes the reset.
            val state = mEditState

            var boResetLayout = true
            when (state) {
                EditState.DRAGGING -> {
                }

                EditState.NORMAL,
                EditState.INTERCEPT_FROM_FLING -> onActionUpAtNormalOrInterceptFromFling()

                EditState.SCROLLING_Y -> boResetLayout = onScrollingYFinished()
                // The long-click helper is re-enabled and sees the up before the subclass hook
                // runs.
                EditState.SCROLLING_X_PHASE1 -> {
                    boResetLayout = false
                    if (mLongClickHelper != null) {
                        mLongClickHelper!!.enable()
                    }

                    if (mLongClickHelper != null) {
                        mLongClickHelper!!.onTouchEvent(event)
                    }
                    onActionUpAtScrollingXPhase1()
                }

                EditState.SCROLLING_X -> {
                    if (mLongClickHelper != null) {
                        mLongClickHelper!!.enable()
                    }

                    mLongClickHelper?.onTouchEvent(event)

                    // Horizontal velocity in pixels per second, capped at the system maximum; 0
                    // when there is no tracker.
                    val velocityX = mVelocityTracker?.run {
                        computeCurrentVelocity(1000, mMaximumVelocity.toFloat())

                        getXVelocity(mActivePointerId)
                    } ?: 0f
                    mLastMotionX = event.getX(pointerIndex)
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(
                            TAG, "onScrollingXFinished: X velocity = " +
                                    "$velocityX, motionX = $mLastMotionX"
                        )
                    }

                    // The swiped item decides the outcome; without one the layout is reset.
                    boResetLayout = mScrollXView?.onScrollingXFinished(
                        mLastMotionX, velocityX
                    ) ?: true
                }
            }

            if (boResetLayout) {
                resetLayout()
            }
        }

        /**
         *
         * The method executes scrolling horizontally.
         *
         * @param event motion event
         * @param pointerIndex Index of the pointer.
         */
        private fun onScrollingX(
            event: MotionEvent, pointerIndex: Int
        ) {
            // Ignored until the view has a width.
            if (width == 0) {
                return
            }

            mLastMotionX = event.getX(pointerIndex)

            // Set target's TX
            val targetTX = mLastMotionX

            // Once the item reports its swipe state, the parent is asked not to intercept.
            mScrollXView?.withScrollXState { _, _, _ -> requestDisallowInterceptTouchEvent(true) }
            mScrollXView?.onScrollingX(targetTX) { _, view, transX -> onScrollingXSqueeze(view, transX) }
        }

        /**
         * For edit mode, when dragging horizontally, emulate the stretching and compression
         * effects of springs on the surrounding widget cards after moving them.
         */
        fun onScrollingXSqueeze(
            srcView: StackEditContainerView,
            targetTX: Float,
            restore: Boolean = false
        ) {
            // Pushes the items after the swiped one along Y by a damped share of the swipe, or
            // springs them back when restore is set. 2x1 and Breeno stacks are skipped.
            if (mStackType == StackType.TYPE_2X1 || srcView is BreenoStackEditContainerView) {
                // 不适用于2x1
                return
            }

            val proxy = mProxy
            val helper = mAnimationHelper
            // Damped against half the valid width: with width 1080, a swipe of -540 gives (1 -
            // 1/2)·540·-1 = -270.
            val maxMoveDistance = mValidSize[0] / 2.0f
            val dampingCurveFactor = calculateDampingCurveResult(
                1.0f,
                maxMoveDistance,
                targetTX
            )
            val springType = StackEditAnimationHelper.StackSpringType.SQUEEZE
            val maxSpringSwayRate: Float
            when (mLayoutState) {
                // A left swipe uses rate 0.2 and a right swipe 0.1, the same in both states.
                LayoutState.STACK -> maxSpringSwayRate = if (targetTX < 0) 0.2f else 0.1f

                LayoutState.FLAT -> maxSpringSwayRate = if (targetTX < 0) 0.2f else 0.1f
            }
            val srcIndex = proxy.indexOfProxyChild(srcView)
            val srcLayer = proxy.getLayer(srcIndex)
            var scale = 1.0f
            // Only the visible window is touched, and only items after the swiped one move.
            for (index in proxy.firstLayerViewIndex..proxy.lastLayerViewIndex) {
                val indexLayer = proxy.getLayer(index)
                val currentView = proxy.getProxyChildAt(index)
                if (indexLayer > srcLayer) {
                    if (restore) {
                        if (currentView != null) {
                            helper.animateSpringTranslationYTo(
                                currentView,
                                mLayoutState.getTranslationYInNormalState(
                                    indexLayer,
                                    proxy.progress
                                ),
                                springType
                            )
                        }
                    } else {
                        if (currentView != null) {
                            val currentOffsetY = AngleInterpolationUtils.getSqueezedTranslationY(
                                dampingCurveFactor,
                                maxSpringSwayRate,
                                scale,
                                mLayoutState.getTranslationYInNormalState(
                                    indexLayer,
                                    proxy.progress
                                )
                            )
                            helper.animateSpringTranslationYTo(
                                currentView, currentOffsetY, springType
                            )
                        }
                        if (mLayoutState == LayoutState.STACK) {
                            // In stack state each further item moves with half the previous item's
                            // share; flat items all use the same share.
                            scale *= 0.5f
                        }
                    }
                }
            }
        }

        /**
         * The method executes scrolling vertically.
         *
         * @param event motion event
         * @param pointerIndex Index of the pointer.
         */
        private fun onScrollingY(event: MotionEvent, pointerIndex: Int) {
            // The new offset is the offset at the down plus the finger's Y distance since then,
            // handed to the spring scroller, whose callback updates the proxy. An unmoved finger
            // only wakes the scroll bars.
            var position = event.getY(pointerIndex)
            val dy = position - mDownMotionY
            mLastMotionY = position
            // Compute the new absolute motion position and set it as the current motion.
            position = mDownTotalOffset + dy
            mLastTotalOffset = position
            if (dy == 0f) {
                awakenScrollBars()
            } else {
                mSpringScroller.scrollSpring(position)
            }
        }

        /**
         * Cleared and recycled, then dropped, so the next event obtains a fresh tracker.
         */
        private fun releaseVelocityTracker() {
            if (mVelocityTracker != null) {
                mVelocityTracker!!.clear()
                mVelocityTracker!!.recycle()
                mVelocityTracker = null
            }
        }

        /**
         * Resets the touch state, snaps the offset to layers in stack state, and springs every
         * item back to its place.
         */
        internal fun resetLayout() {
            resetTouchState()
            mProxy.onUpdateTotalOffset(false, mLayoutState == LayoutState.STACK)
            val springType =
                if (mEditState == EditState.SCROLLING_X) StackEditAnimationHelper.StackSpringType.DELETE_FILL else StackEditAnimationHelper.StackSpringType.BOUNCE
            onLayoutChildren(springType)
        }

        private fun setLongClickHelper(ev: MotionEvent) {
            // Only idle and scrolling states pass events to the long-click helper.
            if (mEditState.isNormal() || mEditState.isScrolling()) {
                if (mLongClickHelper != null) {
                    mLongClickHelper!!.onTouchEvent(ev)
                }
            }
        }

        /**
         * A down starts a scrolling trace and turns hardware layers on for the gesture.
         */
        private fun setTraceTypeOnActionDown() {
            TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.STACK_SCROLLING)
            mAnimationHelper.setViewSpringAnimTraceType(null)
            enableHardwareLayerForCachesIfNeeded(true)
            mIsOnTouchEvent = true
        }

        /**
         * An up or cancel ends the trace and lets layers turn off once animations finish, since
         * mIsOnTouchEvent becomes false.
         */
        private fun setTraceTypeOnActionUpOrCancel() {
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.STACK_SCROLLING)
            mAnimationHelper.setViewSpringAnimTraceType(null)
            enableHardwareLayerForCachesIfNeeded(false)
            mIsOnTouchEvent = false
        }

        /**
         * First walks the dragged item one step at a time towards srcIndex, then swaps it with
         * srcIndex. Logs and stops if either index is missing. Afterwards the drag index is
         * updated and the flat column relaid.
         */
        private fun swapViews(srcIndex: Int, dragState: DragState) {
            swapViewsBetweenIfNeeded(srcIndex, dragState)
            val srcView = mProxy.getProxyChildAt(srcIndex)
            val draggedView = dragState.view
            val dstIndex = mProxy.indexOfProxyChild(draggedView)
            if (srcView == null || srcIndex == -1 || dstIndex == -1) {
                LogUtils.e(
                    TAG, "swapViews: Failed to swap!" +
                            " srcView: " + srcView +
                            ", srcIndex: " + srcIndex +
                            ", dstIndex: " + dstIndex + "!"
                )
                return
            }

            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "swapViews: srcIndex: $srcIndex, dstIndex: $dstIndex!")
            }
            // The dragged view's own index is the other end of the swap.
            mProxy.swapTwoView(srcIndex, dstIndex)
            dragState.index = srcIndex
            mProxy.onLayoutChildrenInFlatState()
        }

        /**
         * Moving from index 2 to 5 swaps through 3 and 4 first, so every item between shifts by
         * one place instead of jumping.
         */
        private fun swapViewsBetweenIfNeeded(srcIndex: Int, dragState: DragState) {
            if (srcIndex - dragState.index > 1) {
                swapViews(srcIndex - 1, dragState)
            } else if (dragState.index - srcIndex > 1) {
                swapViews(srcIndex + 1, dragState)
            }
        }

        /**
         * Handle drag event. The following function does two things:
         * 1. Dragging the view.
         * 2. Sense and swap around two views if needed.
         *
         * @param motionX x-coordinate of dragging event
         * @param motionY y-coordinate of dragging event
         * @return true if swap orders.
         */
        fun dragAndSwapViews(motionX: Float, motionY: Float): Boolean {
            // Moves the dragged view with the finger, then swaps it with its neighbour when it has
            // crossed the threshold in the direction of travel. Returns true when it swapped.
            val dragState = mDragState ?: return false
            dragState.view.translationX = dragState.run { downTranslationX + motionX - downX }
            dragState.view.translationY = dragState.run { downTranslationY + motionY - downY }

            // The direction only changes after moving more than the touch slop from the last
            // recorded Y, which avoids flipping on small jitters.
            if (motionY > dragState.lastY + mTouchSlop) {
                dragState.hasScrolledUp = false
                dragState.hasScrolledDown = true
                dragState.lastY = motionY
            } else if (motionY < dragState.lastY - mTouchSlop) {
                dragState.hasScrolledUp = true
                dragState.hasScrolledDown = false
                dragState.lastY = motionY
            }

            // Depend on the drag direction and the location of the lifted pointer, calculate
            // the target index to exchange which is the index in the list.
            val orderChangedPosition = getSwapTargetInFlat(dragState)
            // The target must match the direction, lie inside the visible window, and there must
            // be no auto-scroll running, since auto-scroll does its own swapping.
            if (((dragState.hasScrolledUp
                        && orderChangedPosition < dragState.index)
                        || (dragState.hasScrolledDown
                        && orderChangedPosition > dragState.index))
                && orderChangedPosition != -1
                && orderChangedPosition >= mProxy.firstLayerViewIndex
                && orderChangedPosition <= mProxy.lastLayerViewIndex
                && !mSpringAutoScroller.isRunning) {
                swapViews(orderChangedPosition, dragState = dragState)
                // If touch Explore enabled, report the latest position of
                // the widget to the end-user.
                if (AccessibilityManagerCompat.isTouchExplorationEnabled(mContext)) {
                    announceSwapPosition(
                        dragState.view, orderChangedPosition + 1
                    )
                }
                return true
            }

            return false
        }

        // Auto-scrolls while the dragged view is held near the bottom edge.
        fun autoScrollIfNeededAtBottom(motionY: Float): Boolean {
            // Starts, speeds up or stops auto-scrolling from how far below the start threshold the
            // pointer's dragging Y is. Returns true while it is driving the scroll.
            val dragState = mDragState ?: return false
            // The first call records the pointer's dragging Y at the start of the drag.
            if (dragState.downPointerTranslationY == 0f) {
                dragState.downPointerTranslationY =
                    getDraggingTranslationY(motionY)
            }
            dragState.pointerTranslationY =
                getDraggingTranslationY(motionY)
            // At or past the start threshold the scroller starts once, and the offset is refreshed
            // with overscroll and no snapping.
            if (dragState.pointerTranslationY >= dragState.accelerateStartTranslationY) {
                if (!dragState.isAutoScrollStarted) {
                    mSpringAutoScroller.apply {
                        resetSpeed()
                        start()
                    }
                    dragState.isAutoScrollStarted = true
                    dragState.isAutoScrollingUp = true
                    dragState.isAutoScrollingDown = false
                    mProxy.onUpdateTotalOffset(true, false)
                }
                if (dragState.isAutoScrollStarted) {
                    // At or past the end threshold, full speed with overscroll allowed. Between
                    // the thresholds the speed ramps linearly: start 300, end 500 and pointer 400
                    // give ratio 0.5 and speed 0.5·25 + 5 = 17.5. Negative speeds scroll towards
                    // later items.
                    if (dragState.pointerTranslationY >= dragState.accelerateEndTranslationY) {
                        mSpringAutoScroller.apply {
                            this.setOverScroll(true)
                            this.setSpeed(-MAX_SCROLLING_SPEED)
                        }
                    } else {
                        val speedRatio =
                            (dragState.pointerTranslationY - dragState.accelerateStartTranslationY) / (dragState.accelerateEndTranslationY - dragState.accelerateStartTranslationY)
                        val speed = speedRatio * (MAX_SCROLLING_SPEED - MIN_SCROLLING_SPEED) + MIN_SCROLLING_SPEED
                        mSpringAutoScroller.apply {
                            this.setOverScroll(false)
                            this.setSpeed(-speed)
                        }
                    }
                    return true
                }
            } else if (dragState.pointerTranslationY < dragState.accelerateStartTranslationY) {
                // Back above the threshold, the scroller stops only if it was started from this
                // edge.
                if (mSpringAutoScroller.isRunning && dragState.isAutoScrollingUp) {
                    mSpringAutoScroller.stop()
                    dragState.isAutoScrollStarted = false
                }
            }
            return false
        }

        /**
         * Mirror of the bottom-edge case, with thresholds on the negative side and positive
         * speeds; it stops only a scroll started from the top.
         */
        fun autoScrollIfNeededAtTop(motionY: Float): Boolean {
            val dragState = mDragState ?: return false

            // 检查是否开始翻页
            if (dragState.downPointerTranslationY == 0f) {
                dragState.downPointerTranslationY = getDraggingTranslationY(motionY)
            }
            dragState.pointerTranslationY = getDraggingTranslationY(motionY)
            // The pointer must be at or above minus the start threshold.
            if (dragState.pointerTranslationY <= -dragState.accelerateStartTranslationY) {
                if (!dragState.isAutoScrollStarted) {
                    mSpringAutoScroller.apply {
                        resetSpeed()
                        start()
                    }
                    dragState.isAutoScrollStarted = true
                    dragState.isAutoScrollingUp = false
                    dragState.isAutoScrollingDown = true
                    mProxy.onUpdateTotalOffset(true, false)
                }
                if (dragState.isAutoScrollStarted) {
                    if (dragState.pointerTranslationY <= -dragState.accelerateEndTranslationY) {
                        mSpringAutoScroller.apply {
                            this.setOverScroll(true)
                            this.setSpeed(MAX_SCROLLING_SPEED)
                        }
                    } else {
                        // The distance past the threshold is measured with abs, so the same 5..30
                        // ramp applies.
                        val speedRatio =
                            (abs(dragState.pointerTranslationY) - dragState.accelerateStartTranslationY) / (dragState.accelerateEndTranslationY - dragState.accelerateStartTranslationY)
                        val speed = speedRatio * (MAX_SCROLLING_SPEED - MIN_SCROLLING_SPEED) + MIN_SCROLLING_SPEED
                        mSpringAutoScroller.apply {
                            this.setOverScroll(false)
                            this.setSpeed(speed)
                        }
                    }
                    return true
                }
            } else if (dragState.pointerTranslationY > -dragState.accelerateStartTranslationY) {
                if (mSpringAutoScroller.isRunning && dragState.isAutoScrollingDown) {
                    mSpringAutoScroller.stop()
                    dragState.isAutoScrollStarted = false
                }
            }
            return false
        }

        /**
         * Swaps the dragged view with the current swap target while auto-scrolling.
         */
        fun dragAndSwapViewsDuringAutoScrolling() {
            // Called every auto-scroll frame. It swaps with the current target, skipping frames
            // where an animation set is running or there is no target.
            val dragState = mDragState ?: return

            val swappedPosition = getSwapTargetInFlat(dragState)
            if (mAnimationHelper.isAnimSetRunning() || swappedPosition == -1) {
                return
            }

            swapViews(swappedPosition, dragState = dragState)
            // If touch Explore enabled, report the latest position of the widget to the end-user.
            if (AccessibilityManagerCompat.isTouchExplorationEnabled(mContext)) {
                announceSwapPosition(dragState.view, swappedPosition + 1)
            }
        }

        fun disableLongClickHelper() {
            cancelLongPressEffect()
            mLongClickHelper?.cancelLongClickEvent()
            mLongClickHelper?.disable()
        }

        fun cancelLongPressEffect() {
            mLongClickHelper?.run {
                cancelLongPressEffect()
                cancelAnim()
            }
        }

        /**
         * Moves the focus between the proxy children on key navigation.
         */
        fun dispatchKeyEvent(event: KeyEvent?): Boolean {
            // Only key downs are handled. Up moves focus to the previous item, and down or tab to
            // the next, wrapping around. The start index is the focused container, or 0 when focus
            // is elsewhere.
            if (event?.action == KeyEvent.ACTION_DOWN) {
                val targetView = findFocus()
                // Focus outside the items counts as index 0, so up then moves to the last item.
                val targetIndex = if (targetView is StackEditContainerView) {
                    mProxy.indexOfProxyChild(targetView)
                } else {
                    0
                }

                when (event?.keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        navigationToPosition(targetIndex - 1)
                        return true
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_TAB -> {
                        navigationToPosition(targetIndex + 1)
                        return true
                    }

                    else -> {}
                }
            }
            return false
        }
    
        /**
         * Moves the dragged view back inside the layer range when it has reached the first or last layer.
         */
        fun fixDraggingView() {
            // Snaps the offset, then pulls the dragged item back inside when it sits on or past
            // the maximum layer: it goes two before the last window index. At or below the minimum
            // layer it goes one after the first when no layer is partly scrolled, and two after it
            // otherwise.
            mDragState?.let { dragState ->
                mProxy.onUpdateTotalOffset()
                val layer = mProxy.getLayer(dragState.index)
                if (layer >= mStackEditLayout.mMaxLayer) {
                    swapViews(mProxy.lastLayerViewIndex - 2, dragState)
                } else if (layer <= mStackEditLayout.mMinLayer) {
                    if (mProxy.progress == 0f) {
                        swapViews(mProxy.firstLayerViewIndex + 1, dragState)
                    } else {
                        swapViews(mProxy.firstLayerViewIndex + 2, dragState)
                    }
                }
            }
        }

        /**
         * Records the down, stops a running fling (marking the gesture as intercepted from it),
         * replaces the long-click helper, and primes the spring scroller at the current offset
         * with zero velocity.
         */
        open fun onActionDown(event: MotionEvent) {
            initTouchState(event)
            if (LogUtilsConfig.DEBUG_STACK) {
                Log.d(TAG, "onActionDown: mSpringScroller.diff = ${mSpringScroller.diff}")
            }
            if (mSpringScroller.isRunning) {
                mSpringScroller.abortAnimation()
                mSpringAutoScroller.stop()
                mEditState = EditState.INTERCEPT_FROM_FLING
            }
            mLongClickHelper?.cancelLongPressEffect()
            mLongClickHelper?.cancelLongClickEvent()
            mLongClickHelper = initLongClickHelper(event, mDownMotionX, mDownMotionY)
            // The scroller starts each gesture from the proxy's current offset, so vertical moves
            // continue from where the list is.
            mSpringScroller.initBeforeScrollSpring(
                mProxy.totalOffset,
                startVelocity = 0f
            )
            if (mEditState == EditState.SCROLLING_X_PHASE1) {
                mLongClickHelper?.cancelLongClickEvent()
            }
        }

        open fun onActionUpAtNormalOrInterceptFromFling() {}

        open fun onActionUpAtScrollingXPhase1() {}

        /**
         * Horizontal wins only when the X distance is greater, so equal distances scroll
         * vertically. A horizontal start needs an item under the down point; without one the items
         * bounce back and the state stays idle.
         */
        open fun onScrollingStart(
            diffX: Int,
            diffY: Int,
            motionX: Float,
            motionY: Float
        ) {
            disableLongClickHelper()
            val direction = if (diffX > diffY) {
                // The offset is snapped first, so findView tests the views at their settled
                // layers.
                mProxy.onUpdateTotalOffset(false, mLayoutState == LayoutState.STACK)
                val touchedView = findView(mDownMotionX, mDownMotionY)
                if (touchedView == null) {
                    resetTouchState()
                    onLayoutChildren(StackEditAnimationHelper.StackSpringType.BOUNCE)
                    return
                }

                // A different item swiped earlier is recovered before this one becomes the swiped
                // item.
                setupViewOnScrollingStart(touchedView)

                if (mScrollXView != touchedView) {
                    mScrollXView?.onScrollingXFinishedToRecover()
                }
                mScrollXView = touchedView
                ScrollDirection.X
            } else {
                mScrollXView?.onScrollingXFinishedToRecover()
                mScrollXView = null
                ScrollDirection.Y
            }.also { mScrollDirection = it }
            mEditState = when (direction) {
                ScrollDirection.X -> {
                    EditState.SCROLLING_X
                }
                ScrollDirection.Y -> {
                    EditState.SCROLLING_Y
                }
            }
            // The down and last points move to the current point, so the scroll starts without a
            // jump by the slop distance.
            mDragState = null
            mLastMotionX = motionX
            mLastMotionY = motionY
            mDownMotionX = motionX
            mDownMotionY = motionY
            mDownTotalOffset = mProxy.totalOffset
            mLastTotalOffset = mDownTotalOffset
            requestDisallowInterceptTouchEvent(true)
            // Existing animation sets are cancelled so the finger takes over.
            mAnimationHelper.cancelAndClearSets(1)
        }

        /**
         * Gives the view its swipe distances from the layout and the callbacks for adding the
         * lottie view, reaching phase one, playing the delete fill and resetting the layout.
         */
        fun setupViewOnScrollingStart(view: StackEditContainerView) {
            view.onScrollingXStartInit(mValidSize[0], mStackEditLayout.getDeleteItemViewPhase1TransX(view),
                mStackEditLayout.getDeleteViewPhase1TransX(view), mStackEditLayout.getDeleteViewPhase2TransX(view), mAnimationHelper)
            view.onScrollingXStart(mStackEditLayout, mDownMotionX,
                onFirstAdd = AddLottieViewAction(this@StackEditView),
                onScrollToPhase1 = SetupScrollXStart(this@StackEditView, this),
                onDelete = PlayDeleteFillAnim(this@StackEditView),
                resetLayout = ResetLayoutAction(this))
        }

        /**
         * Drops the tracker, recovers any swiped item, and returns to idle with no active pointer
         * or long-click helper.
         */
        fun resetTouchState() {
            releaseVelocityTracker()
            mScrollXView?.onScrollingXFinishedToRecover()
            mScrollXView = null
            mEditState = EditState.NORMAL
            mActivePointerId = invalidPointer
            mLongClickHelper?.onDestroy()
            mLongClickHelper = null
        }

        /**
         * Without a layer height it only redraws and asks for a reset. Returns false when it
         * schedules its own motion, so onActionUp does not reset.
         */
        private fun onScrollingYFinished(): Boolean {
            if (mLayerHeight == 0) {
                invalidate()
                return true
            }
            // Velocity is read before a running scroller is stopped.
            val currentVelocity = mSpringScroller.currentVelocity
            if (LogUtilsConfig.DEBUG_STACK) {
                Log.d(TAG, "onScrollingYFinished: Y velocity = $currentVelocity")
            }
            if (mSpringScroller.isRunning) {
                mSpringScroller.abortAnimation()
                mSpringAutoScroller.stop()
            }
            val total = mProxy.totalOffset
            val maxOffset = mProxy.maxOffset
            val minOffset = mProxy.minOffset
            val offset = total

            // Releasing past a bound while moving further out, or not moving, vibrates and springs
            // back with the overscroll spring.
            if (offset > maxOffset && currentVelocity >= 0 || offset < minOffset && currentVelocity <= 0) {
                VibrationUtils.vibrate(context, 68, 65, true)
                resetTouchState()
                mProxy.onUpdateTotalOffset(false, true)
                onLayoutChildren(StackEditAnimationHelper.StackSpringType.OVERSCROLL)
                return false
            }
            resetTouchState()
            // Otherwise a stack flings and settles in the scroller, and a flat column uses the
            // fling-and-back variant; both are limited to the normal bounds.
            when(mLayoutState) {
                LayoutState.STACK -> {
                    mSpringScroller.flingSpring(currentVelocity, offset, minOffset, maxOffset)
                }
                LayoutState.FLAT -> {
                    mSpringScroller.flingAndBackSpring(currentVelocity, offset, minOffset, maxOffset)
                }
            }
            return false
        }
    }
}
