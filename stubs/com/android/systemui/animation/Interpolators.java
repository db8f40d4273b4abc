// Stand-in for the system UI animation library's Interpolators: the shared easing curves.
package com.android.systemui.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Holds fewer curves than the library's class, which also has EMPHASIZED and its kin; the curves
 * that share the library's names use its control points.
 */
public class Interpolators {
    public static final Interpolator LINEAR = new LinearInterpolator();
    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    public static final Interpolator FAST_OUT_LINEAR_IN = new PathInterpolator(0.4f, 0f, 1f, 1f);
    public static final Interpolator LINEAR_OUT_SLOW_IN = new PathInterpolator(0f, 0f, 0.2f, 1f);
    public static final Interpolator ACCELERATE = new AccelerateInterpolator();
    public static final Interpolator DECELERATE = new DecelerateInterpolator();
    /** The standard ease of moving content: slow start and end. */
    public static final Interpolator MOVE_EASE_INTERPOLATOR = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    /** Jumps to the end at once. */
    public static final Interpolator INSTANT = t -> 1f;
    /** Stays at the start until the last frame. */
    public static final Interpolator FINAL_FRAME = t -> t < 1f ? 0f : 1f;
}
