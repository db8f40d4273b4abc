package com.android.launcher.batchdrag;

/**
 * Arithmetic steps shared by the launcher's interpolators.
 */
public final class AngleInterpolationUtils {
    private AngleInterpolationUtils() {
    }

    /** a * b * c + d. */
    public static float multiplyAdd(float a, float b, float c, float d) {
        return a * b * c + d;
    }
}
