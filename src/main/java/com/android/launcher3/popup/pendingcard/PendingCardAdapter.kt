/*
 * Shows pending cards in a RecyclerView and runs the popup's open and close animations for the
 * card, its pin and the page indicator. Each item's view type and size come from its card size,
 * looked up in the size map passed in. When the container reports more than ten cards, positions
 * from ten on show a tip row instead of a card. Opening is armed by setPopupScaleAminPivot and
 * runs once, when position 0 binds; the scale and fade animators it starts are kept in fields.
 * runCloseAnimation reads those animators' current values, so closing starts where opening stopped
 * and lasts only for the remaining span.
 */
package com.android.launcher3.popup.pendingcard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.VectorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.common.util.OplusLauncherAnimUtils
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.garberex.appcompat.indicator.COUIPageIndicator2
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.card.config.domain.model.CardConfigInfo

import kotlin.math.abs

class PendingCardAdapter(
    private val mData: MutableList<CardConfigInfo>,
    private val mCardSizeList: Map<Int, Point>,
    private val mContainer: OplusPopupContainerWithArrow,
    private val mPendingCardContainer: PendingCardContainer
) :
    RecyclerView.Adapter<PendingCardAdapter.PendingCardHolder>() {

    /**
     * Context, indicator, pin offsets, offset unit and align state are all read once here, so
     * later changes in the container are not seen by this adapter.
     */
    private val mContext: Context = mPendingCardContainer.context
    private val mIndicator: COUIPageIndicator2? = mPendingCardContainer.indicator
    /**
     * Only ever reset to null, in the indicator fade's end listener.
     */
    private var mIndicatorPopAlphaAnim: ValueAnimator? = null

    /**
     * The opening fade and scale animators. They are kept after they start so the close path can
     * cancel them and read how far they got.
     */
    private var mPinAndCardAlphaAnim: ValueAnimator? = null
    private var mPendingCardPopScaleAnim: ValueAnimator? = null
    /**
     * Pivot in the popup's coordinates, shared by the open and close scale animations. It is
     * copied field by field so the caller's PointF is not kept.
     */
    private var mPopupScaleAminPivot = PointF()

    /**
     * One-shot flag. It is set by setPopupScaleAminPivot and cleared when the card pop animation
     * starts, so a later bind of position 0 does not animate again.
     */
    private var needShowPopupAnimation = false

    private val mPin: ImageView
    /**
     * Pixel insets of the pin from the card's end edge and from the clip rect's top, used by
     * scaleAndTranslationPin.
     */
    private val mPinOffsetX: Int = mContext.resources
        .getDimensionPixelSize(R.dimen.pending_card_pin_offset_horizontal)
    private val mPinOffsetY: Int =
        mContext.resources.getDimensionPixelSize(R.dimen.pending_card_pin_offset_y)
    private val mOffsetUnit: Int = mPendingCardContainer.originOffsetUnit
    private val mInnerHorizontalAlignState: PendingCardContainer.InnerHorizontalAlignState =
        mPendingCardContainer.innerAlignStateHorizontal

    /**
     * Handler dealing with interactions of card view holder.
     */
    /** The cards this adapter shows. */
    @JvmName("getDataList") fun getData(): List<CardConfigInfo> = mData

    /**
     * A single handler instance. It is set as the long-click and touch listener on every bound
     * card and as the touch listener on the pin.
     */
    val pendingCardTouchHandler: PendingCardTouchHandler =
        PendingCardTouchHandler(mContainer)

    init {
        // Assigned in init, after the touch handler has been built, from the container's pin view.
        mPin = mPendingCardContainer.pin
    }

    // Hides the drag icon view while the popup animation runs.
    private val mHideDragViewRunnable = Runnable {
        val iconView: View? = mContainer.currentDragIconView()
        iconView?.visibility = View.INVISIBLE
    }

    /**
     * The tip check uses the container's card count, not mData.size. For example, with 12 cards,
     * positions 10 and 11 become tip rows. Otherwise size 1 maps to 2x2, size 2 to 2x4, and any
     * other size to 4x4.
     */
    override fun getItemViewType(position: Int): Int {
        val count = mPendingCardContainer.cardCount
        if (count > 10 && position >= 10) {
            return VIEW_TYPE_TIP_TEXT
        }
        val cardSize = mData[position].size
        return when (cardSize) {
            1 -> VIEW_TYPE_TWO_PLUS_TWO_CARD
            2 -> VIEW_TYPE_TWO_PLUS_FOUR_CARD
            else -> VIEW_TYPE_FOUR_PLUS_FOUR_CARD
        }
    }

    /**
     * Inflates a card or tip layout and fixes its width and height from the size map. Keys 1, 2
     * and 3 must be present, or the !! throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingCardHolder {
        val sizeWithType: View =
            if (viewType == VIEW_TYPE_TIP_TEXT) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.pending_card_bottom_tip, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.pending_card_item, parent, false)
            }
        val layoutParams = sizeWithType.layoutParams
        when (viewType) {
            VIEW_TYPE_TWO_PLUS_TWO_CARD -> {
                layoutParams.width = mCardSizeList[1]!!.x
                layoutParams.height = mCardSizeList[1]!!.y
            }
            VIEW_TYPE_TWO_PLUS_FOUR_CARD -> {
                layoutParams.width = mCardSizeList[2]!!.x
                layoutParams.height = mCardSizeList[2]!!.y
            }
            VIEW_TYPE_FOUR_PLUS_FOUR_CARD -> {
                layoutParams.width = mCardSizeList[3]!!.x
                layoutParams.height = mCardSizeList[3]!!.y
            }
            VIEW_TYPE_TIP_TEXT -> {
                // The tip row takes only the width of the tenth card's size and keeps the layout's
                // own height. It needs mData to hold at least ten entries.
                layoutParams.width =
                    mCardSizeList[mData[9].size]!!.x
            }
        }
        sizeWithType.layoutParams = layoutParams
        return PendingCardHolder(sizeWithType)
    }

    /**
     * Each bind reconfigures the holder and re-attaches the shared touch handler.
     */
    override fun onBindViewHolder(holder: PendingCardHolder, position: Int) {
        holder.onBind(
            mData[position],
            mCardSizeList,
            this.mInnerHorizontalAlignState,
            mOffsetUnit.toFloat(),
            getItemViewType(position)
        )
        val view: PendingCardView = holder.mPendingCardView
        view.setOnLongClickListener(pendingCardTouchHandler)
        view.setOnTouchListener(pendingCardTouchHandler)
        // The item at position 1 starts fully transparent.
        if (position == 1) {
            view.alpha = 0f
        }

        if (position < 10) {
            // The pin listener is reattached on every card bind below ten. Since there is one pin,
            // this is the same assignment repeated.
            mPin.setOnTouchListener(pendingCardTouchHandler)
        }
        // Binding position 0 is the only trigger for the pop animation, and runPopAnimation still
        // does nothing unless a pivot was set first.
        if (position == 0) {
            runPopAnimation(holder)
        }
    }

    /**
     * Exposes the same backing list as getData, as a read-only view.
     */
    val data: List<CardConfigInfo>
        get() = mData

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Must be called before position 0 binds for the pop animation to run; calling it again
     * re-arms the animation.
     */
    fun setPopupScaleAminPivot(pivot: PointF) {
        mPopupScaleAminPivot.x = pivot.x
        mPopupScaleAminPivot.y = pivot.y
        needShowPopupAnimation = true
    }

    /**
     * The item view must be a PendingCardView, or the cast in the initializer throws.
     */
    class PendingCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The widget view item in the view holder.
         */
        var mPendingCardView: PendingCardView = itemView as PendingCardView

        /**
         * The desired width of the card.
         */
        var mDesiredWith = 0f

        /**
         * The desired height of the card.
         */
        var mDesiredHeight = 0f

        /**
         * The horizontal offset of the card view.
         */
        var mOffsetHorizontal = 0f

        /**
         * Records the desired size and horizontal offset, which the open and close animations
         * later use to place the scale pivot and the pin. It then places and fills the view. For
         * the tip type, it also tints the arrow and text for the wallpaper's brightness.
         */
        fun onBind(
            cardInfo: CardConfigInfo,
            minCardSizeList: Map<Int, Point>,
            mInnerAlignedState: PendingCardContainer.InnerHorizontalAlignState,
            offsetUnit: Float,
            type: Int
        ) {
            // cardInfo.size must be a key of the size map, or the !! throws.
            mDesiredWith = minCardSizeList[cardInfo.size]!!.x.toFloat()
            mDesiredHeight = minCardSizeList[cardInfo.size]!!.y.toFloat()
            val isRtlCheckedFlag: Boolean = Utilities.isRtl(mPendingCardView.getResources())

            mOffsetHorizontal =
                PendingCardContainer.getHorizontalOffset(cardInfo.size, mInnerAlignedState, offsetUnit)
            // In RTL the offset is measured from the right edge, using the view's current right
            // and width. In LTR it is used as x directly.
            mPendingCardView.x =
                if (isRtlCheckedFlag) mPendingCardView.right - mOffsetHorizontal - mPendingCardView.width
                else mOffsetHorizontal
            mPendingCardView.applyCardInfo(cardInfo, minCardSizeList, type)

            if (type == VIEW_TYPE_TIP_TEXT) {
                // Relies on the tip layout holding the arrow ImageView at index 0 and the TextView
                // at index 1, and on the arrow's background being a VectorDrawable.
                val tipArrow: ImageView = mPendingCardView.getChildAt(0) as ImageView
                val tipText: TextView = mPendingCardView.getChildAt(1) as TextView
                val arrowDrawable: VectorDrawable =
                    tipArrow.background as VectorDrawable
                // Set the color of tip arrow and text according to wallpaper brightness.
                if (WallpaperResolver.isWorkspaceWpBright()) {
                    arrowDrawable.setTint(
                        mPendingCardView.getResources()
                            .getColor(R.color.pending_card_more_tip_arrow_color, null)
                    )
                    tipText.setTextColor(
                        mPendingCardView.getResources()
                            .getColor(R.color.pending_card_more_tip_text_color, null)
                    )
                } else {
                    arrowDrawable.setTint(
                        mPendingCardView.getResources().getColor(
                            R.color.pending_card_more_tip_arrow_color_dark,
                            null
                        )
                    )
                    tipText.setTextColor(
                        mPendingCardView.getResources().getColor(
                            R.color.pending_card_more_tip_text_color_dark,
                            null
                        )
                    )
                }
            }
        }

    }

    /**
     * Adds fade and scale animators for the card nearest the center, its pin and the indicator to
     * the caller's set; nothing here starts the set. If no PendingCardHolder is found, it returns
     * after restoring drag-icon visibility and adds nothing.
     */
    fun runCloseAnimation(animatorSet: AnimatorSet) {
        // Make the drag icon view visible again when closing.
        mIsShowDragBox = true
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mHideDragViewRunnable)
        val iconView: View? = mContainer.currentDragIconView()
        if (iconView == null || iconView.visibility != View.VISIBLE) {
            // After 180 ms the icon is looked up again and shown only if the launcher's drag layer
            // is still dragging.
            Executors.MAIN_EXECUTOR.handler.postDelayed({
                val launcher: Launcher? = com.android.launcher.Launcher.getLauncher(mContext)
                if (launcher != null && launcher.dragLayer.isDragging) {
                    val dragIconView: View? = mContainer.currentDragIconView()
                    dragIconView?.visibility = View.VISIBLE
                }
            }, 180)
        }

        LogUtils.i(TAG, "runCloseAnimation, set the drag view to be visible.")

        val pcRV: PendingCardRecyclerView? = mPendingCardContainer.pendingCardRV
        val viewHolder = if (pcRV != null) {
            val baseView = pcRV.findCenterView()
            // Falls back to position 0 when the RecyclerView has no center view.
            val position =
                if (baseView != null) pcRV.getChildAdapterPosition(baseView) else 0
            pcRV.findViewHolderForAdapterPosition(position)
        } else {
            null
        }
        val innerHolder: PendingCardHolder = viewHolder as? PendingCardHolder ?: return

        val innerView: View = innerHolder.itemView

        addPinAnimOnClosed(innerView, animatorSet)
        addIndicatorAnimOnClosed(animatorSet)
        addCardAnimOnClosed(innerHolder, animatorSet)

    }

    /**
     * If the opening fade reached 0.5, the close fade runs from 0.5 to 0 over 283 × 0.5 ≈ 141 ms
     * after a 50 ms delay. With no opening fade, it runs from 1 over the full 283 ms.
     */
    private fun addPinAnimOnClosed(innerView: View, closeAnimatorSet: AnimatorSet) {
        // pin and card view
        if (mPinAndCardAlphaAnim != null) {
            mPinAndCardAlphaAnim!!.cancel()
        }
        // A cancelled ValueAnimator keeps its last animatedValue, so this is where the opening
        // fade stopped.
        val animValue: Float = mPinAndCardAlphaAnim?.animatedValue as? Float ?: 1f
        val duration =
            PENDING_CARD_ALPHA_ANIM_DURATION * animValue
        val innerViewAlphaAnim: ValueAnimator = ValueAnimator.ofFloat(animValue, 0f)
        innerViewAlphaAnim.startDelay = PENDING_CARD_CLOSE_ANIM_START_OFFSET
        innerViewAlphaAnim.duration = duration.toLong()
        innerViewAlphaAnim.interpolator = OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_1
        innerViewAlphaAnim.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            // card
            innerView.alpha = alpha
            // pin
            mPin.alpha = alpha
        }
        closeAnimatorSet.play(innerViewAlphaAnim)
    }

    /**
     * Animation for indicator when the popup closes
     */
    private fun addIndicatorAnimOnClosed(closeAnimatorSet: AnimatorSet) {
        // The indicator's property animation is cancelled so it stops writing alpha while this
        // fade runs. The fade starts at the current alpha and lasts 183 ms.
        mIndicator?.animate()?.cancel()
        val indicatorAlphaAnim: ValueAnimator = ValueAnimator.ofFloat(
            mIndicator?.alpha ?: 1f, 0f
        )
        indicatorAlphaAnim.duration = PIN_ALPHA_ANIM_START_OFFSET
        indicatorAlphaAnim.interpolator = OplusLauncherAnimUtils.Interpolators.PATH_2
        indicatorAlphaAnim.addUpdateListener { animator ->
            val alpha = animator.animatedValue as Float
            mIndicator?.alpha = alpha
        }
        closeAnimatorSet.play(indicatorAlphaAnim)
    }

    /**
     * The card shrinks from its current scale to 0.7, and the pin follows. The duration is
     * proportional to the distance left: a scale of 0.85 gives (0.15 / 0.3) × 333 ≈ 166 ms, and a
     * scale of 0.7 gives 0 ms.
     */
    private fun addCardAnimOnClosed(innerHolder: PendingCardHolder, closeAnimatorSet: AnimatorSet) {
        val rtl = Utilities.isRtl(mContext.resources)
        if (mPendingCardPopScaleAnim != null) {
            mPendingCardPopScaleAnim!!.cancel()
        }
        val initialScale: Float =
            mPendingCardPopScaleAnim?.animatedValue as? Float ?: 1f
        var initialScaleSafeChecked = initialScale
        // The starting scale is clamped so it never goes below the target 0.7.
        if (initialScaleSafeChecked < PENDING_CARD_MIN_SCALE) {
            initialScaleSafeChecked = PENDING_CARD_MIN_SCALE
        }
        val duration: Float
        if (abs(initialScaleSafeChecked) > DETERMINE_INIT_SCALE_INVALID) {
            duration =
                ((initialScaleSafeChecked - PENDING_CARD_MIN_SCALE) / (PENDING_CARD_MAX_SCALE - PENDING_CARD_MIN_SCALE) * PENDING_CARD_SCALE_ANIM_DURATION)
        } else {
            LogUtils.i(TAG, "addCardAnimOnClosed,the value of init Scale is invalid.")
            duration = 0f
        }
        val cardScaleAnim: ValueAnimator = ValueAnimator.ofFloat(
            initialScaleSafeChecked,
            PENDING_CARD_MIN_SCALE
        )
        cardScaleAnim.duration = duration.toLong()
        cardScaleAnim.interpolator = OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_1

        val cardView: View = innerHolder.itemView
        // 根据语言的形式，判断offset的计算
        val offset = if (rtl) {
            val pcRV: PendingCardRecyclerView = mPendingCardContainer.pendingCardRV!!
            pcRV.width - innerHolder.mOffsetHorizontal - innerHolder.mDesiredWith
        } else {
            innerHolder.mOffsetHorizontal
        }
        // Converts the popup pivot into the card's own coordinates by subtracting the card's left
        // offset. In RTL that offset is the RecyclerView width minus the offset and desired width:
        // for example, 1000 − 40 − 600 = 360, so a pivot x of 900 becomes 540.
        cardView.pivotX = mPopupScaleAminPivot.x - offset
        cardView.pivotY = mPopupScaleAminPivot.y
        cardScaleAnim.addUpdateListener { animation: ValueAnimator ->
            val scale = animation.animatedValue as Float
            val innerCardView: PendingCardView = innerHolder.mPendingCardView
            innerCardView.scaleX = scale
            innerCardView.scaleY = scale
            // The progress is 0 at scale 1 and 1 at scale 0.7; at 0.85 it is 0.5.
            scaleAndTranslationPin(
                innerHolder,
                (PENDING_CARD_MAX_SCALE - scale) / (PENDING_CARD_MAX_SCALE - PENDING_CARD_MIN_SCALE),
                PendingCardContainer.calculateAnimValueBaseTargetScale(
                    innerHolder.mPendingCardView,
                    PENDING_CARD_MIN_SCALE,
                    rtl
                ),
                innerCardView,
                rtl
            )
            mPendingCardContainer.translateShortcutWithScaled(innerCardView)
        }
        closeAnimatorSet.play(cardScaleAnim)
    }

    /**
     * Places the pin at the card's end corner and shifts it by the card's scale-induced
     * displacement times the progress. It also copies the card's scale onto the pin.
     * animationParam.first is the horizontal shift and second is the vertical shift.
     */
    private fun scaleAndTranslationPin(
        innerHolder: PendingCardHolder,
        alphaAnimationProgress: Float,
        animationParam: Pair<Float, Float>,
        innerCardView: PendingCardView,
        rtl: Boolean
    ) {
        val pin: ImageView = mPendingCardContainer.pin
        // set distance horizontal to this pin
        val distanceX: Float
        if (rtl) {
            val distanceFromCardToLayoutStart =
                innerHolder.mOffsetHorizontal
            val distanceFromPinEndToCard: Float =
                innerHolder.mDesiredWith + distanceFromCardToLayoutStart
            // The RTL position is negative: it is measured back from the far edge by the card's
            // offset plus width, less the pin inset. The shift is added here rather than
            // subtracted, because the card shrinks toward the opposite side.
            distanceX = -(distanceFromPinEndToCard - mPinOffsetX) + animationParam.first * alphaAnimationProgress
        } else {
            distanceX = innerCardView.x + innerCardView.width - mPinOffsetX - animationParam.first * alphaAnimationProgress
        }
        pin.translationX = distanceX
        // set distance vertical to this pin
        val distanceY: Float =
            animationParam.second * alphaAnimationProgress + mPendingCardContainer.pendingCardRV!!.getClipPathRect().top + mPinOffsetY
        pin.translationY = distanceY
        pin.scaleX = innerCardView.scaleX
        pin.scaleY = innerCardView.scaleY
    }

    /**
     * Clears the companion's drag-box flag, schedules hiding of the drag icon, and calls the
     * RecyclerView's initLayout with the holder before starting the three opening animations.
     */
    private fun runPopAnimation(innerHolder: PendingCardHolder) {
        if (!needShowPopupAnimation) return
        LogUtils.i(TAG, "runPopAnimation, set the drag view to be invisible.")
        mIsShowDragBox = false
        Executors.MAIN_EXECUTOR.handler.postDelayed(mHideDragViewRunnable, 180)
        val pcRV: PendingCardRecyclerView = mPendingCardContainer.pendingCardRV!!
        pcRV.initLayout(innerHolder)
        // pin and card
        startPinAnimOnPopup(innerHolder)
        startIndicatorAnimOnPopup()
        // card
        startCardAnimOnPopup(innerHolder)
    }

    /**
     * Grows the card from 0.7 to 1 over 333 ms after a 100 ms delay, with the same pivot and pin
     * tracking as the close path. It is stored so a close can resume from its current scale.
     */
    private fun startCardAnimOnPopup(innerHolder: PendingCardHolder) {
        val rtl = Utilities.isRtl(mContext.resources)
        val cardScaleAnim: ValueAnimator = ValueAnimator.ofFloat(
            PENDING_CARD_MIN_SCALE,
            PENDING_CARD_MAX_SCALE
        )
        cardScaleAnim.duration = PENDING_CARD_SCALE_ANIM_DURATION.toLong()
        cardScaleAnim.interpolator = OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_1
        val cardView = innerHolder.itemView
        // 根据语言的形式，判断offset的计算
        val offset = if (rtl) {
            val pcRV: PendingCardRecyclerView = mPendingCardContainer.pendingCardRV!!
            pcRV.width - innerHolder.mOffsetHorizontal - innerHolder.mDesiredWith
        } else {
            innerHolder.mOffsetHorizontal
        }
        cardView.pivotX = mPopupScaleAminPivot.x - offset
        cardView.pivotY = mPopupScaleAminPivot.y
        cardScaleAnim.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            val innerCardView: PendingCardView = innerHolder.mPendingCardView
            innerCardView.setScaleX(scale)
            innerCardView.setScaleY(scale)
            scaleAndTranslationPin(
                innerHolder,
                (PENDING_CARD_MAX_SCALE - scale) / (PENDING_CARD_MAX_SCALE - PENDING_CARD_MIN_SCALE),
                PendingCardContainer.calculateAnimValueBaseTargetScale(
                    innerHolder.mPendingCardView,
                    PENDING_CARD_MIN_SCALE,
                    rtl
                ),
                innerCardView,
                rtl
            )
            mPendingCardContainer.translateShortcutWithScaled(innerCardView)
        }
        cardScaleAnim.setStartDelay(100L)
        cardScaleAnim.start()
        mPendingCardPopScaleAnim = cardScaleAnim
        needShowPopupAnimation = false
    }

    /**
     * Fade-in animation for the indicator when the popup opens
     */
    private fun startIndicatorAnimOnPopup() {
        // The second setStartDelay call replaces the first, so the fade to alpha 1 starts after
        // 100 ms and runs for 350 ms.
        val indicatorAlphaAnim = mIndicator?.animate()
        if (indicatorAlphaAnim != null) {
            indicatorAlphaAnim
                .alpha(1f)
                .setDuration(350)
                .setStartDelay(183)
                .setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_2)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mIndicatorPopAlphaAnim = null
                    }
                })
                .setStartDelay(100)
            indicatorAlphaAnim.start()
        }
    }

    /**
     * Pin and card animation when the popup opens
     */
    private fun startPinAnimOnPopup(innerHolder: PendingCardHolder) {
        // Fades the card and the pin together from 0 to 1 over 283 ms after a 100 ms delay.
        val pinAlphaAnim = ValueAnimator.ofFloat(
            0f,
            1f
        )
        pinAlphaAnim.duration = PENDING_CARD_ALPHA_ANIM_DURATION.toLong()
        pinAlphaAnim.interpolator = OplusLauncherAnimUtils.Interpolators.PENDING_CARD_PATH_1
        pinAlphaAnim.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            // Change card alpha
            innerHolder.itemView.alpha = alpha
            // Change pin alpha
            mPin.alpha = alpha
        }
        pinAlphaAnim.startDelay = 100
        pinAlphaAnim.start()
        mPinAndCardAlphaAnim = pinAlphaAnim
    }

    companion object {
        /**
         * View types returned by getItemViewType. The first three are chosen by card size; the
         * last is the tip row.
         */
        const val VIEW_TYPE_TWO_PLUS_TWO_CARD: Int = 0
        const val VIEW_TYPE_TWO_PLUS_FOUR_CARD: Int = 1
        const val VIEW_TYPE_FOUR_PLUS_FOUR_CARD: Int = 2
        const val VIEW_TYPE_TIP_TEXT: Int = 3

        private const val TAG = "PendingCardAdapter"

        private const val PENDING_CARD_ALPHA_ANIM_DURATION = 283 // ms
        private const val PIN_ALPHA_ANIM_DURATION = 350 // ms
        private const val PIN_ALPHA_ANIM_START_OFFSET = 183L // ms

        /**
         * The scale range shared by the open and close animations. Its 0.3 span is the divisor in
         * both the progress and the close-duration formulas.
         */
        private const val PENDING_CARD_MAX_SCALE = 1f
        private const val PENDING_CARD_MIN_SCALE = 0.7f
        private const val PENDING_CARD_SCALE_ANIM_DURATION = 333 // ms

        private const val PENDING_CARD_CLOSE_ANIM_START_OFFSET = 50L

        const val DETERMINE_INIT_SCALE_INVALID: Float = 1e-6f

        const val SET_ANIMATION_DELAY_DURATION: Long = 100L

        /**
         * A companion var, so its value is shared by every adapter instance. It is set to false
         * when the pop animation runs and to true when closing starts.
         */
        var mIsShowDragBox: Boolean = true

        const val SET_VISUALIZING_GRID_DELAY: Long = 180L
    }

}
