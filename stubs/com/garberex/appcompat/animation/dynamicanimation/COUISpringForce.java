// Stand-in for the phone maker's UI library: the damped spring that drives its spring animations,
// set by stiffness and damping ratio or by response (period in seconds) and bounce.
package com.garberex.appcompat.animation.dynamicanimation;

public class COUISpringForce {
    public static final float STIFFNESS_MEDIUM = 1500f;
    public static final float DAMPING_RATIO_MEDIUM_BOUNCY = 0.5f;
    private static final double UNSET = Double.MAX_VALUE;
    private static final double TWO_PI = 2 * Math.PI;

    public double naturalFreq = Math.sqrt(STIFFNESS_MEDIUM);
    public double dampingRatio = DAMPING_RATIO_MEDIUM_BOUNCY;
    public boolean initialized;
    public double valueThreshold;
    public double velocityThreshold;
    public double finalPosition = UNSET;
    public float response = (float) (TWO_PI / naturalFreq);
    public float targetResponse = response;
    public float remainingTransitionTime;

    private double mGammaPlus;
    private double mGammaMinus;
    private double mDampedFreq;
    private final COUIDynamicAnimation.MassState mMassState = new COUIDynamicAnimation.MassState();

    public COUISpringForce() {
    }

    public COUISpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public COUISpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        naturalFreq = Math.sqrt(stiffness);
        response = targetResponse = (float) (TWO_PI / naturalFreq);
        initialized = false;
        return this;
    }

    public float getStiffness() {
        return (float) (naturalFreq * naturalFreq);
    }

    public COUISpringForce setDampingRatio(float dampingRatio) {
        if (dampingRatio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        this.dampingRatio = dampingRatio;
        initialized = false;
        return this;
    }

    public float getDampingRatio() {
        return (float) dampingRatio;
    }

    /** Period of the undamped spring, in seconds. */
    public COUISpringForce setResponse(float response) {
        if (response <= 0) {
            throw new IllegalArgumentException("Spring response must be positive.");
        }
        this.response = targetResponse = response;
        naturalFreq = TWO_PI / response;
        initialized = false;
        return this;
    }

    /** 0 is critically damped; up to 1 bounces more, below 0 is over-damped. */
    public COUISpringForce setBounce(float bounce) {
        return setDampingRatio(bounce >= 0 ? 1 - bounce : 1 / (1 + bounce));
    }

    public COUISpringForce setFinalPosition(float finalPosition) {
        this.finalPosition = finalPosition;
        return this;
    }

    public float getFinalPosition() {
        return (float) finalPosition;
    }

    private void init() {
        if (initialized) {
            return;
        }
        if (finalPosition == UNSET) {
            throw new IllegalStateException("Final position of the spring must be set before the animation starts");
        }
        if (dampingRatio > 1) {
            double root = Math.sqrt(dampingRatio * dampingRatio - 1);
            mGammaPlus = -dampingRatio * naturalFreq + naturalFreq * root;
            mGammaMinus = -dampingRatio * naturalFreq - naturalFreq * root;
        } else if (dampingRatio >= 0 && dampingRatio < 1) {
            mDampedFreq = naturalFreq * Math.sqrt(1 - dampingRatio * dampingRatio);
        }
        initialized = true;
    }

    /** Position and velocity after timeElapsed milliseconds, from the given ones. */
    public COUIDynamicAnimation.MassState updateValues(double lastDisplacement, double lastVelocity, long timeElapsed) {
        init();
        double deltaT = timeElapsed / 1000d;
        lastDisplacement -= finalPosition;
        double displacement;
        double currentVelocity;
        if (dampingRatio > 1) {
            double coeffA = lastDisplacement - (mGammaMinus * lastDisplacement - lastVelocity) / (mGammaMinus - mGammaPlus);
            double coeffB = (mGammaMinus * lastDisplacement - lastVelocity) / (mGammaMinus - mGammaPlus);
            displacement = coeffA * Math.pow(Math.E, mGammaMinus * deltaT) + coeffB * Math.pow(Math.E, mGammaPlus * deltaT);
            currentVelocity = coeffA * mGammaMinus * Math.pow(Math.E, mGammaMinus * deltaT)
                    + coeffB * mGammaPlus * Math.pow(Math.E, mGammaPlus * deltaT);
        } else if (dampingRatio == 1) {
            double coeffA = lastDisplacement;
            double coeffB = lastVelocity + naturalFreq * lastDisplacement;
            displacement = (coeffA + coeffB * deltaT) * Math.pow(Math.E, -naturalFreq * deltaT);
            currentVelocity = (coeffA + coeffB * deltaT) * Math.pow(Math.E, -naturalFreq * deltaT) * -naturalFreq
                    + coeffB * Math.pow(Math.E, -naturalFreq * deltaT);
        } else {
            double cosCoeff = lastDisplacement;
            double sinCoeff = (1 / mDampedFreq) * (dampingRatio * naturalFreq * lastDisplacement + lastVelocity);
            displacement = Math.pow(Math.E, -dampingRatio * naturalFreq * deltaT)
                    * (cosCoeff * Math.cos(mDampedFreq * deltaT) + sinCoeff * Math.sin(mDampedFreq * deltaT));
            currentVelocity = displacement * -naturalFreq * dampingRatio
                    + Math.pow(Math.E, -dampingRatio * naturalFreq * deltaT)
                    * (-mDampedFreq * cosCoeff * Math.sin(mDampedFreq * deltaT)
                    + mDampedFreq * sinCoeff * Math.cos(mDampedFreq * deltaT));
        }
        mMassState.position = (float) (displacement + finalPosition);
        mMassState.velocity = (float) currentVelocity;
        return mMassState;
    }

    // The short names the launcher's callers use for the members above.
    public COUISpringForce a(float bounce) {
        return setBounce(bounce);
    }

    public COUISpringForce b(float dampingRatio) {
        return setDampingRatio(dampingRatio);
    }

    public COUISpringForce c(float finalPosition) {
        return setFinalPosition(finalPosition);
    }

    public COUISpringForce d(float response) {
        return setResponse(response);
    }

    public COUISpringForce e(float stiffness) {
        return setStiffness(stiffness);
    }

    public float getI() {
        return getFinalPosition();
    }

    public void setI(float finalPosition) {
        setFinalPosition(finalPosition);
    }
}
