/*
 * Stateless float mapping with no clamping, so values outside the source range extrapolate.
 */
package com.android.common.config;

/** Linear interpolation of offsets between two positions. */
public class InterpolateUtils {

    /**
     * Maps {@code value} from {@code fromMin}..{@code fromMax} onto {@code toMin}..{@code toMax}
     * linearly; {@code toMin} when the source range is empty.
     */
    public static float interpolateOffset(float value, float fromMin, float fromMax, float toMin,
            float toMax) {
        if (fromMax == fromMin) {
            return toMin;
        }
        // With 0..10 onto 100..200, value 5 gives 100 + 0.5 × 100 = 150.
        return toMin + (value - fromMin) / (fromMax - fromMin) * (toMax - toMin);
    }
}
