/*
 * Float helpers built on one multiply-add, a * b * c + d; interpolate and getSqueezedTranslationY
 * are both that formula with named arguments, and buildLogMessage is plain string concatenation.
 */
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

    /** A value scaled by two factors, plus d (0.5 rounds it for an int cast). */
    public static float interpolate(float value, float scale1, float scale2, float d) {
        // Example: value 10, scales 2 and 0.5, and d 0.5 give 10.5, which an int cast turns into
        // 10.
        return multiplyAdd(value, scale1, scale2, d);
    }

    /**
     * The translation Y of a view squeezed by a sideways drag: its normal translation plus the
     * damped drag distance times the sway rate, scaled for the view's layer.
     */
    public static float getSqueezedTranslationY(float dampingCurveResult, float maxSpringSwayRate,
            float scale, float normalTranslationY) {
        // Example: damping result 20, sway rate 0.1, scale 0.5 and normal translation 3 give 20 *
        // 0.1 * 0.5 + 3 = 4.
        return multiplyAdd(dampingCurveResult, maxSpringSwayRate, scale, normalTranslationY);
    }

    /** A log line such as "type:1, dark:true": the first text, the value, the second, the flag. */
    public static String buildLogMessage(int value, String first, String second, boolean flag) {
        return first + value + second + flag;
    }
}
