/*
 * Holds a linear interpolation that guards against a NaN progress.
 */
package com.android.launcher;

/** Linear interpolation helpers. */
public class LerpHelper {

    /**
     * The value between {@code to} (progress 0) and {@code from} (progress 1), that is
     * {@code to + (from - to) * progress}; {@code fallback} is returned for a NaN progress.
     */
    public static float lerp(float to, float from, float progress, float fallback) {
        if (Float.isNaN(progress)) {
            return fallback;
        }
        // For example, to 10, from 20 and progress 0.25 give 12.5. Progress is not clamped, so 1.5
        // gives 25.
        return to + (from - to) * progress;
    }
}
