/*
 * Gives a pending card, or a pin image, a pressed effect: a touch that stays within the touch slop
 * for 110 ms shrinks the target view, and a release or cancel scales it back to 1.0. initTarget
 * must run first, because every other path reads mView through a non-null assertion. onTouchEvent
 * posts PressAnimRunnable on ACTION_DOWN, and that runnable starts the zoom; ACTION_UP or
 * ACTION_CANCEL runs the restore. Both animations share mPressedAnim. While a card scales,
 * animatePin moves and scales the container's pin in step with it.
 */
package com.android.launcher3.popup.pendingcard

import android.animation.ValueAnimator
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.android.common.config.AnimationConstant
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.oplus.basecommon.thread.Executors

class PendingCardTouchEffect(val mPopUpContainer: OplusPopupContainerWithArrow) {

    private val mIsRtl: Boolean = Utilities.isRtl(mPopUpContainer.resources)

    /**
     * Target scale of the press: 0.95 for a PendingCardView, 0.85 for an ImageView; other views
     * keep the last value set, which starts at 1.0.
     */
    private var mZoomOutValue = DEFAULT_SCALE_VALUE

    private var mCardContainer: PendingCardContainer = mPopUpContainer.pendingCardContainer

    private var mPinOffsetHorizontal: Int = mCardContainer.resources.getDimensionPixelSize(
        R.dimen.pending_card_pin_offset_horizontal
    )

    private val mPinOffsetY =
        mCardContainer.resources.getDimensionPixelSize(R.dimen.pending_card_pin_offset_y)

    // 开始触摸时点击坐标
    private val mTouchDownPos = Point()

    // 最后一次触摸的点击坐标
    private val mLastTouchPos = Point()

    // 容错滑动距离
    private val mTouchSlop =
        ViewConfiguration.get(mPopUpContainer.context).scaledTouchSlop

    /**
     * Holds either the zoom animator or, during a restore, the ValueAnimator passed to the
     * property animator's update listener; animatePin does nothing while it is null.
     */
    private var mPressedAnim: ValueAnimator? = null

    private var mIsPressAnimStart: Boolean = false

    /**
     * Kept so cancelAnim can remove the delayed press from the main handler when the touch ends or
     * moves first.
     */
    private var mZoomAnimInRunnable: Runnable? = null

    private var mView: View? = null

    // 展示的值
    private var mPinTranslationPair: Pair<Float, Float>? = null

    // 动画基本的坐标
    private var mPinAnimBaseLocation: Pair<Float, Float>? = null

    /**
     * Clears the pressed flag and stops any pending or running zoom, then scales mView back to 1.0
     * over 250 ms from its current scale.
     */
    private fun createRestoreAnim() {
        mIsPressAnimStart = false
        cancelAnim()
        mView!!.apply {
            animate().apply {
                cancel()
                scaleX(DEFAULT_SCALE_VALUE)
                scaleY(DEFAULT_SCALE_VALUE)
                duration = CARD_RESTORE_DURATION.toLong()
                interpolator = AnimationConstant.PATH_INTERPOLATOR_11
                // cancelAnim has just nulled mPressedAnim, so the first frame leaves the pin
                // alone; storing the animator lets later frames run animatePin, which brings the
                // pin back as the scale returns to 1.
                setUpdateListener {
                    animatePin(mPinTranslationPair, mPinAnimBaseLocation)
                    mPressedAnim = it
                }
            }.start()
        }
    }

    /**
     * Builds the animator without starting it; PressAnimRunnable starts it.
     */
    private fun createZoomAnim() {
        cancelAnim()
        mView!!.apply {
            mPressedAnim = ValueAnimator.ofFloat(scaleX, mZoomOutValue).apply {
                duration = CARD_ZOOM_OUT_DURATION
                interpolator = AnimationConstant.PATH_INTERPOLATOR_2
                addUpdateListener {
                    (it.animatedValue as Float).apply {
                        mView!!.scaleX = this
                        mView!!.scaleY = this
                        // Only card targets drag the pin along; an ImageView target just scales.
                        if (isCardView()) {
                            animatePin(mPinTranslationPair, mPinAnimBaseLocation)
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares squared distances so no square root is needed. With a slop of 8 the limit is 64: a
     * move of (5, 5) gives 50 and passes, while (6, 6) gives 72 and fails.
     */
    private fun isCanStartPressAmin(): Boolean {
        return ((mTouchDownPos.x - mLastTouchPos.x) * (mTouchDownPos.x - mLastTouchPos.x))
            .plus(
                (mTouchDownPos.y - mLastTouchPos.y)
                    .times((mTouchDownPos.y - mLastTouchPos.y))
            ) < mTouchSlop * mTouchSlop
    }

    private fun isCardView() = mView!! is PendingCardView

    fun animatePin(
        translationPair: Pair<Float, Float>?,
        pinAnimBaseLocation: Pair<Float, Float>?
    ) {
        if (mPressedAnim != null && translationPair != null && pinAnimBaseLocation != null) {
            if (isCardView()) {
                // Progress maps scale 1.0 to 0 and 0.95 to 1, capped at 1. For example, scaleX
                // 0.975 gives 0.025 / 0.05 = 0.5.
                mCardContainer.pendingCardRV?.apply recyclerView@{
                    // 计算动画进度
                    val progress =
                        ((1 - mView!!.scaleX) / (1 - ZOOM_OUT_SCALE_VALUE_CARD)).coerceAtMost(1.0f)
                    mCardContainer.pin.apply {
                        // In LTR the pin starts at the card's right edge minus
                        // mPinOffsetHorizontal and moves left by progress times the first value:
                        // base 600, offset 20, value 10 and progress 0.5 give 575. In RTL the
                        // position is measured from the recycler view's width instead.
                        translationX = if (mIsRtl) {
                            (progress * translationPair.first) - (mCardContainer.pendingCardRV!!.width - pinAnimBaseLocation.first - mPinOffsetHorizontal)
                        } else {
                            pinAnimBaseLocation.first - mPinOffsetHorizontal - (progress * translationPair.first)
                        }

                        translationY = (progress * translationPair.second) + getClipPathRect().top + mPinOffsetY
                        // The pin copies the recycler view's scale, not the card's.
                        scaleX = this@recyclerView.scaleX
                        scaleY = this@recyclerView.scaleY
                    }
                }
            }
        }
    }

    /**
     * Returns mView only when an animator was running, so a caller can tell whether a press
     * animation was cut short. The pending runnable is removed either way.
     */
    fun cancelAnim(): View? {
        if (mZoomAnimInRunnable != null) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(mZoomAnimInRunnable!!)
        }
        if (mPressedAnim != null) {
            mPressedAnim!!.cancel()
            mPressedAnim = null
            return mView
        }
        return null
    }

    /**
     * Pivots are set at the centre so the card shrinks evenly. The pin's base location is the
     * card's left x in RTL and its right edge (x + width) otherwise, both at the card's top y.
     */
    fun initTarget(view: View) {
        mView = view
        if (view is PendingCardView) {
            mZoomOutValue = ZOOM_OUT_SCALE_VALUE_CARD
            view.pivotY = mView!!.height / 2.0f
            mView!!.pivotX = mView!!.width / 2.0f
            mPinTranslationPair = PendingCardContainer.calculateAnimValueBaseTargetScale(
                mView!!,
                mZoomOutValue
            )
            mPinAnimBaseLocation = if (mIsRtl) {
                Pair(mView!!.x, mView!!.y)
            } else {
                Pair(mView!!.width + mView!!.x, mView!!.y)
            }
        }
        // Pin images shrink further and leave the pin travel values as they were.
        if (mView is ImageView) {
            mZoomOutValue = ZOOM_OUT_SCALE_VALUE_PIN
        }
    }

    fun isPressAnimStarted(): Boolean = mIsPressAnimStart

    fun onTouchEvent(event: MotionEvent, isOverSlide: Boolean) {
        // Updated on every event, moves included, so the delayed runnable checks the finger's
        // latest position.
        mLastTouchPos.set(event.x.toInt(), event.y.toInt())
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mTouchDownPos.set(event.x.toInt(), event.y.toInt())
                // Arms the press only for a view at rest scale. The 110 ms delay lets a tap or
                // scroll begin before any shrink shows.
                if (mView!!.scaleX == DEFAULT_SCALE_VALUE && !isOverSlide) {
                    mZoomAnimInRunnable = PressAnimRunnable(isOverSlide, this)
                    Executors.MAIN_EXECUTOR.handler.postDelayed(
                        mZoomAnimInRunnable!!,
                        PRESS_ANIM_START_OFFSET
                    )
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Restores only when the recycler view is idle and the touch is not over-slide.
                if (mCardContainer.pendingCardRV!!.scrollState == RecyclerView.SCROLL_STATE_IDLE &&
                    !isOverSlide
                ) {
                    createRestoreAnim()
                }
            }
        }
    }

    private class PressAnimRunnable(private val mIsOverSlide: Boolean, private val effect: PendingCardTouchEffect) :
        Runnable {
        override fun run() {
            // Movement is checked when the runnable fires, not at touch-down. The flag is set
            // after the start, so isPressAnimStarted reports true only once the zoom runs.
            if (effect.isCanStartPressAmin() && !mIsOverSlide) {
                effect.createZoomAnim()
                effect.mPressedAnim!!.start()
                effect.mIsPressAnimStart = true
            }
        }
    }

    companion object {
        private const val ZOOM_OUT_SCALE_VALUE_PIN = 0.85f

        /**
         * Also used as the full-progress scale in animatePin.
         */
        private const val ZOOM_OUT_SCALE_VALUE_CARD = 0.95f

        private const val PRESS_ANIM_START_OFFSET = 110L

        private const val CARD_ZOOM_OUT_DURATION = 250L

        private const val CARD_RESTORE_DURATION = 250

        private const val DEFAULT_SCALE_VALUE = 1.0f
    }
}
