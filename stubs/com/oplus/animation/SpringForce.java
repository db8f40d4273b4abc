// Stands in for the phone maker's framework physics animations (com.oplus.animation).
package com.oplus.animation;

/**
 * Damped harmonic oscillator (mass 1) pulling a value toward its final position.
 */
public class SpringForce {
    public static final float STIFFNESS_HIGH = 10_000f;
    public static final float STIFFNESS_MEDIUM = 1500f;
    public static final float STIFFNESS_LOW = 200f;
    public static final float STIFFNESS_VERY_LOW = 50f;
    public static final float DAMPING_RATIO_HIGH_BOUNCY = 0.2f;
    public static final float DAMPING_RATIO_MEDIUM_BOUNCY = 0.5f;
    public static final float DAMPING_RATIO_LOW_BOUNCY = 0.75f;
    public static final float DAMPING_RATIO_NO_BOUNCY = 1f;

    // velocity threshold per unit of value threshold (62.5/s)
    private static final double VELOCITY_THRESHOLD_MULTIPLIER = 1000.0 / 16.0;
    private static final double UNSET = Double.MAX_VALUE;

    double mNaturalFreq = Math.sqrt(STIFFNESS_MEDIUM);
    double mDampingRatio = DAMPING_RATIO_MEDIUM_BOUNCY;
    private boolean mInitialized = false;
    double mValueThreshold;
    private double mVelocityThreshold;
    private double mGammaPlus;
    private double mGammaMinus;
    private double mDampedFreq;
    private double mFinalPosition = UNSET;
    private final DynamicAnimation.MassState mMassState = new DynamicAnimation.MassState();

    public SpringForce() {
    }

    public SpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        mNaturalFreq = Math.sqrt(stiffness);
        mInitialized = false;
        return this;
    }

    public float getStiffness() {
        return (float) (mNaturalFreq * mNaturalFreq);
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        if (dampingRatio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        mDampingRatio = dampingRatio;
        mInitialized = false;
        return this;
    }

    public float getDampingRatio() {
        return (float) mDampingRatio;
    }

    public SpringForce setFinalPosition(float finalPosition) {
        mFinalPosition = finalPosition;
        return this;
    }

    public float getFinalPosition() {
        return (float) mFinalPosition;
    }

    /** Period in seconds of the undamped spring: 2π / √stiffness. */
    public float getFinalResponse() {
        return (float) (2 * Math.PI / mNaturalFreq);
    }

    public boolean isAtEquilibrium(float value, float velocity) {
        return Math.abs(velocity) < mVelocityThreshold
                && Math.abs(value - getFinalPosition()) < mValueThreshold;
    }

    public void setValueThreshold(double threshold) {
        mValueThreshold = Math.abs(threshold);
        mVelocityThreshold = mValueThreshold * VELOCITY_THRESHOLD_MULTIPLIER;
    }

    private void init() {
        if (mInitialized) {
            return;
        }
        if (mFinalPosition == UNSET) {
            throw new IllegalStateException("Error: Final position of the spring must be"
                    + " set before the animation starts");
        }
        if (mDampingRatio > 1) {
            double root = mNaturalFreq * Math.sqrt(mDampingRatio * mDampingRatio - 1);
            mGammaPlus = -mDampingRatio * mNaturalFreq + root;
            mGammaMinus = -mDampingRatio * mNaturalFreq - root;
        } else if (mDampingRatio >= 0 && mDampingRatio < 1) {
            mDampedFreq = mNaturalFreq * Math.sqrt(1 - mDampingRatio * mDampingRatio);
        }
        mInitialized = true;
    }

    /**
     * Advances the mass by {@code timeElapsed} ms from the given value and velocity. The returned
     * state object is reused by the next call.
     */
    public DynamicAnimation.MassState updateValues(double lastDisplacement, double lastVelocity,
            long timeElapsed) {
        init();
        double deltaT = timeElapsed / 1000d;
        lastDisplacement -= mFinalPosition;
        double displacement;
        double currentVelocity;
        if (mDampingRatio > 1) {
            double coeffB = (mGammaMinus * lastDisplacement - lastVelocity)
                    / (mGammaMinus - mGammaPlus);
            double coeffA = lastDisplacement - coeffB;
            double expMinus = Math.exp(mGammaMinus * deltaT);
            double expPlus = Math.exp(mGammaPlus * deltaT);
            displacement = coeffA * expMinus + coeffB * expPlus;
            currentVelocity = coeffA * mGammaMinus * expMinus + coeffB * mGammaPlus * expPlus;
        } else if (mDampingRatio == 1) {
            double coeffA = lastDisplacement;
            double coeffB = lastVelocity + mNaturalFreq * lastDisplacement;
            double decay = Math.exp(-mNaturalFreq * deltaT);
            displacement = (coeffA + coeffB * deltaT) * decay;
            currentVelocity = coeffB * decay - (coeffA + coeffB * deltaT) * mNaturalFreq * decay;
        } else {
            double cosCoeff = lastDisplacement;
            double sinCoeff = (mDampingRatio * mNaturalFreq * lastDisplacement + lastVelocity)
                    / mDampedFreq;
            double decay = Math.exp(-mDampingRatio * mNaturalFreq * deltaT);
            double cos = Math.cos(mDampedFreq * deltaT);
            double sin = Math.sin(mDampedFreq * deltaT);
            displacement = decay * (cosCoeff * cos + sinCoeff * sin);
            currentVelocity = -mNaturalFreq * mDampingRatio * displacement
                    + decay * mDampedFreq * (sinCoeff * cos - cosCoeff * sin);
        }
        mMassState.mValue = (float) (displacement + mFinalPosition);
        mMassState.mVelocity = (float) currentVelocity;
        return mMassState;
    }
}
