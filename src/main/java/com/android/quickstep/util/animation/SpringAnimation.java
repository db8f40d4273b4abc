/*
 * Animates a property toward a SpringForce's final position. start checks that the spring exists
 * and that its final position lies in [min, max], and hands it the value threshold; each frame
 * then steps the spring, clamps the value and ends once the spring reports equilibrium, snapping
 * to the final position. A new target given while running waits in mPendingPosition and is applied
 * inside the next frame, and an end request likewise ends on the next frame with the final
 * position and zero velocity.
 */
package com.android.quickstep.util.animation;

import android.util.FloatProperty;

/**
 * A {@link DynamicAnimation} driven by a {@link SpringForce}.
 */
public class SpringAnimation extends DynamicAnimation<SpringAnimation> {
    private SpringForce mSpring = null;
    /**
     * UNSET when no retarget is waiting; read and cleared by the next frame, or by
     * finishToEndImmediately.
     */
    private float mPendingPosition = UNSET;
    private boolean mEndRequested = false;

    public SpringAnimation(FloatValueHolder floatValueHolder) {
        super(floatValueHolder);
    }

    public SpringAnimation(FloatValueHolder floatValueHolder, float finalPosition) {
        super(floatValueHolder);
        mSpring = new SpringForce(finalPosition);
    }

    public <K> SpringAnimation(K object, FloatProperty<K> property) {
        super(object, property);
    }

    public <K> SpringAnimation(K object, FloatProperty<K> property, float finalPosition) {
        super(object, property);
        mSpring = new SpringForce(finalPosition);
    }

    public SpringForce getSpring() {
        return mSpring;
    }

    public SpringAnimation setSpring(SpringForce force) {
        mSpring = force;
        return this;
    }

    @Override
    public void start() {
        if (mSpring == null) {
            throw new UnsupportedOperationException("Incomplete SpringAnimation: Either final"
                    + " position or a spring force needs to be set.");
        }
        double finalPosition = mSpring.getFinalPosition();
        if (finalPosition > mMaxValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be"
                    + " greater than the max value.");
        } else if (finalPosition < mMinValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be"
                    + " less than the min value.");
        }
        // Thresholds reach the spring only here, since setValueThreshold below does nothing; a
        // change made while running takes effect at the next start.
        mSpring.setValueThreshold(getValueThreshold());
        super.start();
    }

    /** Starts toward {@code finalPosition}, or retargets a running spring on its next frame. */
    public void animateToFinalPosition(float finalPosition) {
        // A running spring is not restarted; the new target is picked up by updateValueAndVelocity
        // on its next frame, and a second call before then replaces the first.
        if (isRunning()) {
            mPendingPosition = finalPosition;
        } else {
            if (mSpring == null) {
                mSpring = new SpringForce(finalPosition);
            }
            mSpring.setFinalPosition(finalPosition);
            start();
        }
    }

    /** Ends a running spring at its final position on the next frame. */
    public void skipToEnd() {
        if (!canSkipToEnd()) {
            throw new UnsupportedOperationException("Spring animations can only come to an end"
                    + " when there is damping");
        }
        // When not running there is nothing to end, so the call has no effect.
        if (mRunning) {
            mEndRequested = true;
        }
    }

    /** Ends a running spring at its final position now, instead of on the next frame. */
    public void finishToEndImmediately() {
        if (!mRunning || mSpring == null) {
            return;
        }
        // A waiting retarget wins, so the animation ends on the newest final position.
        if (mPendingPosition != UNSET) {
            mSpring.setFinalPosition(mPendingPosition);
            mPendingPosition = UNSET;
        }
        mEndRequested = false;
        mValue = mSpring.getFinalPosition();
        mVelocity = 0f;
        setPropertyValue(mValue);
        // Ends as finished, not canceled, so end listeners see the same outcome as a natural stop.
        endAnimationInternal(false);
    }

    public boolean canSkipToEnd() {
        return mSpring.mDampingRatio > 0;
    }

    @Override
    boolean updateValueAndVelocity(long deltaT) {
        if (mEndRequested) {
            if (mPendingPosition != UNSET) {
                mSpring.setFinalPosition(mPendingPosition);
                mPendingPosition = UNSET;
            }
            mValue = mSpring.getFinalPosition();
            mVelocity = 0;
            mEndRequested = false;
            return true;
        }
        DynamicAnimation.MassState massState;
        if (mPendingPosition != UNSET) {
            // half the frame toward the old target, the other half toward the new one
            massState = mSpring.updateValues(mValue, mVelocity, deltaT / 2);
            mSpring.setFinalPosition(mPendingPosition);
            mPendingPosition = UNSET;
            massState = mSpring.updateValues(massState.mValue, massState.mVelocity, deltaT / 2);
        } else {
            massState = mSpring.updateValues(mValue, mVelocity, deltaT);
        }
        // Clamped before the equilibrium test, so a spring overshooting a bound is tested at the
        // bound.
        mValue = Math.min(Math.max(massState.mValue, mMinValue), mMaxValue);
        mVelocity = massState.mVelocity;
        // At equilibrium the value snaps to the final position and the velocity to 0, so the last
        // written value is exactly the target.
        if (isAtEquilibrium(mValue, mVelocity)) {
            mValue = mSpring.getFinalPosition();
            mVelocity = 0f;
            return true;
        }
        return false;
    }

    @Override
    boolean isAtEquilibrium(float value, float velocity) {
        return mSpring.isAtEquilibrium(value, velocity);
    }

    @Override
    void setValueThreshold(float threshold) {
    }
}
