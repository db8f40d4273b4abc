/*
 * Drives one scroll coordinate with a spring animation and passes each animated position to a
 * single registered callback. Each public starter first calls abortAnimation, then builds a new
 * COUISpringAnimation tied to this object through springScrollerProperty. It then sets up a spring
 * force and gives the animation a target. The two fling starters work out that target from the
 * velocity with a spline deceleration formula and clamp it to the given bounds. mCurrentPosition,
 * mTargetPosition and mCurrentVelocity are shared by every starter, and callers read them through
 * diff and currentVelocity.
 */
package com.android.launcher3.stack.view.edit

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.SensorManager
import android.view.ViewConfiguration
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.launcher.SpringForceFactory
import com.android.launcher3.util.OverScroller
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sign

class COUISpringOverScroller(private val mContext: Context) {

    private val mFlingFriction = ViewConfiguration.getScrollFriction()
    private val ppi: Float = mContext.resources.displayMetrics.density * PPI_PARAM
    //物理运算参数
    private val mPhysicalCoeff: Float = SensorManager.GRAVITY_EARTH * COEFF_PARAM1 * ppi * COEFF_PARAM2

    /**
     * Written by the property setter on every animation frame and by the starters that take a
     * start or current value.
     */
    private var mCurrentPosition = 0f
    private var mTargetPosition = 0f
    private var mCurrentVelocity = 0f
    private var mIsOnBackSpring = false

    /**
     * Both accessors ignore their scroller argument and use this instance's mCurrentPosition. This
     * property must stay declared above mSpringAnim, because Kotlin runs property initializers in
     * order, and mSpringAnim would otherwise receive a null property.
     */
    private val springScrollerProperty =
        @SuppressLint("PrivateApi")
        object : FloatPropertyCompat<COUISpringOverScroller>("springScroller") {
            override fun getValue(scroller: COUISpringOverScroller): Float {
                return mCurrentPosition
            }

            override fun setValue(scroller: COUISpringOverScroller, value: Float) {
                mCurrentPosition = value
            }
        }

    /**
     * Each starter replaces this instance, so the one built here only serves isRunning and
     * abortAnimation calls made before any animation starts.
     */
    private var mSpringAnim = COUISpringAnimation(this, springScrollerProperty)
    val currentVelocity get() = mCurrentVelocity

    /**
     * Holds a single slot, so a later setOnScrollEvent replaces the earlier block. Every
     * animation's listener reads this field on each update, so a new block also reaches an
     * animation that is already running.
     */
    private var mOnScrollingEvent: ((Float) -> Unit)? = null

    fun setOnScrollEvent(block: (Float) -> Unit) {
        mOnScrollingEvent = block
    }

    val isRunning get() = mSpringAnim.j

    /**
     * For velocity 0, ln(0) is negative infinity, which getSplineFlingDistance turns into a
     * distance of 0, so the fling target stays at start.
     */
    private fun getSplineDeceleration(velocity: Int): Double {
        return ln(
            INFLEXION * abs(velocity.toDouble()) / (mFlingFriction * mPhysicalCoeff)
        )
    }

    /**
     * Equals (0.35·|v|)^1.736 · (F·C)^-0.736, since DECELERATION_RATE ≈ 2.358 gives an exponent of
     * 2.358/1.358 ≈ 1.736. A larger friction-times-coefficient product therefore shortens the
     * distance for the same velocity.
     */
    private fun getSplineFlingDistance(velocity: Int): Double {
        val l = getSplineDeceleration(velocity)
        val decelMinusOne = DECELERATION_RATE - 1.0
        return (mFlingFriction * mPhysicalCoeff) * exp(DECELERATION_RATE / decelMinusOne * l)
    }

    /**
     * @param velocity fling速度(像素/秒),借鉴SpringAnimation(毫秒/像素)
     * @param min 回滚区域最小边界,null代表无限制
     * @param max 最大边界,null代表无限制
     */
    private fun initFlingPosition(velocity: Float, start: Float, min: Float?, max: Float?) {
        mCurrentPosition = start
        // The velocity is cut to an Int before the spline and the signed distance is cut again. So
        // a velocity of -3000.9 uses 3000 and moves the target below start.
        mTargetPosition = start + (getSplineFlingDistance(velocity.toInt())
                * sign(velocity)).toInt()
        //超过边界修正
        if (min != null && mTargetPosition < min) {
            mTargetPosition = min
        }
        if (max != null && mTargetPosition > max) {
            mTargetPosition = max
        }
    }

    fun flingAndBackSpring(
        velocity: Float,
        start: Float,
        min: Float,
        max: Float,
        onPositionRevision: ((Float) -> Float)? = null,
        onStartBackSpring: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    ) {
        abortAnimation()
        // The listener below only switches to the back spring while this flag is false, so a true
        // value left over from a previous fling would suppress the switch.
        mIsOnBackSpring = false
        mSpringAnim = COUISpringAnimation(this, springScrollerProperty)
        initFlingPosition(velocity, start, min, max)
        val springForce =
            COUISpringForce(mTargetPosition).apply {
                a(FLING_AND_BACK_SPRING_BOUNCE)
                d(FLING_AND_BACK_SPRING_RESPONSE)
            }
        mSpringAnim.A = springForce
        mSpringAnim.c = velocity
        // The revision runs after clamping, so it can move the target outside [min, max]. For
        // example, with max 500, a revision that turns 480 into 520 gives a finalPosition of 500.
        onPositionRevision?.let {
            mTargetPosition = it(mTargetPosition)
        }
        mSpringAnim.a { _, _, _, _ -> onEnd?.invoke() }
        val finalPosition = when {
            mTargetPosition >= max -> max
            mTargetPosition <= min -> min
            else -> mTargetPosition
        }
        // The comparisons are inclusive, so touching min or max exactly is enough. The flag limits
        // the switch to once per fling, and the existing force object is retuned with
        // BACK_SPRING_RESPONSE rather than replaced.
        mSpringAnim.b { _, position, velocity ->
            mOnScrollingEvent?.invoke(position)
            mCurrentVelocity = velocity
            if (!mIsOnBackSpring) {
                if (position <= min || position >= max) {
                    mIsOnBackSpring = true
                    (mSpringAnim.A as COUISpringForce).apply {
                        a(FLING_AND_BACK_SPRING_BOUNCE)
                        d(BACK_SPRING_RESPONSE)
                    }
                    mSpringAnim.p(finalPosition)
                    onStartBackSpring?.invoke()
                }
            }
        }
        mSpringAnim.p(mTargetPosition)
    }

    /**
     * Works like flingAndBackSpring but has no reaction at the bounds. The target stays wherever
     * initFlingPosition and onPositionRevision leave it.
     */
    fun flingSpring(
        velocity: Float,
        start: Float,
        min: Float,
        max: Float,
        onPositionRevision: ((Float) -> Float)? = null,
        onEnd: (() -> Unit)? = null,
    ) {
        abortAnimation()
        mSpringAnim = COUISpringAnimation(this, springScrollerProperty)
        mSpringAnim.b { _, position, velocity ->
            mOnScrollingEvent?.invoke(position)
            mCurrentVelocity = velocity
        }
        initFlingPosition(velocity, start, min, max)
        val springForce =
            COUISpringForce(mTargetPosition).apply {
                a(FLING_SPRING_BOUNCE)
                d(FLING_SPRING_RESPONSE)
            }
        mSpringAnim.A = springForce
        mSpringAnim.c = velocity
        onPositionRevision?.let{
            mTargetPosition = it(mTargetPosition)
        }
        mSpringAnim.p(mTargetPosition)
        mSpringAnim.a { _, _, _, _ -> onEnd?.invoke() }
    }

    /**
     * @param startVelocity fling速度(像素/秒),借鉴SpringAnimation(毫秒/像素)
     * @param bounce 弹簧阻尼系数
     * @param response 弹簧响应速度,值越大动画时间越长
     */
    fun initBeforeScrollSpring(
        current: Float,
        startVelocity: Float = 0f,
        bounce: Float = SCROLL_SPRING_BOUNCE,
        response: Float = SCROLL_SPRING_RESPONSE
    ) {
        abortAnimation()
        mSpringAnim = COUISpringAnimation(this, springScrollerProperty)
        mSpringAnim.b { _, position, velocity ->
            mOnScrollingEvent?.invoke(position)
            mCurrentVelocity = velocity
        }
        // The force is built at current, and no target is given here, so scrollSpring(target) must
        // follow to supply one.
        mCurrentPosition = current
        mSpringAnim.A = SpringForceFactory.createSpringForce(current, bounce, response)
        mSpringAnim.c = startVelocity
    }

    /**
     * 必须在调用initBeforeScrollSpring或scrollSpring后调用
     */
    fun scrollSpring(target: Float) {
        // Does not abort or rebuild, so repeated calls reuse the animation and listener that were
        // prepared earlier, while diff follows the newest target.
        mTargetPosition = target
        mSpringAnim.p(target)
    }

    /**
     * A self-contained variant: it rebuilds the animation and builds the force at target with the
     * default scroll bounce and response.
     */
    fun scrollSpring(current: Float, target: Float, startVelocity: Float = 0f) {
        abortAnimation()

        mSpringAnim = COUISpringAnimation(this, springScrollerProperty)
        mSpringAnim.b { _, position, velocity ->
            mOnScrollingEvent?.invoke(position)
            mCurrentVelocity = velocity
        }
        mCurrentPosition = current
        mTargetPosition = target
        mSpringAnim.A = SpringForceFactory.createSpringForce(
            target, SCROLL_SPRING_BOUNCE, SCROLL_SPRING_RESPONSE
        )
        mSpringAnim.c = startVelocity

        mSpringAnim.p(target)
    }

    /**
     * distance is relative to start, so start 200 with distance -50 gives a target of 150. Entry 0
     * of the back-spring params is used as damping and entry 1 as response.
     */
    fun backSpring(velocity: Float, start: Float, distance: Float) {
        abortAnimation()
        mSpringAnim = COUISpringAnimation(this, springScrollerProperty).apply {
            b { _, position, velocity ->
                mOnScrollingEvent?.invoke(position)
                mCurrentVelocity = velocity
            }
        }
        mCurrentPosition = start
        mTargetPosition = start + distance
        OverScroller.getBackSpringParams(mContext).let {
            val damping = it[0]
            val response = it[1]
            mSpringAnim.A = COUISpringForce(mTargetPosition).apply {
                e(damping)
                b(response)
            }
            mSpringAnim.c = velocity
        }
        mSpringAnim.p(mTargetPosition)
    }

    fun abortAnimation() {
        LogUtils.i(TAG, "Abort animation.")
        if (mSpringAnim.j) {
            LogUtils.i(TAG, "Cancel spring anim.")
            mSpringAnim.c()
        }
        // Collapsing the target onto the current position makes diff read 0 after an abort.
        // currentVelocity then reads 0 until a later animation frame writes it.
        mTargetPosition = mCurrentPosition
        mCurrentVelocity = 0f
    }

    /**
     * Positive while the target lies ahead of the current position. For example, a target of 300
     * with a current position of 120 gives 180.
     */
    val diff get() = mTargetPosition - mCurrentPosition

    companion object {
        private const val TAG = "COUISpringOverScroller"
        private const val INFLEXION = 0.35f
        private const val COEFF_PARAM1 = 39.37f
        private const val COEFF_PARAM2 = 0.84f
        private const val PPI_PARAM = 160f

        /**
         * About 2.358, which is the ratio of the two logarithms, both of which are negative.
         */
        private val DECELERATION_RATE = (ln(.78) / ln(.9)).toFloat()

        const val SCROLL_SPRING_RESPONSE = 0.1f
        const val SCROLL_SPRING_FAST_RESPONSE = 0.01f
        const val SCROLL_SPRING_BOUNCE = 0f
        const val SCROLL_SPRING_FAST_BOUNCE = 0f
        private const val FLING_AND_BACK_SPRING_RESPONSE = 0.9f
        private const val FLING_AND_BACK_SPRING_BOUNCE = 0.1f
        private const val FLING_SPRING_RESPONSE = 0.4f
        private const val FLING_SPRING_BOUNCE = 0.1f
        private const val BACK_SPRING_RESPONSE = 0.5f
        private const val BACK_SPRING_BOUNCE = 0.1f
    }
}
