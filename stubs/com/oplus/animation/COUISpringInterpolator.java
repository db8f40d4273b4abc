// Stands in for the phone maker's framework spring interpolator (com.oplus.animation).
package com.oplus.animation;

import android.view.animation.Interpolator;

/**
 * Maps the animation fraction onto a damped spring moving from 0 to 1: the fraction runs over the
 * time the spring takes to come within 1 / precision of its end.
 */
public class COUISpringInterpolator implements Interpolator {
    private static final double STEP_SECONDS = 0.001;
    private static final double MAX_SECONDS = 10;

    private final double mOmega;
    private final double mDampingRatio;
    private final double mVelocity;
    private final double mDuration;

    public COUISpringInterpolator(double stiffness, double dampingRatio, double velocity,
            float mass, float precision) {
        // Callers that pass no mass (0) mean a unit mass.
        mOmega = Math.sqrt(stiffness / (mass > 0 ? mass : 1));
        mDampingRatio = dampingRatio;
        mVelocity = velocity;
        double threshold = 1.0 / precision;
        double settled = 0;
        for (double t = 0; t < MAX_SECONDS; t += STEP_SECONDS) {
            if (Math.abs(displacement(t)) >= threshold) {
                settled = t + STEP_SECONDS;
            }
        }
        mDuration = settled;
    }

    /** Distance from the end (1) at {@code t} seconds, starting at -1. */
    private double displacement(double t) {
        double d0 = -1;
        double z = mDampingRatio;
        double w = mOmega;
        if (z < 1) {
            double wd = w * Math.sqrt(1 - z * z);
            return Math.exp(-z * w * t)
                    * (d0 * Math.cos(wd * t) + (mVelocity + z * w * d0) / wd * Math.sin(wd * t));
        } else if (z == 1) {
            return Math.exp(-w * t) * (d0 + (mVelocity + w * d0) * t);
        }
        double root = w * Math.sqrt(z * z - 1);
        double r1 = -z * w - root;
        double r2 = -z * w + root;
        double c2 = (mVelocity - r1 * d0) / (r2 - r1);
        return (d0 - c2) * Math.exp(r1 * t) + c2 * Math.exp(r2 * t);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1 || mDuration == 0) {
            return 1;
        }
        return (float) (1 + displacement(input * mDuration));
    }
}
