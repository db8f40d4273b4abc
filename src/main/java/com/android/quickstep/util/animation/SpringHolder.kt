package com.android.quickstep.util.animation

import com.android.common.util.AppFeatureUtils
import kotlin.math.max
import kotlin.math.min

class SpringHolder
    (val key: String, private val mSpringForce: SpringForce) {
    // time delay before animation runs
    private var mStartDelay = 0L

    // animator's current position
    private var mValue = Float.MAX_VALUE

    // velocity of spring, used for ending logic
    private var mVelocity = 0f

    // max and min bound that spring can reach
    private var mMaxValue = Float.MAX_VALUE
    private var mMinValue = -Float.MAX_VALUE

    // tolerance for deciding when the animation has reached final position
    private var mMinVisibleChange = 1f
    // The threshold passed to the spring is three quarters of the minimum visible change; the
    // default of 1 gives 0.75.
    private val valueThreshold: Float
        get() = mMinVisibleChange * 0.75f

    fun setStartDelay(delay: Long): SpringHolder {
        mStartDelay = delay
        return this
    }

    fun setStartValue(startValue: Float): SpringHolder {
        mValue = startValue
        return this
    }

    // This previews the next state without storing the value or velocity.
    fun getNextFrameObject(deltaT: Long): MultiDynamicAnimation.MessState {
        return SpringAnimReflectUtils.updateValues(
            mSpringForce,
            value.toDouble(),
            getVelocity().toDouble(),
            deltaT,
            mPendingPosition
        )
    }

    fun getNextFrameValue(deltaT: Int): Float = getNextFrameValue(deltaT.toLong())

    fun getNextFrameValue(deltaT: Long): Float {
        return SpringAnimReflectUtils.updateValues(
            mSpringForce,
            value.toDouble(),
            getVelocity().toDouble(),
            deltaT,
            mPendingPosition
        ).mValue
    }

    val springForce: SpringForce
        get() = mSpringForce

    fun getValue(): Float = value

    @get:JvmName("valueProp")
    val value: Float
        get() = mValue

    fun getVelocity(): Float {
        return mVelocity
    }

    fun setStartVelocity(startVelocity: Float): SpringHolder {
        mVelocity = startVelocity
        return this
    }

    // whether the spring's logic end has been reached
    private var mIsReachLogicEnd = false
    fun isLogicEndReached(): Boolean = isLogicEndReached

    @get:JvmName("isLogicEndReachedProp")
    val isLogicEndReached: Boolean
        get() = mIsReachLogicEnd

    fun onStartAnimation() {
        mElapsedTime = 0
        mIsReachLogicEnd = false
    }

    /**
     * Returns whether the animation has reached equilibrium and is not valid animator after this
     * call
     *
     * @param endRequest begin to set end state
     * @return returns whether it should end the animation
     */
    fun updateValueAndVelocity(deltaT: Long, endRequest: Boolean): Boolean {
        // Animation will start several frames later when start delay is set.
        if (mStartDelay > 0) {
            // The delay counts down by each frame delta; no value is computed until it reaches
            // zero or below.
            mStartDelay -= deltaT
        }

        if (mStartDelay > 0) {
            // While the delay has not run out, the value and velocity stay unchanged and only the
            // caller's end request decides whether to stop.
            return endRequest
        }
        onAnimate(deltaT)

        val mv: Float
        // Float.MAX_VALUE marks that no pending final position has been set.
        if (mPendingPosition == Float.MAX_VALUE) {
            val state = SpringAnimReflectUtils.updateValues(
                mSpringForce, mValue.toDouble(), mVelocity.toDouble(), deltaT,
                mPendingPosition
            )
            mv = state.mValue
            mVelocity = state.mVelocity
        } else {
            // With a pending position, the frame is split into two halves: the first half still
            // moves toward the old target, then the new final position is applied and the second
            // half moves toward it. An odd deltaT loses its last unit to integer division.
            val state: MultiDynamicAnimation.MessState = SpringAnimReflectUtils.updateValues(
                mSpringForce, mValue.toDouble(), mVelocity.toDouble(), deltaT / 2,
                mPendingPosition
            )
            springForce.finalPosition = mPendingPosition
            mPendingPosition = Float.MAX_VALUE
            val state2: MultiDynamicAnimation.MessState = SpringAnimReflectUtils.updateValues(
                mSpringForce, state.mValue.toDouble(), state.mVelocity.toDouble(), deltaT / 2,
                mPendingPosition
            )
            mv = state2.mValue
            mVelocity = state2.mVelocity
        }

        // Clamp to [min, max] value
        var currentValue = min(max(mv, mMinValue), mMaxValue)

        // The logic ending is tracked separately from visually reaching equilibrium.
        if (!mIsReachLogicEnd && isLogicEnd(mElapsedTime)) {
            mIsReachLogicEnd = true
        }

        // At equilibrium the value snaps exactly to the final position with zero velocity, and the
        // animation ends whatever endRequest is.
        if (mSpringForce.isAtEquilibrium(currentValue, mVelocity)) {
            // Do not allow endRequest to change the value, since the caller might
            // cancel the ending
            currentValue = mSpringForce.finalPosition
            mVelocity = 0f
            setValue(currentValue)

            return true // Always end at equilibrium
        }

        setValue(currentValue)

        return endRequest
    }

    fun setMaxValue(maxValue: Float): SpringHolder {
        mMaxValue = maxValue
        return this
    }

    fun setMinValue(minValue: Float): SpringHolder {
        mMinValue = minValue
        return this
    }

    /**
     * Updates the minimum change of value that can be perceived.
     *
     * @param minimumVisibleChange  The minimum change of value that can be perceived. Must not
     * be negative.
     * @return The holder whose minimum visible change was updated.
     */
    fun setMinimumVisibleChange(minimumVisibleChange: Float): SpringHolder {
        require(minimumVisibleChange >= 0) { "Minimum visible change must be position" }

        mMinVisibleChange = minimumVisibleChange
        return this
    }

    fun setValuesThreshold() {
        SpringAnimReflectUtils.setValueThreshold(mSpringForce, valueThreshold.toDouble())
    }

    /**
     * Returns whether spring's logic has ended, i.e. the final response time plus a small
     * margin has elapsed. Only applies when the feature allows it.
     *
     * @param timeElapsed elapsed time for current animation
     * @return true if should end
     */
    private fun isLogicEnd(timeElapsed: Long): Boolean {
        if (!AppFeatureUtils.allowSpringLogicEnd()) {
            return false
        }

        // finalResponse is converted from seconds to milliseconds; for example, a 0.3 value gives
        // 300ms plus 50ms, so the logic end is reached at 350ms of elapsed time.
        return timeElapsed >= mSpringForce.finalResponse * MILLISECONDS_PER_SECOND +
                LOGIC_END_EXTRA_TIME_MS
    }

    // elapsed time of the running animation
    private var mElapsedTime = 0L

    // pending final position applied on the next update, Float.MAX_VALUE when none
    private var mPendingPosition = Float.MAX_VALUE

    private fun setValue(value: Float) {
        mValue = value
    }

    private fun onAnimate(deltaT: Long) {
        mElapsedTime += deltaT
    }

    companion object {
        private const val MILLISECONDS_PER_SECOND = 1000
        private const val LOGIC_END_EXTRA_TIME_MS = 50
        private const val UNSET = Float.MAX_VALUE
    }
}
