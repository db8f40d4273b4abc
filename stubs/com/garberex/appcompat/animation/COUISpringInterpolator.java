// Stand-in for the phone maker's UI widget library (not served): a spring interpolator given by
// its response (seconds per oscillation) and bounce (0: none, up to 1; negative: overdamped).
package com.garberex.appcompat.animation;

import android.view.animation.Interpolator;

public class COUISpringInterpolator implements Interpolator {
    private static final double SETTLED = 0.001;

    private final double mOmega;
    private final double mDampingRatio;
    private final double mDuration;
    /** Start speed, in whole moves (0 to 1) per second. */
    private final double mVelocity;

    public COUISpringInterpolator(double response, double bounce) {
        this(response, bounce, 0, 1f);
    }

    /**
     * A spring that starts moving at initialVelocity; velocityUnit is the velocity that covers
     * the whole move in one second.
     */
    public COUISpringInterpolator(double response, double bounce, double initialVelocity,
            float velocityUnit) {
        mVelocity = velocityUnit == 0 ? 0 : initialVelocity / velocityUnit;
        mOmega = 2 * Math.PI / response;
        mDampingRatio = bounce >= 0 ? Math.max(1 - bounce, 0.01) : 1 / (1 + bounce);
        // The slowest decay rate: z * w below critical damping, the slower root above it.
        double rate = mDampingRatio <= 1 ? mDampingRatio * mOmega
                : mOmega * (mDampingRatio - Math.sqrt(mDampingRatio * mDampingRatio - 1));
        mDuration = Math.log(1 / SETTLED) / rate;
    }

    /** Distance from the end (1) at t seconds, starting at 0 with the start speed. */
    private double displacement(double t) {
        double z = mDampingRatio;
        double w = mOmega;
        double v0 = mVelocity;
        if (z < 1) {
            double wd = w * Math.sqrt(1 - z * z);
            return Math.exp(-z * w * t) * (-Math.cos(wd * t) + (v0 - z * w) / wd * Math.sin(wd * t));
        } else if (z == 1) {
            return Math.exp(-w * t) * (-1 + (v0 - w) * t);
        }
        double root = w * Math.sqrt(z * z - 1);
        double r1 = -z * w - root;
        double r2 = -z * w + root;
        return ((v0 + r2) * Math.exp(r1 * t) - (v0 + r1) * Math.exp(r2 * t)) / (r1 - r2);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1) {
            return 1;
        }
        return (float) (1 + displacement(input * mDuration));
    }
}
