package com.android.launcher3.popup.pendingcard

import android.view.View
import android.view.animation.Interpolator

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

import com.android.common.config.AnimationConstant
import com.oplus.basecommon.log.LogUtils

import kotlin.math.abs

class PendingCardTransformer(
    val cardViewContainer: PendingCardContainer,
    val recyclerView: PendingCardRecyclerView,
) {

    companion object {
        private const val TAG = "PendingCardTransformer"
        private const val CARD_SCALE_POINT = 0.95f
        private const val CARD_MASK_APHAL_POINT = 0.9f
        private const val DAMPING_COEFFICIENT_ABOUT_SLIDE = 0.3f
        private const val PRESS_AND_SLIDE_SCALE_TRANSITION_FACTOR = 0.05f
        private const val FOUR_SPAN_CARD_MIN_SCALE = 0.8f
    }

    private val mInterpolator: Interpolator = AnimationConstant.PATH_INTERPOLATOR_7
    private var mInitTargetView: View? = null
    private var mInitScale = 1f

    private fun scaleCardByPosition(card: View, position: Float) {
        val currentScale: Float
        // Below |position| 0.95 the progress is |position| / 0.95, so -0.475 gives 0.5; from 0.95
        // on it is held at 1.
        val abs = abs(position)
        currentScale = when {
            (CARD_SCALE_POINT > abs) -> 1 / CARD_SCALE_POINT * abs(position)
            else -> 1.0f
        }
        var initScale = 1f
        // A card whose layout position matches the recorded pressed view starts from the recorded
        // scale instead of 1, so a pressed card eases back rather than jumping.
        mInitTargetView?.let { targetView ->
            try {
                if (recyclerView.getChildLayoutPosition(targetView) == recyclerView.getChildLayoutPosition(card)) {
                    initScale = mInitScale
                    // Move the recorded scale a step toward 1; this frame still uses the previous value.
                    val step = (1 - initScale) * PRESS_AND_SLIDE_SCALE_TRANSITION_FACTOR + initScale
                    mInitScale = step.takeIf { it < 1.0f } ?: 1.0f
                }
            } catch (exp: ClassCastException) {
                LogUtils.d(TAG, "dump exception : $exp")
            }
        }

        // Interpolated progress maps from 0.8 up to the start scale; with start 1 and progress
        // 0.5, a 0.5 interpolation gives 0.9.
        val targetScale = (initScale - FOUR_SPAN_CARD_MIN_SCALE) * mInterpolator.getInterpolation(currentScale) + FOUR_SPAN_CARD_MIN_SCALE

        card.scaleX = targetScale
        card.scaleY = targetScale
    }

    /**
     * Update Card Mask Alpha
     */
    private fun updateCardMaskAlphaByPosition(card: View, position: Float) {
        // Below |position| 0.9 the progress is |position| / 0.9, so 0.45 gives 0.5 and a mask
        // alpha of 0.5; from 0.9 on the mask is cleared.
        val actionPositionValue = if (CARD_MASK_APHAL_POINT > abs(position)) {
            abs(position) * (1 / CARD_MASK_APHAL_POINT)
        } else 1.0f
        (card as? PendingCardView)?.setMaskAlpha(1.0f - actionPositionValue)
    }

    /**
     * Restore when the Card View is scrolled out
     */
    fun overScrollRecover() {
        val curOverSlideView = recyclerView.getCurOverSlideView()
        curOverSlideView?.let { view ->
            val animation = SpringAnimation(view, DynamicAnimation.TRANSLATION_Y, 0F)
            animation.spring.dampingRatio = 1.0f
            animation.spring.stiffness = 200f
            animation.addEndListener { _, _, _, _ -> recyclerView.changeOverSlideState(false) }
            animation.start()
        }
    }

    /**
     * Records the pressed target view and its current scale.
     */
    fun setInitialScale(target: View) {
        mInitTargetView = target
        mInitScale = target.scaleX
    }

    /**
     * This is the main interaction area. Here, there is a scaling or transparency behavior
     * switch, and the transparency change at the boundary of the card view container.
     */
    fun transformPage(card: View, position: Float) {
        // A fully transparent card is made opaque again when it is moved.
        if (card.alpha == 0f) {
            card.alpha = 1f
        }
        when {
            // Only positions strictly between -1 and 1 are transformed; 0 and values at or beyond
            // ±1 leave the card untouched.
            position < 0 && position > -1 -> {
                updateCardMaskAlphaByPosition(card, position)
                scaleCardByPosition(card, position)
            }

            position > 0 && position < 1 -> {
                updateCardMaskAlphaByPosition(card, position)
                // Cards of type 3 are neither scaled nor clipped.
                val pendingCard = card as? PendingCardView ?: return
                if (pendingCard.mType == 3) return
                scaleCardByPosition(card, position)
                recyclerView.apply {
                    // Falls back to the fully visible view when no first visible view is set; if
                    // both are null this throws.
                    val completelyView: View = mFirstVisibleView ?: mCompletelyVisibleView!!
                    calculateStartAndEndValues(getChildLayoutPosition(completelyView))
                    val updateInfo = updateClipPath(position)
                    cardViewContainer.reMarginShortCut(mPopupContainer, updateInfo, isFingerSlide = true)
                }
            }

        }
    }

    /**
     * When the card view is pressed and slide upward and swipe out, the card view
     * will no longer be displayed at a fixed position.
     * With a damping effect, the card out with the finger movement.
     */
    fun viewIsOverSlide(scrollY: Float) {
        val dy = DAMPING_COEFFICIENT_ABOUT_SLIDE * scrollY
        recyclerView.getCurOverSlideView()?.let {
            // The damped offset is 0.3 of the scroll, so a scroll of 100 moves the view 30;
            // offsets of half the view height or more are not applied, leaving the last one in
            // place.
            if (it.height / 2 > abs(dy)) {
                it.translationY = dy
            }
        }
    }
}
