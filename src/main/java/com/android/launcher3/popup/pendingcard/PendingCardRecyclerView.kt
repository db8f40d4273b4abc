/*
 * Pages a vertical list of pending cards inside a popup, clips drawing to a rounded "visual area"
 * that can morph between card sizes, and fades a pin, a page indicator and two background layers
 * as cards scroll. Call init after the adapter and layout manager are set, then initLayout:
 * initLayout fills the clip arrays, positions pin and indicator, and sets mHasInitLayout, which
 * findCenterView and everything built on it requires. Touches go through dispatchTouchEvent, which
 * tracks velocity, drag direction and end-of-list over-slide. The layout manager's scroll callback
 * refreshes the visible views, per-card offsets and settle detection, while onScrollStateChanged
 * starts and schedules the background fades. mCardBounds, returned live by getClipPathRect, is the
 * shared geometry that hit tests, pin, indicator and clip path all read.
 */
package com.android.launcher3.popup.pendingcard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.FloatArrayEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.OrientationHelper
import com.android.common.config.AnimationConstant
import com.android.common.config.ConfigLogUtils
import com.android.common.util.OplusLauncherAnimUtils
import com.android.launcher.Launcher
import com.android.launcher.guide.PendingCardGuide
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DropTarget
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher3.views.BaseDragLayer
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.card.config.domain.model.CardConfigInfo
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * Registers itself in init as a drag listener and as a close listener of the popup container. Both
 * background layers are driven from here: the four-span one is a separate image view whose alpha
 * is set directly, and the two-span one is a translucent mask painted in draw.
 */
class PendingCardRecyclerView : RecyclerView, DragController.DragListener, OplusPopupContainerWithArrow.OnClosePopupContainerListener {
    /**
     * The CLIP_ARRAY_* constants describe the six-float clip array used by updateClipPath and the
     * calculate methods: indexes 0 to 3 are left, top, right and bottom, and 4 and 5 are the
     * corner radii.
     */
    companion object {
        private const val BACKGROUND_ALPHA_MAX_VALUE = 255
        private const val BACKGROUND_ALPHA_OUT_DELAY = 200L
        private const val BACKGROUND_MASK_INTI_ALPHA = 51
        private const val CARD_BACKGROUND_ALPHA_IN_DURATION = 400L
        private const val CARD_BACKGROUND_ALPHA_OUT_DURATION = 400L
        private const val CARD_RESTORE_DURATION = 250
        private const val CARD_SETTLED_THRESHOLD = 0.5F
        const val CLIP_ARRAY_BOTTOM_INDEX = 3
        const val CLIP_ARRAY_DIMENSION = 6
        private const val CLIP_ARRAY_RADIUS_X_INDEX = 4
        private const val CLIP_ARRAY_RADIUS_Y_INDEX = 5
        /**
         * DOWN and UP are passed to canScrollVertically, where a positive value asks about moving
         * toward later items and a negative value toward earlier ones.
         */
        private const val DOWN = 1
        private const val GUIDE_SHOW_DELAY = 700L
        private const val INDICATOR_ALPHA_IN_DURATION = 350L
        private const val INDICATOR_ALPHA_IN_START_OFFSET = 150L
        private const val INDICATOR_ALPHA_OUT_DURATION = 100L
        private const val INDICATOR_ROTATION_DEGREE = 90.0F
        private const val MAX_ALPHA = 255
        /**
         * Divides the platform's per-second maximum fling velocity so it matches the
         * per-millisecond units requested from the velocity tracker. For example, 8000 px/s
         * becomes 8 px/ms.
         */
        private const val MILLISECONDS_PER_SECOND = 1000.0F
        private const val MIN_ALPHA = 0
        private const val PIN_ALPHA_IN_ANIM_DURATION = 100L
        private const val PIN_ALPHA_OUT_ANIM_DURATION = 100L
        private const val PIN_MIN_SCALE_VALUE = 0.9F
        private const val PIN_SCALE_ANIM_DURATION = 230L
        private const val REDIRECT_TO_CAR_STORE_DELAY = 50L
        private const val SLIDE_DOWN_GUIDE_ROTATION_DEGREE = 180.0F
        private const val TAG = "PendingCardRecyclerView"
        private const val UP = -1
        private const val VALUE_HALF_1 = 0.5F
    }

    /**
     * Directions follow the finger: dispatchTouchEvent picks DOWN when the pointer's y grows
     * between move events and UP otherwise. NONE is the reset value at the start of an idle
     * gesture.
     */
    enum class ScrollDirection {
        SCROLL_DIRECTION_UP, SCROLL_DIRECTION_DOWN, SCROLL_DIRECTION_NONE
    }

    /**
     * Assigned in init; reading it earlier throws.
     */
    lateinit var mPopupContainer: OplusPopupContainerWithArrow

    /**
     * Stays false until the end of initLayout. Until then findCenterView returns null, and
     * getPinAndIndicatorOffsetX measures from a view holder instead of from laid-out views.
     */
    var mHasInitLayout: Boolean = false
    /**
     * Half the difference between the four-span and two-span card dimensions. It shifts the
     * smaller visual area: top alignment gives top 0 and bottom height minus twice this value,
     * center gives this value and height minus it, bottom gives twice it and the full height. For
     * example, 400 and 200 px give 100, so a 600 px tall view has a 400 px area in each alignment.
     */
    private val mVerticalSpaceCompensate =
        ((this.context.resources.getDimensionPixelSize(R.dimen.pending_card_size_FOUR_SPAN) -
                this.context.resources.getDimensionPixelSize(R.dimen.pending_card_size_TWO_SPAN)) / 2F).toInt()
    /**
     * Rounded clip path rebuilt by updateClipPath. draw clips only while it is non-empty, so the
     * view draws unclipped until the first updateClipPath call.
     */
    private val mOutPath = Path()

    /**
     * Set in onCardChanged when scrolling down onto the card after the horizontal size change.
     * While set, animFourSpanXBgAlphaByPosition returns at once and the scroll callback sets the
     * four-span alpha directly from the scroll offset; the callback clears it once that alpha
     * reaches 255 while dragging or settling.
     */
    private var mIsStartFakeAlphaAnim: Boolean = false
    /**
     * True from the start of a four-span fade-in until a reverse fade ends. It stops a second
     * fade-in from restarting, and when set, onScrollStateChanged posts a delayed fade-out on
     * reaching idle.
     */
    var mIsFourSpanXBgAnimIn: Boolean = false

    /**
     * Same role for the two-span mask, except that a reverse fade clears it at once instead of
     * when the fade ends.
     */
    private var mIsTwoSpanXBgAnimIn: Boolean = false
    /**
     * Last alpha of each layer on a 0 to 255 scale. Each new fade starts from this value, so an
     * interrupted fade continues from the current level.
     */
    private var mTwoSpanXBgAlpha: Int = 0
    private var mFourSpanXBgAlpha: Int = 0

    /**
     * Recomputed on every move: true while the total drag from the down point pulls away from a
     * list end that cannot scroll further.
     */
    private var mPullUp: Boolean = false
    private var mPullDown: Boolean = false
    private var mIsOverSlide: Boolean = false
    /**
     * Captured from mIsOverSlide at each ACTION_DOWN, so a gesture that begins while an over-slide
     * is still active cannot start another one.
     */
    private var mProhibitOverSlide: Boolean = false

    /**
     * Size entry of the card at position 0, taken in calculateInitStartAndEndValues.
     * isShowFourSpanXBgForStartDrag dereferences it with !!.
     */
    private var mFirstCardSize: Point? = null

    /**
     * Refreshed on every scroll callback. These are the children under the card center x at the
     * clip rect's top and bottom edges, and the child whose top sits exactly on the clip top.
     */
    var mCompletelyVisibleView: View? = null
    var mFirstVisibleView: View? = null
    var mLastVisibleView: View? = null
    private var mScrolled: Int = 0

    private var mPinTip: PendingCardGuide? = null
    private var mSlideUpGuide: PendingCardGuide? = null
    private var mLongPressGuide: PendingCardGuide? = null

    /**
     * Previous scroll state. onScrollStateChanged compares it with the new state to detect
     * idle-to-drag, drag-to-settle and return-to-idle transitions, then overwrites it.
     */
    private var mCurScrollState: Int = SCROLL_STATE_IDLE

    /**
     * Once set by resetBeforeClosePopupView, both background fade methods return immediately, so
     * no fade can bring a layer back while the popup closes.
     */
    private var mIsReadingClose: Boolean = false

    /**
     * Kept so each new fade can cancel the one still running on the same layer.
     */
    private var mTwoSpanXBgAlphaAnim: ValueAnimator? = null
    private var mFourSpanXBgAlphaAnim: ValueAnimator? = null

    /**
     * Cleared by closeGuides, after which isNeedShowGuide reports false.
     */
    private var mIsNeedShowGuide: Boolean = true

    /**
     * True only while guides have not been dismissed, the list is idle, and the floating view that
     * getOpenView returns for the type mask passed here is the popup container.
     */
    private fun isNeedShowGuide(): Boolean {
        if (!mIsNeedShowGuide) {
            return false
        }
        val openMenuView: AbstractFloatingView? =
            AbstractFloatingView.getOpenView(mLauncher, 2)
        return scrollState == SCROLL_STATE_IDLE &&
                openMenuView != null && openMenuView is OplusPopupContainerWithArrow
    }

    /**
     * Clears the flag before hiding, so a later isNeedShowGuide check stays false even if no guide
     * was showing.
     */
    private fun closeGuides() {
        mIsNeedShowGuide = false
        mSlideUpGuide?.hide()
        mPinTip?.hide()
        mLongPressGuide?.hide()
    }

    /**
     * Call this after the adapter and layout manager are set: the adapter is cast without a check,
     * and assigning mLayoutManager registers the scroll callback through its setter. The snap
     * helper and card transformer are created here, and both background layers start transparent.
     */
    fun init(
        cardViewContainer: PendingCardContainer,
        popupContainer: OplusPopupContainerWithArrow
    ) {
        // The listener is removed in onDragEnd or when the popup closes, and the close listener
        // is registered below.
        mLauncher.dragController.addDragListener(this)
        mCardContainer = cardViewContainer
        mPopupContainer = popupContainer
        // A layout manager of another type leaves this null, which through the setter also
        // unregisters the callback from the previous one.
        mLayoutManager = layoutManager as? PendingCardLayoutManager
        mPendingCardTouchHandler = (adapter as PendingCardAdapter).pendingCardTouchHandler
        overScrollMode = OVER_SCROLL_NEVER
        // Created eagerly here; getVerticalHelper creates one only if this is still null.
        mVerticalHelper = OrientationHelper.createVerticalHelper(mLayoutManager)
        mSnapHelper = PendingCardSnapHelper(this, cardViewContainer)
        mSnapHelper!!.attachToRecyclerView(this)
        mCardTransformer = PendingCardTransformer(mCardContainer!!, this)
        WeakReference(mLauncher)
        mIsRedirectedToCardStore = false
        // True when the container's maxCardSize is greater than 1.
        mIsExistSpanFourCard = mCardContainer!!.maxCardSize > 1

        mPopupContainer.addClosePopupContainerListener(this)

        // A black mask over a bright workspace wallpaper and a white one otherwise, both at alpha
        // 51 of 255. setTwoSpanXBgAlpha later scales this alpha, so 51 is the mask's full
        // strength.
        if (WallpaperResolver.isWorkspaceWpBright()) {
            mPaint.color = Color.argb(BACKGROUND_MASK_INTI_ALPHA, 0, 0, 0)
        } else {
            mPaint.color = Color.argb(BACKGROUND_MASK_INTI_ALPHA, 255, 255, 255)
        }
        mPaint.flags = Paint.ANTI_ALIAS_FLAG
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL

        mFourSpanXBg = mCardContainer!!.pendingCardRVBackground
        // The outline spans the view's full width but only the vertical extent of mCardBounds,
        // with the card corner radius. updateClipPath invalidates the outline, so it follows every
        // bounds change.
        mFourSpanXBg!!.outlineProvider = object : ViewOutlineProvider(){
            override fun getOutline(view: View?, outline: Outline) {
                outline.setRoundRect(
                    0,
                    mCardBounds.top.toInt(),
                    width,
                    mCardBounds.bottom.toInt(),
                    mVisualAreaRadius
                )
            }
        }
        mFourSpanXBg!!.clipToOutline = true

        // Every layer starts transparent; scroll and over-slide fades bring them in.
        background.alpha = 0
        mFourSpanXBg!!.alpha = 0f
        setFourSpanXBgAlpha(0)
        setTwoSpanXBgAlpha(0)

        // Fills mHorizontalSizeChangePosition and mVerticalSizeChangePosition, which
        // onCardChanged, onCardSettled and calculateStartAndEndValues rely on.
        updateCardSizeChangePosition()
    }

    /**
     * Acts only while the list is idle, and the result tells the caller whether the reset
     * happened. It cancels all three alpha animators, zeroes both backgrounds and sets
     * mIsReadingClose, which blocks later background fades.
     */
    fun resetBeforeClosePopupView(): Boolean {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            mIsReadingClose = true
            mTwoSpanXBgAlphaAnim?.let { it.cancel() }
            mFourSpanXBgAlphaAnim?.let { it.cancel() }
            mIndicatorAlphaAnim?.let { it.cancel() }
            setFourSpanXBgAlpha(0)
            setTwoSpanXBgAlpha(0)
            invalidate()
            return true
        }
        return false
    }

    /**
     * Hides every child except the center card, so only the current card stays visible as the
     * popup closes. Before initLayout findCenterView is null and the children are left as they
     * are. Afterwards the drag listener is dropped and the guides are closed.
     */
    override fun onPopupContainerClosed(deepShortcutViewList: MutableList<DeepShortcutView>?, animate: Boolean) {
        mLayoutManager?.let {
            val centerView: View? = findCenterView()
            if (centerView != null) {
                for (i in 0 until childCount) {
                    getChildAt(i)?.visibility = View.INVISIBLE
                }
                centerView.visibility = View.VISIBLE
            }
        }

        mLauncher.dragController.removeDragListener(this)
        closeGuides()
    }

    /**
     * The grandparent must be the popup container, or the !! throws. The clip arrays are filled
     * first, so the updateClipPath call builds the path from mFirstCardBounds. mHasInitLayout is
     * set only at the end, so findCenterView is null during this call: viewHolder must be
     * non-null, or getPinAndIndicatorOffsetX falls back to findCenterView()!! and throws.
     */
    fun initLayout(viewHolder: RecyclerView.ViewHolder?) {
        val behindPopupContainer = (parent.parent as? OplusPopupContainerWithArrow)!!
        calculateInitStartAndEndValues(behindPopupContainer)
        // init cardView outer edge arc
        val clipArea: FloatArray = updateClipPath(0f, false)
        mCardContainer!!.reMarginShortCut(behindPopupContainer, clipArea)
        val getPinAndIndicatorOffsetX = getPinAndIndicatorOffsetX(null, viewHolder)
        locatePin(getPinAndIndicatorOffsetX)
        locateIndicatorX(getPinAndIndicatorOffsetX)
        locateIndicatorY()
        mCardContainer!!.indicator!!.setCurrentPosition(0)
        mHasInitLayout = true
    }

    /**
     * Interpolates each of the six floats linearly from mStartClipArea to mEndClipArea; for
     * example, top 100 to 0 at fraction 0.25 gives 75. With isRenewCardBounds, mCardBounds and the
     * path rect take the interpolated rect; otherwise the path uses mFirstCardBounds and
     * mCardBounds is unchanged. The evaluator reuses a single array, so the returned array is
     * overwritten by the next call.
     */
    fun updateClipPath(fraction: Float, isRenewCardBounds: Boolean = true): FloatArray {
        val evaluate: FloatArray = mEvaluator.evaluate(fraction, mStartClipArea, mEndClipArea)
        mOutPath.reset()
        if (isRenewCardBounds) {
            mCardBounds.left = evaluate[0]
            mCardBounds.top = evaluate[1]
            mCardBounds.right = evaluate[2]
            mCardBounds.bottom = evaluate[3]
            mClipPathRect.left = mCardBounds.left
            mClipPathRect.right = mCardBounds.right
            mClipPathRect.top = mCardBounds.top
            mClipPathRect.bottom = mCardBounds.bottom
        } else {
            mClipPathRect.set(mFirstCardBounds)
        }
        mOutPath.addRoundRect(
            mClipPathRect,
            evaluate[4],
            evaluate[5],
            Path.Direction.CW
        )

        mFourSpanXBg?.invalidateOutline()

        this.invalidate()
        return evaluate
    }

    /**
     * Feeds every event to the velocity tracker before any early return.
     */
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker?.addMovement(e)
        when (e.action) {
            // Any touch dismisses visible guides. A down outside mCardBounds, or not over a child,
            // returns false before reaching RecyclerView, so the rest of that gesture is not
            // delivered here.
            MotionEvent.ACTION_DOWN -> {
                mInvalidateStart = true
                mProhibitOverSlide = mIsOverSlide
                if (isShowingGuides()) {
                    closeGuides()
                }
                if (!isInActiveArea(e)) {
                    return false
                }
                if (findChildViewUnder(e.x, e.y) == null) {
                    return false
                }
                mStartY = e.y
                // Per-gesture scroll bookkeeping is reset only when the list is idle, so touching
                // a settling list keeps the current offsets.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mFirstVisualCardScrollEvent.reset()
                    mLastVisualCardScrollEvent.reset()

                    mScrollDirection = ScrollDirection.SCROLL_DIRECTION_NONE
                    mScrollPointerId = e.getPointerId(0)
                    // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                    // pixel.
                    mLastTouchY = (e.y + 0.5f).toInt()
                    mScrollPointerId = e.getPointerId(e.actionMasked)
                }
            }
            // dy is measured from the previous move event, not from the down point. The real-time
            // direction follows every dy, but mScrollDirection changes only when one step exceeds
            // the touch slop; with a slop of 8, a 5 px step updates only the real-time value.
            MotionEvent.ACTION_MOVE -> {
                val index = e.findPointerIndex(mScrollPointerId)
                if (index == -1) {
                    return false
                }
                val y = (e.getY(index) + 0.5f).toInt()
                // Cumulative offset from the down point. A positive value is a pull downward, used
                // to detect over-slide at the list ends.
                val offsetY = e.y - mStartY
                val dy = y - mLastTouchY
                mRealTimeScrollDirection =
                    if (dy > 0) ScrollDirection.SCROLL_DIRECTION_DOWN else ScrollDirection.SCROLL_DIRECTION_UP
                if (abs(dy) > mTouchSlop) {
                    mScrollDirection = mRealTimeScrollDirection
                }
                mLastTouchY = y
                mPullDown = offsetY > 0f && canOverPullDown()
                mPullUp = offsetY < 0f && canOverPullUp()
                // Over-slide starts only while idle and not prohibited for this gesture.
                // setTwoOrFourSpanXBgAlpha runs its body once per gesture, and the transformer
                // then follows the cumulative offset.
                if ((mPullDown || mPullUp) && !mProhibitOverSlide && scrollState == SCROLL_STATE_IDLE) {
                    changeOverSlideState(true)
                    setTwoOrFourSpanXBgAlpha()
                    mCardTransformer?.viewIsOverSlide(offsetY)
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // velocity in pixels per millisecond
                mVelocityTracker?.computeCurrentVelocity(1, mMaxFlingVelocity)
                var velocityY = 0f
                // The tracker's y velocity is negative when the finger moves up. Negating it makes
                // upward flings positive, and this value is what getVelocity returns.
                if (mLayoutManager!!.canScrollVertically()) {
                    val velocity = -mVelocityTracker!!.yVelocity
                    velocityY = velocity
                }
                mVelocityY = velocityY
                // A non-zero offset means the first visual card is not aligned with the clip top,
                // so the snap helper pulls it into place.
                if (mFirstVisualCardScrollEvent.getMOffset() != 0f) {
                    mSnapHelper?.snapToTargetExistingView()
                }
                if (mIsRedirectedToCardStore) {
                    redirectToCardStore()
                }
                if (mIsOverSlide) {
                    mCardTransformer?.overScrollRecover()
                }
            }
        }
        return super.dispatchTouchEvent(e)
    }

    /**
     * Maps 0 to 255 linearly onto view alpha 0 to 1; for example, 128 becomes about 0.5.
     */
    private fun setFourSpanXBgAlpha(alpha: Int) {
        mFourSpanXBg?.alpha = Utilities.mapToRange(
            alpha.toFloat(),
            0f, 255f, 0f,
            1.0f, Interpolators.LINEAR)
    }

    /**
     * Scales a 0 to 255 input onto the mask's 0 to 51 range; 255 gives 51, and 128 gives 25 after
     * truncation.
     */
    fun setTwoSpanXBgAlpha(fraction: Int) {
        mPaint.alpha = (BACKGROUND_MASK_INTI_ALPHA * Utilities.mapToRange(
            fraction.toFloat(), 0F, 255F,
            0F, 1F, Interpolators.LINEAR)
                ).toInt()
    }

    /**
     * The mask is drawn before super.draw, so it sits beneath the cards, and both are clipped to
     * the rounded visual area.
     */
    override fun draw(canvas: Canvas) {
        if (!mOutPath.isEmpty) {
            val save = canvas.save()
            canvas.clipPath(mOutPath)
            drawTwoSpanXBackground(canvas)
            super.draw(canvas)
            canvas.restoreToCount(save)
            return
        }
        super.draw(canvas)
    }

    /**
     * Hit test in this view's coordinates against the current card bounds; a null event counts as
     * outside.
     */
    private fun isInActiveArea(ev: MotionEvent?) = ev?.let { mCardBounds.contains(it.x, ev.y) } ?: false

    /**
     * Compares an event in drag-layer coordinates with the center card's rect mapped into the drag
     * layer. Returns false before initLayout, because no center view exists then.
     */
    fun isEventOverActivityArea(dl: BaseDragLayer<*>, ev: MotionEvent): Boolean {
        val activeView = findCenterView()
        return activeView?.let {
            val localRect = Rect()
            dl.getDescendantRectRelativeToSelf(activeView, localRect)
            localRect.contains(ev.x.toInt(), ev.y.toInt())
        } ?: false
    }

    /**
     * Paints the mask when the current area is no wider than the two-span size, or when pulling
     * down in over-slide while the first card is that narrow. During over-slide it paints the
     * first card's bounds, so the mask does not follow the stretched area. For example, with a 300
     * px area and a 300 px two-span width it paints.
     */
    fun drawTwoSpanXBackground(canvas: Canvas) {
        val currentWidth = mCardBounds.width()
        val twoSpanXWidth = mCardContainer?.supportCardSizeList?.get(1)?.x ?: 0
        if (currentWidth <= twoSpanXWidth || (mIsOverSlide && mPullDown && mFirstCardBounds.width() <= twoSpanXWidth)) {
            canvas.drawRoundRect((if (mIsOverSlide) mFirstCardBounds else mCardBounds),
                mVisualAreaRadius, mVisualAreaRadius, mPaint)
        }
    }


    /**
     * mInvalidateStart is set on each down, so this body runs once per over-slide gesture. It
     * first settles any pending card change, then shows only the layer matching the current card:
     * the mask at full strength with the clip path reset to the first card's bounds for sizes
     * below 2, or the four-span image otherwise.
     */
    private fun setTwoOrFourSpanXBgAlpha() {
        if (mInvalidateStart) {
            onCardSettled(mCurPosition)
            mInvalidateStart = false
            getCardConfigInfo(mCurPosition)?.let {
                //start:init the state of alpha
                if (it.size < 2) {
                    setFourSpanXBgAlpha(0)
                    updateClipPath(0f, false)
                    setTwoSpanXBgAlpha(255)
                } else {
                    setTwoSpanXBgAlpha(0)
                    setFourSpanXBgAlpha(255)
                }
            }
        }
    }

    /**
     * Passes the state to the touch handler and layout manager first. Entering over-slide returns
     * there; leaving it after a pull hides the layer that setTwoOrFourSpanXBgAlpha showed, and
     * leaving it without a pull does nothing more.
     */
    fun changeOverSlideState(isOverSlide: Boolean) {
        mPendingCardTouchHandler?.setIsOverSlide(isOverSlide)
        mLayoutManager?.setOverSlideAndScrollEnabled(isOverSlide)
        mIsOverSlide = isOverSlide
        if (isOverSlide || (!mPullUp && !mPullDown)) {
            return
        }
        getCardConfigInfo(mCurPosition)?.let {
            //end:init the state of alpha
            if (it.size < 2) {
                setTwoSpanXBgAlpha(0)
            } else {
                setFourSpanXBgAlpha(0)
            }
        }
    }

    fun getPendingCardTouchHandler(): PendingCardTouchHandler? {
        return mPendingCardTouchHandler
    }

    fun getVelocity(): Float {
        return mVelocityY
    }

    /**
     * mCurPosition is refreshed on each scroll state change, so this is the card centered at the
     * last transition.
     */
    fun getCurOverSlideView(): View? {
        return mLayoutManager?.findViewByPosition(mCurPosition)
    }

    /**
     * Assumes the center card's holder is a PendingCardHolder; returns null before initLayout.
     */
    fun getCurCard(): PendingCardAdapter.PendingCardHolder? {
        return findCenterView()?.let {
            findViewHolderForLayoutPosition(mLayoutManager!!.getPosition(it)) as PendingCardAdapter.PendingCardHolder
        }
    }

    fun isPressAnimStarted(): Boolean {
        return mPendingCardTouchHandler?.isPressAnimStarted() ?: false
    }

    private fun getCardConfigInfo(position: Int): CardConfigInfo? {
        return mCardContainer?.cardList?.get(position)
    }

    /**
     * Builds the clip area for moving from position to position + 1. Both arrays share the left
     * and right edges of the next card, so only top and bottom can animate. If the alignment is
     * NONE it returns without touching the arrays.
     */
    fun calculateStartAndEndValues(position: Int) {
        val cornerRadiusValue = resources.getDimensionPixelSize(R.dimen.pending_card_radius).toFloat()
        val startValues = FloatArray(CLIP_ARRAY_DIMENSION)
        val endValues = FloatArray(CLIP_ARRAY_DIMENSION)
        // also updates mNextCardSize, which the horizontal edge depends on
        val isCardSizeChanged = isCardSizeChanged(position, true)

        val fa: Pair<Float, Float> = updateVerticalVisualEdge() ?: return
        var startTopValue = fa.first
        var startBottomValue = fa.second

        val ha: Pair<Float, Float> = updateHorizontalVisualEdge() ?: return
        val startLeftValue = ha.first
        val startRightValue = ha.second

        // Sizes 3 and 4 start from the full view height instead of the aligned edges.
        val currentSize = (adapter as PendingCardAdapter).getData()[position].size
        if (currentSize == 3 || currentSize == 4) {
            startTopValue = 0f
            startBottomValue = height.toFloat()
        }

        // Example: center alignment, height 600 and compensation 100 give a start of 100 to 500.
        // If the vertical size changes at this position, the end is 0 to 600, so
        // updateClipPath(0.5f) yields 50 to 550; otherwise start and end match and the area does
        // not move.
        val visualValues = floatArrayOf(
            startLeftValue, startTopValue, startRightValue, startBottomValue,
            cornerRadiusValue, cornerRadiusValue)
        val fullHeightValues = floatArrayOf(
            startLeftValue, 0F, startRightValue, height.toFloat(),
            cornerRadiusValue, cornerRadiusValue)

        for (i in 0 until CLIP_ARRAY_DIMENSION) {
            startValues[i] = visualValues[i]
        }
        for (i in 0 until CLIP_ARRAY_DIMENSION) {
            endValues[i] = if (isCardSizeChanged) fullHeightValues[i] else visualValues[i]
        }
        updateVisualArea(startValues, endValues)
    }

    /**
     * Copies into the member arrays read by updateClipPath; both loops run over the length of
     * startValues.
     */
    private fun updateVisualArea(startValues: FloatArray, endValues: FloatArray) {
        for (i in startValues.indices) {
            mStartClipArea[i] = startValues[i]
        }
        for (i in startValues.indices) {
            mEndClipArea[i] = endValues[i]
        }
    }

    /**
     * Sets the initial area from the card at position 0. The clip area spans the full width, and
     * its top and bottom come from the vertical alignment for sizes up to 2 or the full height
     * otherwise. Start and end are equal, so updateClipPath gives a fixed rect. mCardBounds takes
     * horizontal edges from the first card's width: with width 1000 and card 400, center gives 300
     * to 700, and start in RTL gives 600 to 1000. A NONE alignment returns with nothing changed.
     */
    private fun calculateInitStartAndEndValues(behindPopupContainer: OplusPopupContainerWithArrow) {
        val item = behindPopupContainer.mLongPressedView.tag as ItemInfo
        val info = mCardContainer?.cardList?.get(0)
        if (info != null) {
            mFirstCardSize = mCardContainer!!.supportCardSizeList[info.size]
            val right = mFirstCardSize!!.x.toFloat()
            val unusedArea = 0
            val bottom = if (info.size <= 2){
                 when (mCardContainer!!.innerAlignStateVertical) {
                     PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_TOP -> {
                        height.toFloat() - mVerticalSpaceCompensate * 2
                    }
                    PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_CENTER -> {
                        height.toFloat() - mVerticalSpaceCompensate
                    }
                    PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_BOTTOM -> {
                        height.toFloat()
                    }
                    PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_NONE -> return
                    else -> 0f
                }
            } else {
                 height.toFloat()
            }
            val top = if (info.size <= 2){
                when (mCardContainer!!.innerAlignStateVertical) {
                    PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_TOP -> {
                        unusedArea.toFloat()
                    }
                    PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_CENTER -> {
                        mVerticalSpaceCompensate.toFloat()
                    }
                    PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_BOTTOM -> {
                        mVerticalSpaceCompensate.toFloat() * 2
                    }
                    PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_NONE -> return
                    else -> 0f
                }
            } else {
                0f
            }
            val start = when (mCardContainer!!.innerAlignStateHorizontal) {
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_START -> {
                    if (mIsRtl) {
                        width - right
                    } else {
                        0f
                    }
                }
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_CENTER -> {
                    (width - right) / 2f
                }
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_END -> {
                    if (mIsRtl) {
                        0f
                    } else {
                        width - right
                    }
                }
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_NONE -> return
                else -> 0f
            }
            val end = when (mCardContainer!!.innerAlignStateHorizontal) {
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_START -> {
                    if (mIsRtl) {
                        width.toFloat()
                    } else {
                        right
                    }
                }
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_CENTER -> {
                    (width.toFloat() - right) / 2f + right
                }
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_END -> {
                    if (!mIsRtl) {
                        width.toFloat()
                    } else {
                        right
                    }
                }
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_NONE -> return
                else -> 0f
            }

            mStartClipArea[0] = 0f
            mStartClipArea[1] = top
            mStartClipArea[2] = width.toFloat()
            mStartClipArea[3] = bottom
            mStartClipArea[4] = mVisualAreaRadius
            mStartClipArea[5] = mVisualAreaRadius

            for (i in mStartClipArea.indices) {
                mEndClipArea[i] = mStartClipArea[i]
            }

            mCardBounds.left = start
            mCardBounds.top = mStartClipArea[1]
            mCardBounds.right = end
            mCardBounds.bottom = mStartClipArea[3]
            // Snapshot used by updateClipPath without card bounds, by the mask during over-slide,
            // and by the mask width checks.
            mFirstCardBounds.set(mCardBounds)
        }
    }

    /**
     * Scans each adjacent pair and skips pairs where either item has view type 3. Each pair whose
     * widths differ overwrites the horizontal position, and each pair whose heights differ
     * overwrites the vertical one, so the last change in the list wins. For example, widths A, A,
     * B, B give 1. If no pair differs, the fields keep their previous values, which start at -1.
     */
    private fun updateCardSizeChangePosition() {
        val adapter = adapter as PendingCardAdapter
        val data = adapter.getData()
        val itemCount = data.size
        mCardContainer?.supportCardSizeList?.let {
            for (i in 0 until itemCount-1) {
                if (adapter.getItemViewType(i) == 3
                    || adapter.getItemViewType(i+1) == 3) {
                    continue
                }
                if (it[data[i+1].size]?.x != it[data[i].size]?.x) {
                    mHorizontalSizeChangePosition = i
                }
                if (it[data[i+1].size]?.y != it[data[i].size]?.y) {
                    mVerticalSizeChangePosition = i
                }
            }
        }
    }

    /**
     * True only when the current and first visible positions are 0 (or the adapter is empty) and
     * the first child's top is not above the view, so the list cannot move down further.
     */
    private fun canOverPullDown(): Boolean {
        val cur = mLayoutManager?.findFirstVisibleItemPosition() ?: mCurPosition
        return mCurPosition == 0 && (cur == 0 || adapter?.itemCount == 0) &&
                ((if (childCount > 0) getChildAt(0).top else 0) >= 0)
    }

    /**
     * True when the current and last visible positions are the last item and that child's bottom
     * fits inside the view height. Its child index is the last position minus the first visible
     * one, capped at childCount - 1; with 11 items and positions 9 and 10 visible, index 1 is
     * checked.
     */
    private fun canOverPullUp(): Boolean {
        val itemCount = (adapter?.itemCount ?: 0) - 1
        val cur = mLayoutManager?.findLastVisibleItemPosition() ?: mCurPosition
        if (mCurPosition != itemCount || cur < itemCount) {
            return false
        }
        val position = Math.min(cur -
                (mLayoutManager?.findFirstVisibleItemPosition() ?: mCurPosition), childCount - 1)
        val view: View? = getChildAt(position)
        if (view != null && view.bottom <= getBottom() - getTop()) {
            return true
        }
        return false
    }

    /**
     * Top and bottom of the smaller area for each vertical alignment. Returning null for NONE
     * makes calculateStartAndEndValues stop without changes.
     */
    private fun updateVerticalVisualEdge(): Pair<Float, Float>? {
        val top: Float
        val bottom: Float
        when (mCardContainer!!.innerAlignStateVertical) {
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_TOP -> {
                top = 0f
                bottom = this.height.toFloat() - mVerticalSpaceCompensate * 2
            }
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_CENTER -> {
                top = mVerticalSpaceCompensate.toFloat()
                bottom = this.height.toFloat() - mVerticalSpaceCompensate
            }
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_BOTTOM -> {
                top = mVerticalSpaceCompensate.toFloat() * 2
                bottom = this.height.toFloat()
            }
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_NONE -> return null
            else -> {
                top = 0f
                bottom = 0f
            }
        }
        return Pair(top, bottom)
    }

    /**
     * Horizontal edges for the next card's width, mirrored in RTL. With width 1000 and next width
     * 400, center gives 300 to 700 and end in LTR gives 600 to 1000.
     */
    private fun updateHorizontalVisualEdge(): Pair<Float, Float>? {
        val start: Float
        val end: Float
        when (mCardContainer!!.innerAlignStateHorizontal) {
            PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_START -> {
                if (mIsRtl) {
                    start = width.toFloat() - mNextCardSize.x
                    end = width.toFloat()
                } else {
                    start = 0f
                    end = mNextCardSize.x.toFloat()
                }
            }
            PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_CENTER -> {
                start = (width - mNextCardSize.x) / 2f
                end = start + mNextCardSize.x
            }
            PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_END -> {
                if (mIsRtl) {
                    start = 0f
                    end = mNextCardSize.x.toFloat()
                } else {
                    start = width.toFloat() - mNextCardSize.x
                    end = width.toFloat()
                }
            }
            PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_NONE -> return null
            else -> {
                start = 0f
                end = 0f
            }
        }
        return Pair(start, end)
    }

    /**
     * Offsets from the previous callback, compared with the new ones to detect a jump of more than
     * half a card.
     */
    private var mFirstVisualCardOldOffset = 0f
    private var mLastVisualCardOldOffset = 0f
    /**
     * Runs on every scroll step reported by the layout manager.
     */
    private val mOnCardScrollChangeCallback =
        object : PendingCardLayoutManager.OnCardScrollScrollCallback() {
            override fun onCardScrolled(scrolled: Int) {
                mScrolled = scrolled
                // update FirstVisibleView
                mFirstVisibleView = findFirstVisibleView()
                mLastVisibleView = findLastVisibleView()
                mCompletelyVisibleView = findCompletelyVisibleView(ScrollDirection.SCROLL_DIRECTION_DOWN)
                // When a child sits exactly on the clip top, both names refer to it. Otherwise
                // firstView is the child at the bottom edge and lastView the child at the top
                // edge, and the two names are used in that sense below.
                val firstView = mCompletelyVisibleView ?: mLastVisibleView
                val lastView = mCompletelyVisibleView ?: mFirstVisibleView
                if (null != firstView && null != lastView &&
                    getChildLayoutPosition(firstView) != getChildLayoutPosition(lastView)) {
                    // Fraction of a card height between an edge card and the clip edge; the lower
                    // card gets a positive value and the upper one a negative value. For example,
                    // top 500, clip bottom 600 and height 400 give -0.25, passed as 0.25.
                    val firstCurRotationDegree: Float = (firstView.top - getClipPathRect().bottom) / firstView.height
                    val lastCurRotationDegree: Float = (lastView.bottom - getClipPathRect().top) / lastView.height
                    mCardTransformer?.transformPage(firstView, abs(firstCurRotationDegree))
                    mCardTransformer?.transformPage(lastView, -abs(lastCurRotationDegree))
                }
                // The first non-zero scroll after a settle marks a card change. onCardSettled
                // resets the running total to 0, so the next move away from a settled card fires
                // again.
                if (mTotalScrollDistance == 0 && scrolled != 0) {
                    onCardChanged()
                }
                mTotalScrollDistance += scrolled
                if (lastView != null) {
                    // calculate the offset of the first visual card
                    mFirstVisualCardScrollEvent.setMPosition(getChildAdapterPosition(lastView))
                    // Pixel gap between the clip top and the top-edge card, as a fraction of that
                    // card's height mapped into 0 to 1; a 120 px gap on a 400 px card gives 0.3.
                    mFirstVisualCardScrollEvent.mOffsetPx = abs(getClipPathRect().top - lastView.top).toInt()
                    mFirstVisualCardScrollEvent.setMOffset(
                        Utilities.mapRange(mFirstVisualCardScrollEvent.mOffsetPx.toFloat() / lastView.height, 0f, 1f))
                    //reach the recover condition and restore View
                    if (!canScrollVertically(DOWN)) {
                        onCardSettled(getChildLayoutPosition(findCenterView()!!))
                    } else if (abs(mFirstVisualCardOldOffset - mFirstVisualCardScrollEvent.getMOffset()) > 0.5f &&
                        mFirstVisualCardScrollEvent.getMOffset() < 0.5f) {
                        onCardSettled(mFirstVisualCardScrollEvent.getMPosition())
                    }
                    mFirstVisualCardOldOffset = mFirstVisualCardScrollEvent.getMOffset()
                }

                if (firstView != null) {
                    // calculate the offset of the last visual card
                    mLastVisualCardScrollEvent.setMPosition(getChildAdapterPosition(firstView))
                    mLastVisualCardScrollEvent.mOffsetPx = abs(getClipPathRect().bottom - firstView.bottom).toInt()
                    mLastVisualCardScrollEvent.setMOffset(
                        Utilities.mapRange(mLastVisualCardScrollEvent.mOffsetPx.toFloat() / firstView.height, 0f, 1f))
                    // mark the redirect to the card store when the card at position 10 is reached at the end
                    if (!canScrollVertically(DOWN) && mLastVisualCardScrollEvent.getMPosition() == 10
                        && !mIsRedirectedToCardStore) {
                        mIsRedirectedToCardStore = true
                    }
                    if (!canScrollVertically(UP)) {
                        onCardSettled(getChildLayoutPosition(findCenterView()!!))
                    } else if (abs(mLastVisualCardOldOffset - mLastVisualCardScrollEvent.getMOffset()) > 0.5f &&
                        mLastVisualCardScrollEvent.getMOffset() < 0.5f) {
                        onCardSettled(mLastVisualCardScrollEvent.getMPosition())
                    }
                    mLastVisualCardOldOffset = mLastVisualCardScrollEvent.getMOffset()
                }

                // Pin and indicator follow the clip rect on every step.
                locatePinY()
                locateIndicatorY()
                val scrollEvent: PendingCardLayoutManager.ScrollEventValues = mFirstVisualCardScrollEvent
                // The indicator is updated only for positions 0 to 8, and not when the offset is
                // exactly 1.
                if (scrollEvent.getMPosition() != -1 && scrollEvent.getMPosition() < 9) {
                    if (scrollEvent.getMOffset() != 1F) {
                        mCardContainer!!.indicator!!
                            .c(scrollEvent.getMPosition(), scrollEvent.getMOffset())
                    }
                }

                val lastScrollEvent: PendingCardLayoutManager.ScrollEventValues = mLastVisualCardScrollEvent
                // Alpha falls as the bottom-edge card moves away from the clip bottom; an offset
                // of 0.4 gives 255 - 102 = 153. During over-slide the value is only stored, so the
                // layer does not change until over-slide ends.
                val alpha = 255 - (255 * lastScrollEvent.getMOffset()).toInt()
                if (mIsStartFakeAlphaAnim &&
                    mFirstVisualCardScrollEvent.getMPosition() == mHorizontalSizeChangePosition) {
                    if (alpha == 255 &&
                        (scrollState == RecyclerView.SCROLL_STATE_SETTLING ||
                                scrollState == RecyclerView.SCROLL_STATE_DRAGGING)) {
                        mIsStartFakeAlphaAnim = false
                        return
                    }
                    mFourSpanXBgAlpha = alpha
                    if (!mIsOverSlide) {
                        setFourSpanXBgAlpha(alpha)
                    }
                    return
                }
            }
        }
    /**
     * Raised by onCardChanged and consumed by onCardSettled, so the settle work runs once per card
     * change.
     */
    private var mIsCardChange: Boolean = false
    private var mIsRedirectedToCardStore: Boolean = false
    private var mIsExistSpanFourCard: Boolean = false

    /**
     * Called when a settled card starts moving. Pin and indicator fade out when the top-edge card
     * is the horizontal size-change position and the alignment is not END. Near that boundary the
     * backgrounds cross-fade by direction: centered on the change position and moving up, the mask
     * fades out and the four-span image fades in; otherwise the reverse. Centered on the next
     * card, a downward move switches to direct offset-driven alpha, and any other move fades the
     * four-span image in.
     */
    private fun onCardChanged() {
        val position = getChildLayoutPosition(findCenterView()!!)
        ConfigLogUtils.logPosition(position, "onCardChanged: ", "PendingCardRecyclerView")
        mIsCardChange = true
        if (isNeedStartAnimPinAndIndicator()) {
            indicatorAlphaAnim(false)
        }
        if (isNeedStartAnimPinAndIndicator()) {
            pinAlphaAndScaleAnim(false)
        }
        if (mHorizontalSizeChangePosition != -1 &&
            mHorizontalSizeChangePosition == position) {
            // A settling list is rejected before any fade starts, so a fling past the boundary
            // does not bring in the four-span layer.
            if (mRealTimeScrollDirection == ScrollDirection.SCROLL_DIRECTION_UP){
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    LogUtils.d(TAG, "animFourSpanXBgAlphaByPosition reject show four spanX bg ")
                    return
                }
                removeCallbacks(mTwoSpanXBgAnimOutRunnable)
                animTwoSpanXBgAlphaByPosition(true)

                val mHandler: Handler = Executors.MAIN_EXECUTOR.handler

                mHandler.removeCallbacks(mFourSpanXBgAnimOutRunnable)
                // Clears the guard so the fade-in below is not skipped by one already in progress.
                mIsFourSpanXBgAnimIn = false
                animFourSpanXBgAlphaByPosition(false)
            } else {
                animFourSpanXBgAlphaByPosition(true)
                animTwoSpanXBgAlphaByPosition(false)
            }
        } else if (mHorizontalSizeChangePosition != -1 &&
            mHorizontalSizeChangePosition + 1 == position) {
            if (mRealTimeScrollDirection == ScrollDirection.SCROLL_DIRECTION_DOWN){
                // Cancels the running fade and any pending fade-out, so only the scroll callback
                // sets the four-span alpha from here on.
                mIsStartFakeAlphaAnim = true
                if (mFourSpanXBgAlphaAnim != null) {
                    mFourSpanXBgAlphaAnim!!.cancel()
                }
                val mHandler: Handler = Executors.MAIN_EXECUTOR.handler
                mHandler.removeCallbacks(mFourSpanXBgAnimOutRunnable)
            } else {
                val mHandler: Handler = Executors.MAIN_EXECUTOR.handler
                mHandler.removeCallbacks(mFourSpanXBgAnimOutRunnable)
                mIsFourSpanXBgAnimIn = false
                animFourSpanXBgAlphaByPosition(false)
            }
            animTwoSpanXBgAlphaByPosition(false)
        }
    }

    /**
     * True when a change position exists, the current card is at or after it, the list can still
     * move toward earlier cards, and the case of the next card while moving down is excluded. It
     * is also true when there is no change position and the first card's width equals the
     * container's original maximum width. For example, with change 2, current 3, moving up and
     * able to scroll up, the result is true.
     */
    private fun isShowFourSpanXBgForStartDrag(position: Int): Boolean {
        return !(mHorizontalSizeChangePosition == -1 || position < mHorizontalSizeChangePosition ||
                    !canScrollVertically(UP) ||
                (position == mHorizontalSizeChangePosition + 1 &&
                        mRealTimeScrollDirection == ScrollDirection.SCROLL_DIRECTION_DOWN)) ||
                (mHorizontalSizeChangePosition == -1 &&
                        mFirstCardSize!!.x == mCardContainer!!.originMaxCardSize.x)
    }

    /**
     * isReverse fades from the stored alpha to 0; otherwise the fade goes to 255 unless one is
     * already in. Nothing starts in offset-driven mode or while the popup closes. Updates store
     * every value but apply it only outside over-slide, and the end of a reverse fade clears the
     * in-progress flag.
     */
    private fun animFourSpanXBgAlphaByPosition(isReverse: Boolean) {
        if (mIsStartFakeAlphaAnim) {
            return
        }
        if (mIsReadingClose) {
            return
        }
        val valueInfo: Pair<Int, Int>
        if (isReverse) {
            valueInfo = Pair(mFourSpanXBgAlpha, 0)
        } else {
            if (mIsFourSpanXBgAnimIn) {
                return
            }
            mIsFourSpanXBgAnimIn = true
            valueInfo = Pair(mFourSpanXBgAlpha, 255)
        }
        if (mFourSpanXBgAlphaAnim != null) {
            mFourSpanXBgAlphaAnim!!.cancel()
        }
        mFourSpanXBgAlphaAnim = ValueAnimator.ofInt(valueInfo.first, valueInfo.second)
        mFourSpanXBgAlphaAnim!!.setDuration(CARD_BACKGROUND_ALPHA_IN_DURATION)
        mFourSpanXBgAlphaAnim!!.setInterpolator(
            AnimationConstant.PATH_INTERPOLATOR_2)
        mFourSpanXBgAlphaAnim!!.addUpdateListener { anim ->
            val valueA = anim.animatedValue as Int
            mFourSpanXBgAlpha = valueA
            if (!mIsOverSlide) {
                setFourSpanXBgAlpha(valueA)
            }
        }
        mFourSpanXBgAlphaAnim!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (isReverse) {
                    mIsFourSpanXBgAnimIn = false
                }
            }
        })
        mFourSpanXBgAlphaAnim!!.start()
    }

    /**
     * Same scheme for the mask, with no offset-driven mode; a reverse fade clears the flag before
     * it starts. Both directions use the fade-in duration.
     */
    private fun animTwoSpanXBgAlphaByPosition(isReverse: Boolean) {
        if (mIsReadingClose) {
            return
        }
        val valueInfo: Pair<Int, Int>
        if (isReverse) {
            mIsTwoSpanXBgAnimIn = false
            valueInfo = Pair(mTwoSpanXBgAlpha, 0)
        } else {
            if (mIsTwoSpanXBgAnimIn) {
                return
            }
            mIsTwoSpanXBgAnimIn = true
            valueInfo = Pair(mTwoSpanXBgAlpha, 255)
        }
        if (mTwoSpanXBgAlphaAnim != null) {
            mTwoSpanXBgAlphaAnim!!.cancel()
        }
        mTwoSpanXBgAlphaAnim = ValueAnimator.ofInt(valueInfo.first, valueInfo.second)
        mTwoSpanXBgAlphaAnim!!.setDuration(CARD_BACKGROUND_ALPHA_IN_DURATION)
        mTwoSpanXBgAlphaAnim!!.setInterpolator(
            AnimationConstant.PATH_INTERPOLATOR_2)
        mTwoSpanXBgAlphaAnim!!.addUpdateListener { anim ->
            mTwoSpanXBgAlpha = anim.animatedValue as Int
            setTwoSpanXBgAlpha(mTwoSpanXBgAlpha)
        }
        mTwoSpanXBgAlphaAnim!!.start()
    }

    /**
     * Delayed fade-outs. Each is removed before being posted again, so at most one of each is
     * pending.
     */
    private var mFourSpanXBgAnimOutRunnable = Runnable {
        animFourSpanXBgAlphaByPosition(true)
    }
    private var mTwoSpanXBgAnimOutRunnable = Runnable {
        animTwoSpanXBgAlphaByPosition(true)
    }

    /**
     * mCurPosition is refreshed from the center view on every state change, which throws before
     * initLayout.
     */
    override fun onScrollStateChanged(state: Int) {
        val centerView: View? = findCenterView()
        mCurPosition = getChildLayoutPosition(centerView!!)

        // When a drag turns into a fling, the indicator gets the card at the edge the finger moved
        // toward: the top-edge card for a downward move and the bottom-edge card for an upward
        // one; no move past the slop sends nothing.
        if (mCurScrollState == SCROLL_STATE_DRAGGING &&
            state == RecyclerView.SCROLL_STATE_SETTLING) {
            var position = -1
            when (mScrollDirection) {
                ScrollDirection.SCROLL_DIRECTION_NONE -> {
                }
                ScrollDirection.SCROLL_DIRECTION_DOWN -> {
                    position = mFirstVisualCardScrollEvent.getMPosition()
                }
                ScrollDirection.SCROLL_DIRECTION_UP -> {
                    position = mLastVisualCardScrollEvent.getMPosition()
                }
            }
            if (position != -1) {
                mCardContainer!!.indicator!!.b(position)
            }
        }

        // At the start of a drag the press animation is stopped, the pressed card's scale is
        // reset, and the layer matching the current position fades in, with that layer's pending
        // fade-out removed first.
        if (mCurScrollState == SCROLL_STATE_IDLE && state == SCROLL_STATE_DRAGGING) {
            val view = mPendingCardTouchHandler?.interruptPressAnim()
            view?.let{
                mCardTransformer?.setInitialScale(view)
            }
            if (isShowFourSpanXBgForStartDrag(mCurPosition)) {
                val mHandler: Handler = Executors.MAIN_EXECUTOR.handler
                mHandler.removeCallbacks(mFourSpanXBgAnimOutRunnable)
                animFourSpanXBgAlphaByPosition(false)
            } else {
                val mHandler: Handler = Executors.MAIN_EXECUTOR.handler
                mHandler.removeCallbacks(mTwoSpanXBgAnimOutRunnable)
                animTwoSpanXBgAlphaByPosition(false)
            }
        }
        // On reaching idle the pin moves to the settled card, the four-span image fades out after
        // 200 ms, and the mask clears at once unless over-slide is active.
        if (state == SCROLL_STATE_IDLE && mCurScrollState != state) {
            updateStateOnScrollEnd()
            if (mIsFourSpanXBgAnimIn) {
                val mHandler: Handler = Executors.MAIN_EXECUTOR.handler
                mHandler.removeCallbacks(mFourSpanXBgAnimOutRunnable)
                mHandler.postDelayed(mFourSpanXBgAnimOutRunnable, BACKGROUND_ALPHA_OUT_DELAY)
            }
            if (mIsTwoSpanXBgAnimIn && !mIsOverSlide) {
                mIsTwoSpanXBgAnimIn = false
                mTwoSpanXBgAlpha = 0
                setTwoSpanXBgAlpha(0)
            }

            cardRestoreAnim()
        }
        mCurScrollState = state
    }

    /**
     * Runs only when the first visual card is exactly aligned. It scales the center card from its
     * current scale back to 1 over 250 ms and cancels itself on the first frame seen during
     * over-slide.
     */
    private fun cardRestoreAnim() {
        if (mFirstVisualCardScrollEvent.getMOffset() != 0F) {
            return
        }
        findCenterView()?.let {
            val animCenterCard = ValueAnimator.ofFloat(it.scaleX, 1f)
            animCenterCard.setDuration(250L)
            animCenterCard.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_7)
            animCenterCard.addUpdateListener { anim ->
                if (mIsOverSlide) {
                    animCenterCard.cancel()
                    return@addUpdateListener
                }
                val scale = anim.animatedValue as Float
                it.scaleX = scale
                it.scaleY = scale
            }
            animCenterCard.start()
        }
    }

    /**
     * Closes the open floating view of the type given, then starts the card store activity 50 ms
     * later and clears the flag. The delay is posted on this view's handler.
     */
    private fun redirectToCardStore() {
        val launcher: Launcher = mLauncher
        AbstractFloatingView.closeOpenContainer(launcher, 2)
        getHandler().postDelayed({
            ToggleBarUtils.startCardStoreActivity(mLauncher)
            mIsRedirectedToCardStore = false
        }, REDIRECT_TO_CAR_STORE_DELAY)
    }

    private var mIndicatorAlphaAnim: ValueAnimator? = null
    private var mIsIndicatorAlphaOut: Boolean = false

    private var mHorizontalSizeChangePosition: Int = -1
    private var mVerticalSizeChangePosition: Int = -1
    /**
     * Also stores the next card's size in mNextCardSize, which updateHorizontalVisualEdge reads.
     * For the last position it returns false and leaves mNextCardSize unchanged; a next size with
     * no entry in the size table throws on !!.
     */
    private fun isCardSizeChanged(position: Int, isVertical: Boolean) : Boolean {
        val data = (adapter as PendingCardAdapter).getData()
        val itemCount = data.size
        mCardContainer?.supportCardSizeList?.let {
            if (position + 1 < itemCount) {
                mNextCardSize = it[data[position+1].size]!!
                return if (isVertical) position == mVerticalSizeChangePosition
                else position == mHorizontalSizeChangePosition
            }
        }
        return false
    }


    private fun isShowingGuides(): Boolean {
        return if (mSlideUpGuide != null && mSlideUpGuide!!.isShowing) {
            true
        } else {
            if (mPinTip != null && mPinTip!!.isShowing) {
                true
            } else mLongPressGuide != null && mLongPressGuide!!.isShowing
        }
    }

    private var mRealTimeScrollDirection = ScrollDirection.SCROLL_DIRECTION_NONE
    private var mNextCardSize = Point()
    /**
     * Moves the pin to the right edge (LTR) of the center card; does nothing without a center
     * view.
     */
    private fun updateStateOnScrollEnd() {
        findCenterView()?.let {
            locatePin(getPinAndIndicatorOffsetX(it, null))
        }
    }

    /**
     * Keeps the drag view shown once a drag starts from the popup.
     */
    override fun onDragStart(dragObject: DropTarget.DragObject?, options: DragOptions?) {
        val topView = mLauncher.dragController.dragView
        if (null != topView) {
            topView.visibility = VISIBLE
        }
    }

    override fun onDragEnd() {
        mLauncher.dragController.removeDragListener(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    private var mStartY: Float = 0F

    /**
     * No-op unless a card change is pending. It moves accessibility focus to the center card,
     * which must exist, repositions the pin, and fades pin and indicator back in if they were
     * faded out. At the first card (no earlier content) with the four-span layer in, that layer
     * fades out. Resetting the scroll total lets the next move trigger onCardChanged.
     */
    private fun onCardSettled(curPosition: Int) {
        if (!mIsCardChange) {
            return
        }
        ConfigLogUtils.logPosition(curPosition, "onCardSettled: ", "PendingCardRecyclerView")
        mIsCardChange = false
        val view: View? = findCenterView()
        view!!.requestAccessibilityFocus()
        updateStateOnScrollEnd()
        if (mIsPinAnimOut) {
            pinAlphaAndScaleAnim(true)
        }
        if (mIsIndicatorAlphaOut) {
            indicatorAlphaAnim(true)
        }
        if (!canScrollVertically(UP) && mHorizontalSizeChangePosition != -1 &&
            mIsFourSpanXBgAnimIn) {
            animFourSpanXBgAlphaByPosition(true)
        }
        mTotalScrollDistance = 0
    }

    private var mTotalScrollDistance = 0

    /**
     * LTR places the pin at the card's edge minus a horizontal offset; for example, edge 700 with
     * a 40 px offset gives 660. RTL negates the same value. The y position sits a fixed offset
     * below the clip top.
     */
    private fun locatePin(pinAndIndicatorOffsetX: Int) {
        val innerBounds = getClipPathRect()
        val pin = mCardContainer!!.pin
        pin.translationX = (if (!mIsRtl) (pinAndIndicatorOffsetX.toFloat()
                - mContext.resources.getDimensionPixelSize(R.dimen.pending_card_pin_offset_horizontal))
                else -(pinAndIndicatorOffsetX.toFloat()
                - mContext.resources.getDimensionPixelSize(R.dimen.pending_card_pin_offset_horizontal)))
        pin.translationY = innerBounds.top + mPinOffsetY
    }

    private fun locatePinY() {
        val innerBounds = getClipPathRect()
        val pin = mCardContainer!!.pin
        pin.translationY = innerBounds.top + mPinOffsetY
    }

    private val mPinOffsetY: Int =
        context.resources.getDimensionPixelSize(R.dimen.pending_card_pin_offset_y)

    /**
     * The pivot is the top-left corner, so a +90 degree turn lays the indicator downward from its
     * origin and -90 upward. Hence half its measured width is subtracted in LTR and added in RTL
     * to center it on the clip rect. Example: clip center 300, height 600, no margin and width 80
     * give -40 in LTR.
     */
    private fun locateIndicatorY() {
        val innerBounds = getClipPathRect()
        val originCardHeight: Float =  this.height / 2F
        val indicator = mCardContainer!!.indicator
        if (indicator != null) {
            indicator.setPivotY(0f)
            indicator.setPivotX(0f)
            val lp: ViewGroup.MarginLayoutParams? =
                if (layoutParams is ViewGroup.MarginLayoutParams)
                    layoutParams as ViewGroup.MarginLayoutParams else null
            val topMargin = if (lp == null) 0 else lp.topMargin

            // the indicator is rotated, so its measured width is its visual height
            if (!mIsRtl) {
                indicator.translationY = innerBounds.centerY() -
                    (originCardHeight - topMargin) -
                    indicator.getMeasuredWidth() / 2F
                indicator.setRotation(INDICATOR_ROTATION_DEGREE)
            } else {
                indicator.translationY = innerBounds.centerY() -
                    (originCardHeight - topMargin) +
                    indicator.getMeasuredWidth() / 2F
                indicator.setRotation(-INDICATOR_ROTATION_DEGREE)
            }
        }
    }

    /**
     * LTR puts the indicator two margins past the card edge; for example, edge 700 and margin 8
     * give 716. RTL measures the same distance from the container's right side.
     */
    private fun locateIndicatorX(pinAndIndicatorOffsetX: Int) {
        val indicatorOffsetX: Float = pinAndIndicatorOffsetX.toFloat()
        val indicator = mCardContainer!!.indicator
        if (indicator != null) {
            indicator.setPivotY(0f)
            indicator.setPivotX(0f)
            indicator.translationX = if (!mIsRtl) (indicatorOffsetX +
                mContext.resources.getDimensionPixelSize(R.dimen.pending_card_indicator_margin) * 2)
            else (mCardContainer!!.getWidth() - indicatorOffsetX -
                mContext.resources.getDimensionPixelSize(R.dimen.pending_card_indicator_margin) * 2)
        }
    }

    /**
     * Offsets of the cards at the clip edges, written by the scroll callback and reset at the
     * start of each gesture that begins while idle. They are public and feed snapping, indicator
     * updates and settle checks.
     */
    val mFirstVisualCardScrollEvent = PendingCardLayoutManager.ScrollEventValues()
    val mLastVisualCardScrollEvent = PendingCardLayoutManager.ScrollEventValues()
    private var mIsPinAnimOut: Boolean = false
    private var mPinAlphaAnim: ValueAnimator? = null
    private var mPinScaleAnim: ValueAnimator? = null

    /**
     * Fading in happens only if the pin is out: alpha goes to 1 over 100 ms and scale to 1 over
     * 230 ms, from the current values. Fading out is skipped if the pin is already out: alpha goes
     * to 0 and scale to 0.9. The out flag flips as soon as the animators start, not when they end.
     */
    private fun pinAlphaAndScaleAnim(animIn: Boolean) {
        if (animIn) {
            if (mIsPinAnimOut) {
                val center = mCardContainer!!.pin
                if (mPinAlphaAnim != null) {
                    mPinAlphaAnim!!.cancel()
                }
                if (mPinScaleAnim != null) {
                    mPinScaleAnim!!.cancel()
                }
                mPinAlphaAnim = ValueAnimator.ofFloat(center.alpha, 1f)
                mPinAlphaAnim!!.setDuration(PIN_ALPHA_IN_ANIM_DURATION)
                mPinAlphaAnim!!.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_2)
                mPinAlphaAnim!!.addUpdateListener { anim ->
                    center.alpha = anim.animatedValue as Float
                }
                mPinAlphaAnim!!.start()
                mPinScaleAnim = ValueAnimator.ofFloat(center.scaleX, 1F)
                mPinScaleAnim!!.setDuration(PIN_SCALE_ANIM_DURATION)
                mPinScaleAnim!!.setInterpolator(OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_1)
                mPinScaleAnim!!.addUpdateListener { anim ->
                    val scale = anim.animatedValue as Float
                    center.scaleX = scale
                    center.scaleY = scale
                }
                mPinScaleAnim!!.start()
                mIsPinAnimOut = false
            }
        } else {
            if (mIsPinAnimOut) {
                return
            }
            if (mPinAlphaAnim != null) {
                mPinAlphaAnim!!.cancel()
            }
            if (mPinScaleAnim != null) {
                mPinScaleAnim!!.cancel()
            }
            val pin = mCardContainer!!.pin
            mPinAlphaAnim = ValueAnimator.ofFloat(pin.alpha, 0f)
            mPinAlphaAnim!!.duration = PIN_ALPHA_OUT_ANIM_DURATION
            mPinAlphaAnim!!.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_2)
            mPinAlphaAnim!!.addUpdateListener { anim ->
                    pin.alpha = anim.animatedValue as Float
                }
            mPinAlphaAnim!!.start()
            mPinScaleAnim = ValueAnimator.ofFloat(pin.scaleX, PIN_MIN_SCALE_VALUE)
            mPinScaleAnim!!.duration = PIN_SCALE_ANIM_DURATION
            mPinScaleAnim!!.setInterpolator(OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_1)
            mPinScaleAnim!!.addUpdateListener { anim ->
                val scale = anim.animatedValue as Float
                pin.scaleX = scale
                pin.scaleY = scale
            }
            mPinScaleAnim!!.start()
            mIsPinAnimOut = true
        }
    }

    /**
     * Fading in runs 350 ms after a 150 ms delay and, as it starts, moves the indicator to the
     * edge of the card then centered. Fading out also cancels any view property animation on the
     * indicator and takes 100 ms. The flag flips when the animator starts.
     */
    private fun indicatorAlphaAnim(alphaIn: Boolean) {
        if (alphaIn) {
            if (mIsIndicatorAlphaOut) {
                mIndicatorAlphaAnim?.cancel()
                val indicator = mCardContainer!!.indicator!!
                val animator = ValueAnimator.ofFloat(indicator.alpha, 1f).setDuration(INDICATOR_ALPHA_IN_DURATION)
                animator.setStartDelay(INDICATOR_ALPHA_IN_START_OFFSET)
                animator.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_2)
                animator.addUpdateListener { valueAnimator ->
                    indicator.alpha = valueAnimator.animatedValue as Float
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        findCenterView()?.let {
                            locateIndicatorX(getPinAndIndicatorOffsetX(it, null))
                        }
                    }
                })
                animator.start()
                mIsIndicatorAlphaOut = false
                mIndicatorAlphaAnim = animator
            }
        } else {
            if (mIsIndicatorAlphaOut) {
                return
            }
            val indicator = mCardContainer!!.indicator!!
            indicator.animate().cancel()
            mIndicatorAlphaAnim?.cancel()
            val animator = ValueAnimator.ofFloat(indicator.alpha, 0f).setDuration(INDICATOR_ALPHA_OUT_DURATION)
            animator.setInterpolator(OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_2)
            animator.addUpdateListener { valueAnimator ->
                indicator.alpha = valueAnimator.animatedValue as Float
            }
            animator.start()
            mIsIndicatorAlphaOut = true
            mIndicatorAlphaAnim = animator
        }
    }

    /**
     * True when the card under the clip top is at the horizontal size-change position and the
     * horizontal alignment is not END.
     */
    private fun isNeedStartAnimPinAndIndicator(): Boolean {
        return mFirstVisibleView?.let {
            getChildLayoutPosition(it) == mHorizontalSizeChangePosition &&
                    mCardContainer!!.innerAlignStateHorizontal != PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_END
        } ?: false
    }

    /**
     * Before initLayout the offset comes from the view holder's horizontal offset plus the card
     * width, and curView is ignored. Afterwards it is curView's right edge in LTR, or the distance
     * from this view's right side to curView's left in RTL; width 1000 and x 300 give 700. A null
     * curView then gives 0.
     */
    private fun getPinAndIndicatorOffsetX(curView: View?, viewHolder: RecyclerView.ViewHolder?): Int {
        return (if (!mHasInitLayout) {
            val holder = (viewHolder ?: findContainingViewHolder(findCenterView()!!))
                    as PendingCardAdapter.PendingCardHolder
            holder.mOffsetHorizontal + holder.mPendingCardView.getCardWidth()
        } else {
            if (curView == null) {
                return 0
            }
            if (!mIsRtl) {
                curView.x + curView.width
            } else {
                width - curView.x
            }
        }).toInt()
    }

    /**
     * The base is half the original offset unit from the start edge, mirrored in RTL. CENTER uses
     * the middle and END mirrors the base. For example, width 1000 and unit 400 give 200 for START
     * and 800 for END in LTR, and the reverse in RTL.
     */
    fun getCardCenterX(): Float {
        return (if (!mIsRtl) mCardContainer!!.originOffsetUnit / 2F else width -
                mCardContainer!!.originOffsetUnit / 2F).let {
            when (mCardContainer!!.innerAlignStateHorizontal) {
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_CENTER -> width / 2F
                PendingCardContainer.InnerHorizontalAlignState.ALIGN_HORIZONTAL_END -> width - it
                else -> it
            }
        }
    }

    /**
     * Returns the child under the card center x at the clip top; findChildViewUnder accounts for
     * each child's translation.
     */
    fun findFirstVisibleView(): View? {
        var curView: View = findChildViewUnder(getCardCenterX(), getClipPathRect().top) ?: return null
        return curView
    }

    fun findLastVisibleView(): View? {
        var curView: View = findChildViewUnder(getCardCenterX(), getClipPathRect().bottom) ?: return null
        return curView
    }

    /**
     * Matches a child whose decorated top (DOWN), bottom (UP), or both (NONE) equal the clip rect
     * edges truncated to whole pixels. The first matching child in layout order wins.
     */
    fun findCompletelyVisibleView(scrollDirection: ScrollDirection = ScrollDirection.SCROLL_DIRECTION_NONE): View? {
        if (mLayoutManager == null) {
            return null
        }
        val top = getClipPathRect().top.toInt()
        val bottom = getClipPathRect().bottom.toInt()
        for (i in 0 until mLayoutManager!!.childCount) {
            val child: View = mLayoutManager!!.getChildAt(i) ?: continue
            when (scrollDirection) {
                ScrollDirection.SCROLL_DIRECTION_UP -> {
                    if (getVerticalHelper().getDecoratedEnd(child) == bottom) {
                        return child
                    }
                }
                ScrollDirection.SCROLL_DIRECTION_DOWN -> {
                    if (getVerticalHelper().getDecoratedStart(child) == top) {
                        return child
                    }
                }
                ScrollDirection.SCROLL_DIRECTION_NONE -> {
                    if (getVerticalHelper().getDecoratedStart(child) == top &&
                        getVerticalHelper().getDecoratedEnd(child) == bottom) {
                        return child
                    }
                }
            }
        }
        return null
    }

    private fun getVerticalHelper(): OrientationHelper {
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
        }
        return mVerticalHelper!!
    }

    /**
     * Returns the child at the center of the clip rect, or null until initLayout has run.
     */
    fun findCenterView(): View? {
        if (!mHasInitLayout) {
            return null
        }
        return findChildViewUnder(getCardCenterX(), getClipPathRect().centerY())
    }

    /**
     * Returns the live bounds object, not a copy, so a caller that changes it changes the hit
     * area, pin, indicator and clip.
     */
    fun getClipPathRect(): RectF {
        return mCardBounds
    }

    private var mCardContainer: PendingCardContainer? = null

    /**
     * Moves the scroll callback registration, so only the current layout manager reports to this
     * view; assigning the same instance does nothing.
     */
    var mLayoutManager: PendingCardLayoutManager? = null
        set(value) {
            if (field != value) {
                field?.unregisterOnCardScrollChangeCallback(mOnCardScrollChangeCallback)
                field = value
                value?.registerOnCardScrollChangeCallback(mOnCardScrollChangeCallback)
            }
        }

    private var mVerticalHelper: OrientationHelper? = null
    private var mPendingCardTouchHandler: PendingCardTouchHandler? = null
    /**
     * Compared with the per-event dy in dispatchTouchEvent to decide when the gesture direction is
     * updated.
     */
    private val mTouchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop
    private val mLauncher: Launcher = Launcher.getLauncher(context)
    private var mVelocityTracker: VelocityTracker? = null
    private var mCurPosition = 0
    private lateinit var mScrollDirection: ScrollDirection
    private var mScrollPointerId: Int = 0
    fun getScrolledDirection(): ScrollDirection {
        return mScrollDirection
    }
    private var mLastTouchY: Int = 0

    /**
     * Start and end clip areas, six floats each, read by updateClipPath.
     */
    private val mStartClipArea = FloatArray(CLIP_ARRAY_DIMENSION)
    private val mEndClipArea = FloatArray(CLIP_ARRAY_DIMENSION)
    private val mIsRtl: Boolean
    private val mVisualAreaRadius: Float
    private val mMaxFlingVelocity: Float
    private val mPaint: Paint
    private val mCardBounds: RectF
    private val mFirstCardBounds: RectF
    private val mClipPathRect: RectF
    private var mVelocityY = 0f
    /**
     * Built with a reuse array, so every evaluate call returns that same array.
     */
    private val mEvaluator = FloatArrayEvaluator(FloatArray(CLIP_ARRAY_DIMENSION))
    private var mFourSpanXBg: ImageView? = null
    private var mCardTransformer: PendingCardTransformer? = null
    private var mSnapHelper: PendingCardSnapHelper? = null
    /**
     * True from each down event until the first over-slide move of that gesture consumes it.
     */
    private var mInvalidateStart: Boolean = true

    /**
     * Comes after every property initializer, so it runs last among them in declaration order,
     * before the empty constructor bodies. It fixes direction, corner radius and the
     * per-millisecond fling cap for the view's lifetime.
     */
    init {
        mIsRtl = Utilities.isRtl(resources)
        mVisualAreaRadius = resources.getDimensionPixelSize(R.dimen.pending_card_radius).toFloat()
        mMaxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity / MILLISECONDS_PER_SECOND
        mPaint = Paint()
        mIsNeedShowGuide = true
        mScrollDirection = ScrollDirection.SCROLL_DIRECTION_NONE
        mRealTimeScrollDirection = ScrollDirection.SCROLL_DIRECTION_NONE
        mCardBounds = RectF()
        mFirstCardBounds = RectF()
        mClipPathRect = RectF()
    }
    /**
     * Each constructor only delegates to RecyclerView; all state comes from the initializers
     * above.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
