/*
 * Draws a fast-scroll thumb and a section-name bubble over a RecyclerView of apps, and turns drags
 * on the thumb into jumps through the list. As an item decoration it paints in onDrawOver; as a
 * touch listener it starts, follows and ends drags. Scroll events call updateScrollPosition, which
 * places the thumb and moves a hidden/visible/dragging state through setState. setState then
 * starts the show/hide fade, the press scale animation and the delayed hide runnable. During a
 * drag, the finger's place on the track becomes a fraction that picks a section of the
 * AlphabeticalAppsList to scroll to, so setAlphabeticalAppsList must be called before the first
 * drag.
 */
package com.oplus.quickstep.locksetting.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import androidx.annotation.IntDef
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.memory.MemoryInfoManager
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger
import kotlin.math.max
import kotlin.math.min

/**
 * Construction attaches at once: the instance registers itself as decoration, touch listener,
 * scroll listener and adapter observer on the given RecyclerView. destroyCallbacks removes all of
 * these except the attach-state listener.
 */
class COUIAppListFastScroller(
    recyclerView: RecyclerView,
    private val context: Context
) : RecyclerView.ItemDecoration(), RecyclerView.OnItemTouchListener {

    /**
     * Tracks the show/hide fade. show acts only from OUT or FADING_OUT, and hide only from
     * FADING_IN or IN. AnimatorListener settles it to OUT or IN when a fade ends without being
     * canceled, and onDrawOver draws nothing while it is OUT.
     */
    @AnimationState
    var mAnimationState: Int = 0
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAppList: AlphabeticalAppsList
    /**
     * Thumb center in RecyclerView coordinates. updateScrollPosition sets it from the scroll
     * offset, and updateScrollPositionInDragging sets it from the finger; drawing and hit testing
     * both measure from it.
     */
    private var mVerticalThumbCenterY: Int = 0
    private var mVerticalDragY: Float = 0.toFloat()
    /**
     * Reused by getVerticalRange, so every call returns this same array and overwrites earlier
     * results.
     */
    private val mVerticalRange = IntArray(2)
    /**
     * Reset to 0 by setAlphabeticalAppsList and captured again by the next updateScrollPosition.
     */
    private var mListContentLength: Int = 0
    /**
     * Scale factors applied to both thumb drawables: 1 at rest, moving toward mWidthEndScale and
     * mHeightEndScale while pressed.
     */
    private var mCurrentWidthScale = 1.0f
    private var mCurrentHeightScale = 1.0f
    private val mCommonInterpolator: PathInterpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
    /**
     * Rebuilt by resetPressAnimator whenever message visibility changes, so the message alpha
     * animator joins or leaves the set.
     */
    private var mPressAnimators = AnimatorSet()
    /**
     * Fast-scroll position of the section last jumped to. verticalScrollTo scrolls only when this
     * changes, and calculateHeaderCount uses it as an index into the app entries.
     */
    private var mTargetPosition: Int = 0
    /**
     * mMessage holds the full section name; realShowMessage is the text actually drawn, which may
     * be cut short and end in mDots.
     */
    private var mMessage: String = ""
    private var realShowMessage: String = ""
    /**
     * Accumulated vertical scroll. onScrolled adds each dy, adapter changes and drag moves reset
     * it to the real offset, and reSetDy zeroes it; it is compared with the hide threshold below.
     */
    private var mRealDy: Int = 0
    /**
     * Runs from 0 to 1 and drives the alpha of both thumb drawables through AnimatorUpdater.
     */
    private val mShowHideAnimator = ValueAnimator.ofFloat(0f, 1f)
    private val mHideRunnable = Runnable { hideIfNotAlwaysShown() }
    private val mOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {

        // Adapter item count, or 0 when no adapter is set.
        private val appListSize: Int
            get() {
                val adapter = mRecyclerView.adapter
                return adapter?.itemCount ?: 0
            }

        // Going idle schedules a hide after the delay; any other scroll state cancels a pending
        // hide so the thumb stays up while the list moves.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                resetHideDelay(HIDE_DELAY_AFTER_DRAGGING_MS)
            } else {
                cancelHide()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            mRealDy += dy
            // Skipped while dragging because the finger places the thumb then; lists of 16 or
            // fewer items never move the thumb from scrolling.
            if (mState != STATE_DRAGGING && dy != 0 && appListSize > 16) {
                updateScrollPosition(
                    recyclerView.computeHorizontalScrollOffset(),
                    recyclerView.computeVerticalScrollOffset()
                )
            }

            // Threshold is 1070 by default and 1070 - 442 = 628 after a drag; foldable screens add
            // 250, so a foldable after a drag gets 878.
            var needHideDistance = if (isdragged) NEED_HIDE_DISTANCE - NEED_HIDE_DISTANCE_AFTER_DRAG else NEED_HIDE_DISTANCE
            if (AppFeatureUtils.isFoldScreen()) {
                needHideDistance += NEED_HIDE_DISTANCE_FOLD
            }

            // With the stack layout, an accumulated offset below the threshold hides the thumb at
            // once. resetHideDelay(0) posts an immediate hide unless the thumb is always shown,
            // and hide(0) starts a zero-length fade-out.
            if (OplusStackRecentsConfig.isStackSupported() && mRealDy < needHideDistance) {
                resetHideDelay(0)
                hide(0)
            }
        }
    }
    /**
     * Only setState writes this, and it does so last, so the checks inside setState compare the
     * old state with the new one.
     */
    @State
    private var mState: Int = 0
    /**
     * Set to DRAG_Y when a press lands on the thumb and to DRAG_NONE on release; only DRAG_Y makes
     * a move call verticalScrollTo.
     */
    @DragState
    private var mDragState: Int = 0
    /**
     * Cached view size. onDrawOver compares it with the live size every frame and hides the thumb
     * when they differ.
     */
    private var mRecyclerViewWidth: Int = 0
    private var mRecyclerViewHeight: Int = 0
    private val mDefaultVerticalThumbWidth: Int
    private val mDefaultVerticalThumbHeight: Int
    private val mDefaultVerticalMarginEnd: Int
    private val mScaleEndVerticalThumbWidth: Int
    private val mScaleEndVerticalThumbHeight: Int
    /**
     * Horizontal pivot offset used when scaling the thumb drawables.
     */
    private val mThumbDrawableBackgroundScaleCenterX: Int
    /**
     * Shadow paddings shift the drawn thumb. Hit testing also uses them, multiplied by 2.5.
     */
    private var mThumbBackgroundShadowPaddingEnd: Int = 0
    private var mThumbBackgroundShadowPaddingTop: Int = 0
    /**
     * Half the default height, so the thumb scales about its vertical center.
     */
    private val mThumbDrawableBackgroundScaleCenterY: Int
    /**
     * Press targets as ratios of scale-end size to default size; for example a default width of 20
     * px and an end width of 30 px give 1.5.
     */
    private val mWidthEndScale: Float
    private val mHeightEndScale: Float
    /**
     * verticalThumbDrawable is the bar background sized to the default thumb;
     * mVerticalThumbDrawable is the centered inner graphic drawn over it with its own translation.
     */
    private var verticalThumbDrawable: Drawable? = null
    private var mVerticalThumbDrawable: Drawable? = null
    /**
     * Full translation of the inner graphic at full press, scaled by mCurrentThumbTranslateScaleX
     * as the press animates.
     */
    private val mScaleEndThumbTranslateX: Float
    private val mScaleEndThumbTranslateY: Float
    /**
     * Shadow offsets applied to the inner graphic after the background is drawn.
     */
    private val mCurrentThumbShadowY: Float
    private val mCurrentThumbShadowX: Float
    private var mCurrentThumbTranslateX: Float = 0.toFloat()
    private var mCurrentThumbTranslateY: Float = 0.toFloat()
    /**
     * Press progress from 0 to 1; ThumbScaleAnimatorUpdateListener multiplies it by the scale-end
     * translations.
     */
    private var mCurrentThumbTranslateScaleX: Float = 0.toFloat()
    /**
     * Computed in updateScrollPosition and cleared by setReadyToDraw(false); onDrawOver draws the
     * thumb only while it is true.
     */
    private var mNeedVerticalScrollbar: Boolean = false
    private var mIsThumbAlwaysShow: Boolean = false
    private var mIsReadyDraw: Boolean = false
    /**
     * Whether the bubble is drawn and whether the press animation fades it.
     */
    private var mNeedShowMessage: Boolean = false
    private lateinit var mMessagePaint: TextPaint
    private var mTextWidth: Float = 0.toFloat()
    private var mMessageBackgroundDrawable: Drawable? = null
    /**
     * Bubble width is the text width plus these two paddings, then kept between the minimum and
     * maximum widths by setMessage.
     */
    private val mMessageTextPadding: Int
    private val mMessageBackgroundInternalPadding: Int
    /**
     * Lifts the bubble above the thumb's vertical position when drawn.
     */
    private val mMessageBackgroundTopOffset: Int
    private var mMessageWidth: Float = 0.toFloat()
    private var mMessageBackgroundHeight: Int = 0
    private var mMessageBackgroundShadowPaddingEnd: Int = 0
    private var mMessageBackgroundShadowPaddingTop: Int = 0
    private var mMessageTextShadowPaddingY: Float = 0.toFloat()
    private val mMessageMaximumWidth: Int
    private val mMessageMinimumWidth: Int
    private val mMessageMarginEnd: Int
    /**
     * Text baseline, computed once in initMessagePaint so the text sits centered within the
     * scale-end thumb height.
     */
    private var mTextY: Float = 0.toFloat()
    private val mDots: String
    private val mScrollbarMinimumRange: Int
    /**
     * Left offset that centers the text inside the bubble, set by setMessage.
     */
    private var mTextX: Float = 0.toFloat()
    /**
     * Whether the first app entry is locked, read once in setAlphabeticalAppsList.
     */
    private var hasLockedAppEntry: Boolean = false
    /**
     * Pixel offset passed to scrollToPositionWithOffset on each section jump.
     */
    private var mOffsetY = 0
    private lateinit var mThumbScaleAnimatorUpdateListener: ThumbScaleAnimatorUpdateListener
    private lateinit var mPressAnimatorListener: PressAnimatorListener
    private lateinit var mMessageAnimatorUpdateListener: MessageAnimatorUpdateListener
    private lateinit var mHeightScaleHolder: PropertyValuesHolder
    private lateinit var mWidthScaleHolder: PropertyValuesHolder
    private lateinit var mThumbTranslateXHolder: PropertyValuesHolder
    /**
     * Uses the same four animation values as mAnimationState, but for the press scale; press and
     * letGo move it, and PressAnimatorListener settles it.
     */
    private var mPressAnimatorState: Int = 0
    private lateinit var mMessageAlphaAnimator: ValueAnimator
    /**
     * Current bubble alpha from 0 to 1; at 0 the bubble is not drawn.
     */
    private var mMessageAlphaAnimatedValue: Float = 0.toFloat()
    private lateinit var mThumbScaleAnimator: ValueAnimator
    private val mDataObserver: RecyclerView.AdapterDataObserver
    /**
     * Limits for the thumb center during a drag, computed on ACTION_DOWN after the state becomes
     * dragging; the touch fraction is measured from the top limit.
     */
    private var mThumbInitCenterY: Int = 0
    private var mThumbInitBottomCenterY: Int = 0

    /**
     * Top of the track when not dragging; a drag uses 0 instead.
     */
    var thumbTopMargin = 0
    private  var thumbBottomMargin = 0

    /**
     * Set on the first drag move and never cleared here; it lowers the hide threshold in
     * onScrolled.
     */
    private var isdragged = false

    /**
     * These annotations have source retention only, so they check Int arguments at build time and
     * do nothing at runtime.
     */
    @IntDef(STATE_HIDDEN, STATE_VISIBLE, STATE_DRAGGING)
    @Retention(AnnotationRetention.SOURCE)
    annotation class State

    @IntDef(DRAG_NONE, DRAG_X, DRAG_Y)
    @Retention(AnnotationRetention.SOURCE)
    annotation class DragState

    @IntDef(ANIMATION_STATE_OUT, ANIMATION_STATE_FADING_IN, ANIMATION_STATE_IN, ANIMATION_STATE_FADING_OUT)
    @Retention(AnnotationRetention.SOURCE)
    annotation class AnimationState

    /**
     * Order matters: dimensions load first, initMessagePaint then needs the scale-end height,
     * initAnimators needs the listeners, and attach runs last because it hands this object to the
     * RecyclerView.
     */
    init {

        // Reads the lateinit mRecyclerView, which is fine because the observer runs only after
        // setupCallbacks has registered it, by which point the view is set.
        mDataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                mRealDy = mRecyclerView.computeVerticalScrollOffset()
            }
        }

        mDefaultVerticalThumbWidth = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_default_width)
        mDefaultVerticalThumbHeight = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_default_height)
        mDefaultVerticalMarginEnd = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_default_vertical_margin_end)
        mScaleEndVerticalThumbWidth = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_scale_end_width)
        mScaleEndVerticalThumbHeight = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_scale_end_height)
        mThumbDrawableBackgroundScaleCenterX = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_bar_background_scale_x_offset)
        mThumbBackgroundShadowPaddingEnd = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_scale_shadow_padding_end)
        mThumbBackgroundShadowPaddingTop = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_scale_shadow_padding_top)
        mThumbDrawableBackgroundScaleCenterY = mDefaultVerticalThumbHeight / 2
        // For example, a scale-end height of 60 and a default height of 40 give a height target of
        // 1.5.
        mWidthEndScale = mScaleEndVerticalThumbWidth.toFloat() / mDefaultVerticalThumbWidth.toFloat()
        mHeightEndScale = mScaleEndVerticalThumbHeight.toFloat() / mDefaultVerticalThumbHeight.toFloat()
        verticalThumbDrawable = context.getDrawable(R.drawable.coui_fast_scroller_slide_bar_background)
        // Bounds start at the origin; drawVerticalScrollbar places the drawable by translating the
        // canvas.
        verticalThumbDrawable?.setBounds(0, 0, mDefaultVerticalThumbWidth, mDefaultVerticalThumbHeight)
        verticalThumbDrawable?.alpha = SCROLLBAR_FULL_OPAQUE
        mVerticalThumbDrawable = context.getDrawable(R.drawable.coui_fast_scroller_union)
        mScaleEndThumbTranslateX = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_bar_thumb_translate_x).toFloat()
        mScaleEndThumbTranslateY = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_bar_thumb_translate_y).toFloat()
        mCurrentThumbShadowY = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_bar_thumb_shadow_padding_y).toFloat()
        mCurrentThumbShadowX = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_bar_thumb_shadow_padding_x).toFloat()
        val unionWidth = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_union_width)
        val unionHeight = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_union_height)
        // Centers the inner graphic in the default thumb; a width of 20 and a graphic width of 8
        // give left = 6.
        val left = (mDefaultVerticalThumbWidth - unionWidth) / 2
        val top = (mDefaultVerticalThumbHeight - unionHeight) / 2
        mVerticalThumbDrawable?.setBounds(left, top, left + unionWidth, top + unionHeight)
        mVerticalThumbDrawable?.alpha = SCROLLBAR_FULL_OPAQUE
        mMessageBackgroundDrawable = context.getDrawable(R.drawable.coui_fast_scroller_message_background)
        // The bubble starts invisible; MessageAnimatorUpdateListener raises its alpha.
        mMessageBackgroundDrawable?.alpha = 0
        mMessageTextPadding = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_message_text_padding)
        mMessageBackgroundInternalPadding = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_message_background_internal_padding)
        mMessageBackgroundTopOffset = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_message_background_top_offset)
        mMessageBackgroundHeight = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_message_minimum_height)
        mMessageBackgroundShadowPaddingEnd = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_message_shadow_padding_end)
        mMessageBackgroundShadowPaddingTop = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_message_shadow_padding_top)
        mMessageTextShadowPaddingY = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_message_text_shadow_padding_top).toFloat()
        mMessageMaximumWidth = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_max_message_width)
        mMessageMinimumWidth = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_message_minimum_width)
        mMessageMarginEnd = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_message_margin_end)
        mDots = context.getString(R.string.fast_scroller_dots)
        mScrollbarMinimumRange = context.resources.getDimensionPixelOffset(R.dimen.coui_fast_scroller_minimum_range)
        thumbTopMargin = context.resources.getDimensionPixelOffset(R.dimen.dp_32)
        // Bottom inset of the track when not dragging; a drag uses dp_40 instead.
        thumbBottomMargin= context.resources.getDimensionPixelOffset(R.dimen.all_apps_fast_scroller_bottom_margin)
        initMessagePaint(context)
        initAnimators()
        attachToRecyclerView(recyclerView)
    }

    private fun attachToRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        setupCallbacks()
    }

    // Items shown above the app entries, added to the target position when scrolling.
    private fun calculateHeaderCount(): Int {
        // The !! calls throw if the entries list or the entry at mTargetPosition is null.
        var count = 0

        // When the first entry is locked, one header is added unless the entry at the target
        // position is locked too.
        if (hasLockedAppEntry) {
            val mAppEntries = mAppList.mAppEntries
            val appEntry = mAppEntries?.get(mTargetPosition)
            if (!appEntry!!.isLocked()) {
                count++
            }
        }

        // The stack layout adds LOCKED_APP_ENTRY_COUNT_OFFSET, which is 2.
        if (OplusStackRecentsConfig.isStackSupported()) {
            count += LOCKED_APP_ENTRY_COUNT_OFFSET
        }

        // If either extra entry is shown, 2 - 1 = 1 is added, then 1 more for each one enabled: 3
        // with both, 2 with one.
        if (MemoryInfoManager.getInstance(context.applicationContext).isAllowMemoryInfoDisplay() ||
            PhoneManagerEntranceManger.shouldShowPhoneManagerCleanSwitch()
        ) {
            count += LOCKED_APP_ENTRY_COUNT_OFFSET - 1
            if (MemoryInfoManager.getInstance(context.applicationContext).isAllowMemoryInfoDisplay()) {
                count += 1
            }
            if (PhoneManagerEntranceManger.shouldShowPhoneManagerCleanSwitch()) {
                count += 1
            }
        }

        // One more is always added. For example: first entry locked, target unlocked, stack on,
        // memory only gives 1 + 2 + 2 + 1 = 6.
        return count + 1
    }

    /**
     * Track height is the range length minus half a thumb. For a dragging range of 0 to 1000 and a
     * 40 px thumb, the track is 980, so a finger 490 px below mThumbInitCenterY gives 0.5; values
     * above or below the track clamp to 1 or 0.
     */
    private fun calculateScrollerTouchFraction(posY: Float): Float {
        val delta = posY - mThumbInitCenterY
        val scrollerTrackHeight = getVerticalRange()[1] - getVerticalRange()[0] - mDefaultVerticalThumbHeight / 2
        val constrainedDelta = max(0f, min(scrollerTrackHeight.toFloat(), delta))
        return constrainedDelta / scrollerTrackHeight.toFloat()
    }

    private fun cancelHide() {
        mRecyclerView.removeCallbacks(mHideRunnable)
    }

    private fun drawVerticalScrollbar(canvas: Canvas) {
        // mutate keeps alpha and bounds changes on these drawables from reaching other users of
        // the same drawable resource.
        verticalThumbDrawable?.mutate()
        mVerticalThumbDrawable?.mutate()

        val viewWidth = mRecyclerViewWidth
        // thumbStart1 is the thumb background's top; thumbStart2 is the bubble's top, raised by
        // the top offset and aligned to the scale-end height.
        val thumbStart1 = mVerticalThumbCenterY - mDefaultVerticalThumbHeight / 2 + mThumbBackgroundShadowPaddingTop
        val thumbStart2 = mVerticalThumbCenterY - mScaleEndVerticalThumbHeight / 2f - mMessageBackgroundTopOffset + mMessageBackgroundShadowPaddingTop
        val thumbDy = -mCurrentThumbTranslateY
        val castBgDy = -mCurrentThumbShadowY
        val dy = -mMessageTextShadowPaddingY
        val left: Int
        val textX: Float
        val thumbDx: Float
        val castBgDx: Float
        val scaleCenterX: Int

        // In RTL the thumb sits at the left margin, and the x offsets of the inner graphic and its
        // shadow flip sign.
        if (isLayoutRTL()) {
            val rtlLeft = mDefaultVerticalMarginEnd - mThumbBackgroundShadowPaddingEnd
            left = rtlLeft
            textX = (mDefaultVerticalMarginEnd + mScaleEndVerticalThumbWidth - mMessageMarginEnd - mMessageBackgroundShadowPaddingEnd).toFloat()
            thumbDx = mCurrentThumbTranslateX
            castBgDx = -mCurrentThumbShadowX
            scaleCenterX = mThumbDrawableBackgroundScaleCenterX - rtlLeft
        } else {
            // In LTR the thumb sits against the right edge, and the bubble sits to its left, as
            // wide as mMessageWidth.
            left = viewWidth - mDefaultVerticalThumbWidth - mDefaultVerticalMarginEnd + mThumbBackgroundShadowPaddingEnd
            textX = viewWidth - mMessageWidth - mMessageMarginEnd - mScaleEndVerticalThumbWidth - mDefaultVerticalMarginEnd + mMessageBackgroundShadowPaddingEnd
            thumbDx = -mCurrentThumbTranslateX
            castBgDx = mCurrentThumbShadowX
            scaleCenterX = viewWidth - left - mThumbDrawableBackgroundScaleCenterX
        }

        // Translate to the thumb, scale and draw the background, and restore only that scale. Then
        // shift for shadow and press, scale again, draw the inner graphic, and restore everything.
        var saveCount = canvas.save()
        canvas.translate(left.toFloat(), thumbStart1.toFloat())
        val saveCountBg = canvas.save()
        canvas.scale(mCurrentWidthScale, mCurrentHeightScale, scaleCenterX.toFloat(), mThumbDrawableBackgroundScaleCenterY.toFloat())
        verticalThumbDrawable?.draw(canvas)
        canvas.restoreToCount(saveCountBg)
        canvas.translate(castBgDx, castBgDy)
        canvas.translate(thumbDx, thumbDy)
        canvas.scale(mCurrentWidthScale, mCurrentHeightScale, scaleCenterX.toFloat(), mThumbDrawableBackgroundScaleCenterY.toFloat())
        mVerticalThumbDrawable?.draw(canvas)
        canvas.restoreToCount(saveCount)

        // The bubble is drawn only when enabled and not fully transparent.
        if (mNeedShowMessage && mMessageAlphaAnimatedValue != 0f) {
            saveCount = canvas.save()
            canvas.translate(textX, thumbStart2)
            mMessageBackgroundDrawable?.draw(canvas)
            // Raises the text by the shadow padding inside the bubble.
            canvas.translate(0f, dy)
            canvas.drawText(realShowMessage, mTextX, mTextY, mMessagePaint)
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Bottom limit for the thumb center during a drag. With a scroll range of 0 the method returns
     * early and keeps the previous value.
     */
    private fun getThumbInitBottomCenterY() {
        val range = getVerticalRange()
        val scrollRange = mRecyclerView.computeVerticalScrollRange()
        if (scrollRange == 0) return

        val paddingBottom = mRecyclerView.getPaddingBottom()
        mThumbInitBottomCenterY = range[1] - mDefaultVerticalThumbHeight / 2 - paddingBottom
    }

    private fun getThumbInitCenterY() {
        val range = getVerticalRange()
        val scrollRange = mRecyclerView.computeVerticalScrollRange()
        if (scrollRange == 0) return

        val paddingTop = mRecyclerView.getPaddingTop()
        // Top limit: range top plus padding plus half a thumb. The value also serves as the zero
        // point for calculateScrollerTouchFraction.
        mThumbInitCenterY = range[0] + paddingTop + mDefaultVerticalThumbHeight /2
    }

    /**
     * A drag widens the track: the top goes from thumbTopMargin to 0, and the bottom inset goes
     * from thumbBottomMargin to dp_40.
     */
    private fun getVerticalRange(): IntArray {
        mVerticalRange[0] = if (isDragging()) 0 else thumbTopMargin
        mVerticalRange[1] = mRecyclerViewHeight - (if (isDragging()) context.resources.getDimensionPixelSize(R.dimen.dp_40) else thumbBottomMargin)
        return mVerticalRange
    }

    private fun hideIfNotAlwaysShown() {
        if (!mIsThumbAlwaysShow) {
            hide(HIDE_DURATION_MS)
        }
    }

    /**
     * The holders start with placeholder values, because executePressAnimator rewrites their from
     * and to values before every start. The press takes 200 ms and the message fade 160 ms.
     */
    private fun initAnimators() {
        mShowHideAnimator.addListener(AnimatorListener())
        mShowHideAnimator.addUpdateListener(AnimatorUpdater())
        mShowHideAnimator.setInterpolator(mCommonInterpolator)
        mThumbScaleAnimatorUpdateListener = ThumbScaleAnimatorUpdateListener()
        mPressAnimatorListener = PressAnimatorListener()
        mMessageAnimatorUpdateListener = MessageAnimatorUpdateListener()
        mWidthScaleHolder = PropertyValuesHolder.ofFloat(WIDTH_ANIM_HOLDER, 0f, 0f)
        mHeightScaleHolder = PropertyValuesHolder.ofFloat(HEIGHT_ANIM_HOLDER, 0f, 0f)
        mThumbTranslateXHolder = PropertyValuesHolder.ofFloat(THUMB_TRANSLATE_X_HOLDER, 0f, 0f)
        mThumbScaleAnimator = ValueAnimator.ofPropertyValuesHolder(mWidthScaleHolder, mHeightScaleHolder, mThumbTranslateXHolder)
        mThumbScaleAnimator!!.setDuration(200)
        mThumbScaleAnimator!!.setInterpolator(mCommonInterpolator)
        mThumbScaleAnimator!!.addUpdateListener(mThumbScaleAnimatorUpdateListener)
        mMessageAlphaAnimator = ValueAnimator.ofFloat()
        mMessageAlphaAnimator!!.addUpdateListener(mMessageAnimatorUpdateListener)
        mMessageAlphaAnimator!!.setDuration(HIDE_DURATION_MS.toLong())
        mMessageAlphaAnimator!!.setInterpolator(mCommonInterpolator)
        // Builds the first press set without the message animator.
        resetPressAnimator(false)
    }

    private fun initMessagePaint(context: Context) {
        mMessagePaint = TextPaint()
        mMessagePaint.isAntiAlias = true
        mMessagePaint.textSize = context.resources.getDimensionPixelSize(R.dimen.coui_fast_scroller_message_text_size).toFloat()
        mMessagePaint.typeface = Typeface.create(MEDIUM_FONT, Typeface.NORMAL)
        mMessagePaint.color = COUIContextUtil.a(context, R.attr.couiColorPrimaryNeutral)
        // Text starts transparent along with the bubble background.
        mMessagePaint.alpha = 0
        val fontMetrics = mMessagePaint.getFontMetrics()
        val textHeight = fontMetrics.bottom - fontMetrics.top
        // Baseline example: scale-end height 40, font top -20, bottom 5 give textHeight 25 and a
        // baseline of (40 + 25) / 2 - 5 = 27.5.
        mTextY = (mScaleEndVerticalThumbHeight + textHeight) / 2f - fontMetrics.bottom
    }

    fun isDragging(): Boolean {
        return mState == STATE_DRAGGING
    }

    fun isVisible(): Boolean {
        return mState == STATE_VISIBLE
    }

    private fun isLayoutRTL(): Boolean {
        return ViewCompat.getLayoutDirection(mRecyclerView) == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Horizontally, any x from the thumb's inner edge out to the view edge hits. Vertically, the
     * band is the default thumb height shrunk by 2.5 times the top shadow padding on each side; a
     * 40 px thumb with 4 px padding gives center ± 10.
     */
    private fun isPointInsideVerticalThumb(x: Float, y: Float): Boolean {
        val thumbRight = mRecyclerViewWidth - mDefaultVerticalThumbWidth - mDefaultVerticalMarginEnd + mThumbBackgroundShadowPaddingEnd * 2.5f
        val thumbLeft = mDefaultVerticalMarginEnd + mDefaultVerticalThumbWidth - mThumbBackgroundShadowPaddingEnd * 2.5f
        val thumbTop = mVerticalThumbCenterY - mDefaultVerticalThumbHeight / 2f + mThumbBackgroundShadowPaddingTop * 2.5f
        val thumbBottom = mVerticalThumbCenterY + mDefaultVerticalThumbHeight / 2f - mThumbBackgroundShadowPaddingTop * 2.5f
        return if (isLayoutRTL()) {
            x <= thumbLeft && y >= thumbTop && y <= thumbBottom
        } else {
            x >= thumbRight && y >= thumbTop && y <= thumbBottom
        }
    }

    /**
     * Releases the press by reversing from wherever the scale is; from FADING_IN the running set
     * is canceled first. From OUT or FADING_OUT it does nothing.
     */
    private fun letGo() {
        when (mPressAnimatorState) {
            ANIMATION_STATE_FADING_IN -> {
                mPressAnimators.cancel()
                mPressAnimatorState = ANIMATION_STATE_FADING_OUT
                executePressAnimator(false)
            }
            ANIMATION_STATE_IN -> {
                mPressAnimatorState = ANIMATION_STATE_FADING_OUT
                executePressAnimator(false)
            }
        }
    }

    /**
     * Mirrors letGo: starts the press from OUT, or cancels a running release and reverses it; from
     * FADING_IN or IN it does nothing.
     */
    private fun press() {
        when (mPressAnimatorState) {
            ANIMATION_STATE_OUT -> {
                mPressAnimatorState = ANIMATION_STATE_FADING_IN
                executePressAnimator(true)
            }
            ANIMATION_STATE_FADING_OUT -> {
                mPressAnimators.cancel()
                mPressAnimatorState = ANIMATION_STATE_FADING_IN
                executePressAnimator(true)
            }
        }
    }

    /**
     * Always cancels first, so at most one hide is pending. When the thumb is always shown nothing
     * is posted.
     */
    private fun resetHideDelay(delay: Int) {
        cancelHide()
        if (!mIsThumbAlwaysShow) {
            mRecyclerView.postDelayed(mHideRunnable, delay.toLong())
        }
    }

    /**
     * A fresh set is built each time; with showMessage the alpha animator plays alongside the
     * thumb scale.
     */
    private fun resetPressAnimator(showMessage: Boolean) {
        mPressAnimators = AnimatorSet()
        mPressAnimators!!.play(mThumbScaleAnimator)
        mPressAnimators!!.addListener(mPressAnimatorListener)
        if (showMessage) {
            mPressAnimators!!.playTogether(mMessageAlphaAnimator)
        }
    }

    /**
     * Scales drag distance by content range over track length: moving 50 px on a 500 px track with
     * a 4000 px range gives 400. A zero-length track gives 0.
     */
    private fun scrollTo(
        oldDragPos: Float,
        newDragPos: Float,
        scrollbarRange: IntArray,
        scrollRange: Int
    ): Int {
        val scrollbarLength = scrollbarRange[1] - scrollbarRange[0]
        return if (scrollbarLength == 0) 0
        else ((newDragPos - oldDragPos) / scrollbarLength * scrollRange).toInt()
    }

    /**
     * The adapter observer is registered only if an adapter is already set when attaching.
     */
    private fun setupCallbacks() {
        mRecyclerView.addItemDecoration(this)
        mRecyclerView.addOnItemTouchListener(this)
        mRecyclerView.addOnScrollListener(mOnScrollListener)
        mRecyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            // Detaching removes a pending hide so it cannot run on a detached view.
            override fun onViewDetachedFromWindow(v: View) {
                cancelHide()
            }
        })
        val mAdapter = mRecyclerView.getAdapter()
        mAdapter?.registerAdapterDataObserver(mDataObserver)
    }

    /**
     * Fades in from the current animated value, so a fade-out in progress reverses without a jump;
     * FADING_IN and IN are left alone.
     */
    private fun show() {
        when (mAnimationState) {
            ANIMATION_STATE_OUT -> {
                LogUtils.d(TAG, "show, ANIMATION_STATE_OUT")
                mAnimationState = ANIMATION_STATE_FADING_IN
                mShowHideAnimator.setFloatValues(mShowHideAnimator.animatedValue as Float, 1f)
                mShowHideAnimator.duration = SHOW_DURATION_MS.toLong()
                mShowHideAnimator.start()
            }
            ANIMATION_STATE_FADING_OUT -> {
                LogUtils.d(TAG, "show, ANIMATION_STATE_FADING_OUT")
                mShowHideAnimator.cancel()
                LogUtils.d(TAG, "show, ANIMATION_STATE_OUT")
                mAnimationState = ANIMATION_STATE_FADING_IN
                mShowHideAnimator.setFloatValues(mShowHideAnimator.animatedValue as Float, 1f)
                mShowHideAnimator.duration = SHOW_DURATION_MS.toLong()
                mShowHideAnimator.start()
            }
        }
    }

    /**
     * Clamps y so the thumb stays within the range, then accepts it only strictly between the
     * limits set on ACTION_DOWN. Outside them the thumb stays at its last position.
     */
    private fun updateScrollPositionInDragging(x: Float, y: Float) {
        LogUtils.d(TAG, "updateScrollPositionInDragging")
        val scrollbarRange = getVerticalRange()
        val newCenterY = max((scrollbarRange[0] + mDefaultVerticalThumbHeight / 2).toFloat(), min(y, (scrollbarRange[1] - mDefaultVerticalThumbHeight / 2).toFloat())).toInt()
        if (newCenterY > mThumbInitCenterY && newCenterY < mThumbInitBottomCenterY) {
            LogUtils.d(TAG, "updateScrollPositionInDragging, update mVerticalThumbCenterY")
            mVerticalThumbCenterY = newCenterY
            mRecyclerView.invalidate()
        }
    }

    /**
     * Picks the last section whose touchFraction is at or below the finger's fraction, starting
     * from the first section. With fractions 0, 0.3 and 0.6, a finger at 0.45 picks the second.
     * infoList[0] throws on an empty list.
     */
    private fun verticalScrollTo(y: Float) {
        LogUtils.d(TAG, "verticalScrollTo")
        val percentage = calculateScrollerTouchFraction(y)
        val appsList = mAppList
        val infoList = appsList.fastScrollSectionInfoList

        var location: AlphabeticalAppsList.FastScrollSectionInfo = infoList[0]
        for (info in infoList) {
            if (info.touchFraction > percentage) {
                break
            }
            location = info
        }

        // Jumps only when the section changes; stopScroll halts any fling before the jump.
        if (mTargetPosition != location.fastScrollToPos) {
            mTargetPosition = location.fastScrollToPos
            mRecyclerView.stopScroll()
            val touchFraction = location.touchFraction
            val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager?
            val headCount = calculateHeaderCount()

            // Adds the header rows to the target position; nothing scrolls when there is no layout
            // manager.
            layoutManager?.scrollToPositionWithOffset(mTargetPosition + headCount, mOffsetY)
        }

        // Runs on every move; setMessage returns early when the name is unchanged.
        setMessage(location.sectionName)
        mVerticalDragY = y
    }

    /**
     * Must be called to detach, since the constructor registers every callback; it also cancels a
     * pending hide.
     */
    fun destroyCallbacks() {
        mRecyclerView.removeItemDecoration(this)
        mRecyclerView.removeOnItemTouchListener(this)
        mRecyclerView.removeOnScrollListener(mOnScrollListener)
        val adapter = mRecyclerView.getAdapter()
        adapter?.unregisterAdapterDataObserver(mDataObserver)
        cancelHide()
    }

    fun getAlphabeticalAppsList(): AlphabeticalAppsList {
        return mAppList
    }

    /**
     * Resets the captured content length. The list must contain a first entry, because get(0) and
     * !! throw otherwise.
     */
    fun setAlphabeticalAppsList(appsList: AlphabeticalAppsList) {
        mAppList = appsList
        mListContentLength = 0
        val mAppEntries = appsList.mAppEntries
        val appEntry = mAppEntries?.get(0)
        hasLockedAppEntry = appEntry!!.isLocked()
    }

    fun getMessage(): String? {
        return mMessage
    }

    /**
     * Null, unchanged or blank names are ignored; trim drops characters at or below a space.
     */
    fun setMessage(message: String?) {
        if (message == null || message == mMessage) return
        if (message.trim { it <= ' ' } == "") return

        mMessage = message
        realShowMessage = message
        mTextWidth = mMessagePaint.measureText(mMessage)
        mMessageWidth = mTextWidth + mMessageTextPadding + mMessageBackgroundInternalPadding

        // Too wide: drop one character at a time from the end, add mDots, and measure again until
        // it fits. If nothing fits, the loop ends with the first character plus dots.
        if (mMessageWidth > mMessageMaximumWidth) {
            for (i in 1 until message.length) {
                val subString = message.substring(0, message.length - i)
                realShowMessage = subString + mDots
                mTextWidth = mMessagePaint.measureText(realShowMessage)
                mMessageWidth = mTextWidth + mMessageTextPadding + mMessageBackgroundInternalPadding
                if (mMessageWidth <= mMessageMaximumWidth) break
            }
        } else if (mMessageWidth < mMessageMinimumWidth) {
            mMessageWidth = mMessageMinimumWidth.toFloat()
        }

        mMessageBackgroundDrawable?.setBounds(0, 0, mMessageWidth.toInt(), mMessageBackgroundHeight)
        mTextX = (mMessageWidth - mTextWidth) / 2f
        requestRedraw()
    }

    fun getNeedShowMessage(): Boolean {
        return mNeedShowMessage
    }

    /**
     * Rebuilds the press set so the message animator is added or removed before the next press.
     */
    fun setNeedShowMessage(needShowMessage: Boolean) {
        if (mNeedShowMessage != needShowMessage) {
            resetPressAnimator(needShowMessage)
            mNeedShowMessage = needShowMessage
            requestRedraw()
        }
    }

    fun getThumbAlwaysShow(): Boolean {
        return mIsThumbAlwaysShow
    }

    /**
     * Turning always-show on cancels a pending hide; turning it off schedules one only if the
     * thumb is visible.
     */
    fun setThumbAlwaysShow(alwaysShow: Boolean) {
        if (alwaysShow != mIsThumbAlwaysShow) {
            mIsThumbAlwaysShow = alwaysShow
            if (alwaysShow) {
                cancelHide()
            } else {
                if (mState == STATE_VISIBLE) {
                    resetHideDelay(HIDE_DELAY_AFTER_VISIBLE_MS)
                }
            }
        }
    }

    fun hide() {
        hide(HIDE_DURATION_MS)
    }

    /**
     * Fades to 0 from the current value: from FADING_IN the fade-in is canceled first, from IN it
     * starts directly; OUT and FADING_OUT do nothing.
     */
    private fun hide(duration: Int) {
        LogUtils.d(TAG, "hide")
        when (mAnimationState) {
            ANIMATION_STATE_FADING_IN -> {
                LogUtils.d(TAG, "hide, ANIMATION_STATE_FADING_IN")
                mShowHideAnimator.cancel()

                LogUtils.d(TAG, "hide, ANIMATION_STATE_IN")
                mAnimationState = ANIMATION_STATE_FADING_OUT
                mShowHideAnimator.setFloatValues(mShowHideAnimator.animatedValue as Float, 0f)
                mShowHideAnimator.setDuration(duration.toLong())
                mShowHideAnimator.start()
            }
            ANIMATION_STATE_IN -> {
                LogUtils.d(TAG, "hide, ANIMATION_STATE_IN")
                mAnimationState = ANIMATION_STATE_FADING_OUT
                mShowHideAnimator.setFloatValues(mShowHideAnimator.animatedValue as Float, 0f)
                mShowHideAnimator.setDuration(duration.toLong())
                mShowHideAnimator.start()
            }
        }
    }

    /**
     * Each holder runs from its current value to the target, so a press reversed halfway continues
     * smoothly. The message alpha is set only when the set contains that animator.
     */
    private fun executePressAnimator(press: Boolean) {
        mWidthScaleHolder!!.setFloatValues(mCurrentWidthScale, if (press) mWidthEndScale else 1f)
        mHeightScaleHolder!!.setFloatValues(mCurrentHeightScale, if (press) mHeightEndScale else 1f)
        mThumbTranslateXHolder!!.setFloatValues(mCurrentThumbTranslateScaleX, if (press) 1f else 0f)
        if (mNeedShowMessage) {
            mMessageAlphaAnimator!!.setFloatValues(mMessageAlphaAnimatedValue, if (press) 1f else 0f)
        }
        mPressAnimators!!.start()
    }

    fun requestRedraw() {
        mRecyclerView.invalidate()
    }

    fun setOffsetY(value: Int) {
        mOffsetY = value
    }

    /**
     * Passing false also clears the scrollbar flag, so nothing draws until updateScrollPosition
     * sets it again.
     */
    fun setReadyToDraw(isReadyToDraw: Boolean) {
        mIsReadyDraw = isReadyToDraw
        if (!isReadyToDraw) {
            mNeedVerticalScrollbar = false
            requestRedraw()
        }
    }

    /**
     * Entering a drag presses and cancels any hide, and any target other than hidden calls show.
     * Leaving a drag schedules a hide and releases the press; moving to VISIBLE alone restarts the
     * 2000 ms hide. HIDDEN only redraws, leaving the fade to the hide paths.
     */
    fun setState(state: Int) {
        if (state == STATE_DRAGGING && mState != STATE_DRAGGING) {
            press()
            cancelHide()
        }

        if (state == STATE_HIDDEN) {
            requestRedraw()
        } else {
            show()
        }

        if (mState == STATE_DRAGGING && state != STATE_DRAGGING) {
            resetHideDelay(HIDE_DELAY_AFTER_DRAGGING_MS)
            letGo()
        } else if (state == STATE_VISIBLE) {
            resetHideDelay(HIDE_DELAY_AFTER_VISIBLE_MS)
        }
        mState = state
    }

    /**
     * A scrollbar is needed when the content is longer than the track and the view is at least the
     * minimum height; otherwise the thumb is hidden.
     */
    fun updateScrollPosition(offsetX: Int, offsetY: Int) {
        val range = getVerticalRange()
        val verticalContentLength = mRecyclerView.computeVerticalScrollRange()
        val verticalRangeExtent = range[1] - range[0]
        mNeedVerticalScrollbar = verticalContentLength > verticalRangeExtent && mRecyclerViewHeight >= mScrollbarMinimumRange
        if (mListContentLength == 0) {
            mListContentLength = verticalContentLength
        }

        if (!mNeedVerticalScrollbar) {
            if (mState != STATE_HIDDEN) {
                setState(STATE_HIDDEN)
            }
            return
        }

        if (verticalContentLength == 0) return

        // Content 5000, view 1000 and offset 2000 give p = 0.5. With a range of 32 to 900 (extent
        // 868), the center is 32 + 434 = 466; p above 1 pins it to the range bottom.
        val p = offsetY.toFloat() / (verticalContentLength - mRecyclerViewHeight)
        mVerticalThumbCenterY = if (p > 1) range[0] + verticalRangeExtent else (range[0] + verticalRangeExtent * p).toInt()
        // A dragging state is left alone; re-entering VISIBLE restarts the hide timer.
        if (mState == STATE_HIDDEN || mState == STATE_VISIBLE) {
            setState(STATE_VISIBLE)
        }
    }

    /**
     * On a size change the cache updates and the thumb hides, skipping this frame; the first frame
     * always takes this path because the cached size starts at 0.
     */
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mRecyclerViewWidth != mRecyclerView.width || mRecyclerViewHeight != mRecyclerView.height) {
            mRecyclerViewWidth = mRecyclerView.width
            mRecyclerViewHeight = mRecyclerView.height
            setState(STATE_HIDDEN)
            LogUtils.d(TAG, "onDrawOver set state hidden")
            return
        }
        if (mAnimationState != ANIMATION_STATE_OUT) {
            if (mNeedVerticalScrollbar) drawVerticalScrollbar(canvas)
        }
    }

    /**
     * While visible, only an ACTION_DOWN on the thumb is taken, and it starts a drag. While
     * dragging every event is taken; while hidden none are.
     */
    override fun onInterceptTouchEvent(recyclerView: RecyclerView, ev: MotionEvent): Boolean {
        if (mState == STATE_VISIBLE) {
            val insideVerticalThumb = isPointInsideVerticalThumb(ev.x, ev.y)
            if (ev.action == MotionEvent.ACTION_DOWN && insideVerticalThumb) {
                mDragState = DRAG_Y
                mVerticalDragY = ev.y
                setState(STATE_DRAGGING)
            } else return false
        } else if (mState != STATE_DRAGGING) return false

        return true
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    /**
     * ACTION_DOWN on the thumb starts a drag and computes the center limits after the state is
     * set, so the limits use the dragging range. ACTION_UP ends the drag. ACTION_MOVE moves the
     * thumb and jumps sections.
     */
    override fun onTouchEvent(recyclerView: RecyclerView, me: MotionEvent) {
        LogUtils.d(TAG, "onTouchEvent, action=" + me.action)
        if (mState == STATE_HIDDEN) return
        if (me.action == MotionEvent.ACTION_DOWN) {
            if (isPointInsideVerticalThumb(me.x, me.y)) {
                mDragState = DRAG_Y
                mVerticalDragY = me.y
                setState(STATE_DRAGGING)
                getThumbInitCenterY()
                getThumbInitBottomCenterY()
            }
        } else if (me.action == MotionEvent.ACTION_UP && mState == STATE_DRAGGING) {
            mVerticalDragY = 0f
            setState(STATE_VISIBLE)
            mDragState = DRAG_NONE
        } else if (me.action == MotionEvent.ACTION_MOVE && mState == STATE_DRAGGING) {
            isdragged = true
            show()
            updateScrollPositionInDragging(me.x, me.y)
            if (mDragState == DRAG_Y) verticalScrollTo(me.y)
            // Resyncs the scroll total to the real offset after a jump.
            mRealDy = recyclerView.computeVerticalScrollOffset()
        }
    }

    fun reSetDy() {
        mRealDy = 0
    }

    /**
     * A cancel is always followed by an end callback; the flag makes that end change nothing,
     * leaving the state to the animation that replaced it.
     */
    inner class AnimatorListener : AnimatorListenerAdapter() {
        private var mCanceled = false

        override fun onAnimationCancel(animation: Animator) {
            mCanceled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            if (mCanceled) {
                mCanceled = false
            } else {

                // Ending at 0 means fully faded out, so the state becomes OUT and HIDDEN; any
                // other end value settles to IN.
                if (mShowHideAnimator.getAnimatedValue() as Float == 0f) {
                    mAnimationState = ANIMATION_STATE_OUT
                    setState(STATE_HIDDEN)
                } else {
                    mAnimationState = ANIMATION_STATE_IN
                    requestRedraw()
                }
            }
        }
    }

    inner class AnimatorUpdater : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            // Maps the 0–1 fade onto 0–255 alpha for both thumb drawables.
            val alpha = ((valueAnimator.animatedValue) as Float * 255).toInt()
            verticalThumbDrawable?.alpha = alpha
            mVerticalThumbDrawable?.alpha = alpha
            requestRedraw()
        }
    }

    inner class MessageAnimatorUpdateListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            mMessageAlphaAnimatedValue = animation.animatedValue as Float
            // Applies the same alpha to the bubble background and the text paint so they fade
            // together.
            val messageAlpha = (mMessageAlphaAnimatedValue * 255).toInt()
            mMessageBackgroundDrawable?.alpha = messageAlpha
            mMessagePaint.alpha = messageAlpha
            requestRedraw()
        }
    }

    inner class PressAnimatorListener : AnimatorListenerAdapter() {
        private var isCancel = false

        override fun onAnimationCancel(animation: Animator) {
            isCancel = true
        }

        override fun onAnimationEnd(animation: Animator) {
            if (isCancel) {
                isCancel = false
            } else {
                // A scale other than 1 means the press finished in the pressed position; otherwise
                // it is fully released.
                mPressAnimatorState = if (mCurrentWidthScale != 1f) ANIMATION_STATE_IN else ANIMATION_STATE_OUT
            }
        }
    }

    inner class ThumbScaleAnimatorUpdateListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            mCurrentHeightScale = animation.getAnimatedValue(HEIGHT_ANIM_HOLDER) as Float
            mCurrentWidthScale = animation.getAnimatedValue(WIDTH_ANIM_HOLDER) as Float
            mCurrentThumbTranslateScaleX = animation.getAnimatedValue(THUMB_TRANSLATE_X_HOLDER) as Float
            // One progress value drives both x and y translation of the inner graphic, scaled by
            // the scale-end offsets.
            mCurrentThumbTranslateX = mCurrentThumbTranslateScaleX * mScaleEndThumbTranslateX
            mCurrentThumbTranslateY = mCurrentThumbTranslateScaleX * mScaleEndThumbTranslateY
            requestRedraw()
        }
    }

    companion object {
        private const val TAG = "COUIAppListFastScroller"

        private const val MEDIUM_FONT = "sans-serif-medium"
        private const val STATE_HIDDEN = 0
        private const val STATE_VISIBLE = 1
        private const val STATE_DRAGGING = 2

        private const val DRAG_NONE = 0
        private const val DRAG_X = 1
        private const val DRAG_Y = 2

        private const val ANIMATION_STATE_OUT = 0
        private const val ANIMATION_STATE_FADING_IN = 1
        private const val ANIMATION_STATE_IN = 2
        private const val ANIMATION_STATE_FADING_OUT = 3

        private const val SCROLLBAR_FULL_OPAQUE = 255
        private const val SHOW_DURATION_MS = 160
        private const val HIDE_DURATION_MS = 160
        private const val HIDE_DELAY_AFTER_VISIBLE_MS = 2000
        private const val HIDE_DELAY_AFTER_DRAGGING_MS = 2000
        private const val NEED_HIDE_DISTANCE_AFTER_DRAG = 442
        private const val NEED_HIDE_DISTANCE = 1070
        private const val NEED_HIDE_DISTANCE_FOLD = 250
        private const val TOUCH_SCALE_FACTOR = 2.5f
        private const val WIDTH_ANIM_HOLDER = "WIDTH_ANIM_HOLDER"
        private const val HEIGHT_ANIM_HOLDER = "HEIGHT_ANIM_HOLDER"
        private const val THUMB_TRANSLATE_X_HOLDER = "THUMB_TRANSLATE_X_HOLDER"

        private const val LOCKED_APP_ENTRY_HEAD_COUNT = 1
        private const val NO_LOCKED_APP_ENTRY_HEAD_COUNT = 0
        /**
         * Added by calculateHeaderCount for the stack layout, and, less one, for the extra
         * entries.
         */
        private const val LOCKED_APP_ENTRY_COUNT_OFFSET = 2
    }
}
