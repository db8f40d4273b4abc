/*
 * Velocity helpers: one blends between two limits by a fraction, the other clamps a velocity to a
 * size limit and keeps its sign.
 */
package com.oplus.basecommon.util;

/** Velocity limits of the app open/close animations. */
public final class VelocityUtils {
    private VelocityUtils() {
    }

    /** The value between min (scale 0) and max (scale 1). */
    public static float getVelocityWithScale(float min, float max, float scale) {
        // The scale is not clamped, so values outside 0..1 go past the limits. For example, min 2,
        // max 10 and scale 0.5 give 2 + 8 * 0.5 = 6, while scale 1.5 gives 14.
        return min + (max - min) * scale;
    }

    /** The velocity with its size capped at max, keeping its direction. */
    public static float limitVelocity(float velocity, float max) {
        float limit = Math.abs(max);
        // The sign of max is ignored. For example, velocity -12 with max 5 or -5 gives -5, and
        // velocity 3 is returned as it is.
        return Math.max(-limit, Math.min(limit, velocity));
    }
}
