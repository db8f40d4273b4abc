/*
 * A shared set of interpolator constants and helpers that reshape one. Most constants are
 * stateless framework curves or cubic Bézier paths from (0,0) to (1,1), whose four arguments are
 * the two control points. The helpers wrap an interpolator in a lambda that crops, mirrors or
 * rescales its input or output.
 */
package com.android.launcher3.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Common interpolators used in the launcher's animations.
 */
public class Interpolators {

    public static final Interpolator LINEAR = new LinearInterpolator();

    /**
     * A factor of 1 gives t squared; factor f gives t to the power 2f, so ACCEL_2 is t to the
     * fourth.
     */
    public static final Interpolator ACCEL = new AccelerateInterpolator();
    public static final Interpolator ACCEL_0_75 = new AccelerateInterpolator(0.75f);
    public static final Interpolator ACCEL_2 = new AccelerateInterpolator(2);

    public static final Interpolator ACCEL_DEACCEL = new AccelerateDecelerateInterpolator();

    /**
     * Default factor 1, so DEACCEL and DEACCEL_1 are the same curve, 1 - (1 - t) squared;
     * DEACCEL_5 uses the power 10.
     */
    public static final Interpolator DEACCEL = new DecelerateInterpolator();
    public static final Interpolator DEACCEL_1 = new DecelerateInterpolator(1f);
    public static final Interpolator DEACCEL_1_5 = new DecelerateInterpolator(1.5f);
    public static final Interpolator DEACCEL_5 = new DecelerateInterpolator(5f);

    /** Jumps to the end at once. */
    public static final Interpolator INSTANT = t -> 1;
    /** Stays at the start until the last frame. */
    public static final Interpolator FINAL_FRAME = t -> t < 1 ? 0 : 1;

    public static final Interpolator DEACCEL_0_55 = new DecelerateInterpolator(0.55f);
    public static final Interpolator DEACCEL_0_65 = new DecelerateInterpolator(0.65f);
    public static final Interpolator DEACCEL_0_7 = new DecelerateInterpolator(0.7f);
    public static final Interpolator DEACCEL_2 = new DecelerateInterpolator(2);

    /**
     * Quick start and long gentle stop; it ends flat because the second control point lies at y =
     * 1.
     */
    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /** Fade of the all apps content when the drawer closes on its own (not dragged). */
    public static final Interpolator DRAWER_CONTENT_EXIT_ALPHA =
            new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /** The curve of an animation that follows a touch. */
    public static final Interpolator TOUCH_RESPONSE_INTERPOLATOR =
            new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    /**
     * Goes past 1 before settling back to it, with tension 1.2.
     */
    public static final Interpolator OVERSHOOT_1_2 = new OvershootInterpolator(1.2f);

    /**
     * Same control points as TOUCH_RESPONSE_INTERPOLATOR, RECENTS_EASE,
     * RECENT_LAUNCH_TASK_INTERPOLATOR and ASSISTANT_SCREEN_BACK, though each is its own instance.
     */
    public static final Interpolator MOVE_EASE_INTERPOLATOR = new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    /** The standard ease (quick start, gentle stop), used for fast closes. */
    public static final Interpolator EASE_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /**
     * Not a new curve: the very instance of MOVE_EASE_INTERPOLATOR.
     */
    public static final Interpolator HANDLE_RESET_MOVE_INTERPOLATOR = MOVE_EASE_INTERPOLATOR;

    /** Scale of a floating panel as it opens or closes: the same ease as its move. */
    public static final Interpolator FLOAT_OPEN_CLOSE = MOVE_EASE_INTERPOLATOR;

    /**
     * Slows down the animation at the end, with a small zoom feel.
     */
    public static final Interpolator ZOOM_OUT = t -> (1.0f - (float) Math.pow(1.0f - t, 3)) * 0.5f
            + t * 0.5f;

    /**
     * Runs the given interpolator between lowerBound and upperBound of the progress: 0 before,
     * 1 after.
     */
    public static Interpolator clampToProgress(Interpolator interpolator, float lowerBound,
            float upperBound) {
        // Checked once when the interpolator is made, not per frame; equal bounds are allowed.
        if (upperBound < lowerBound) {
            throw new IllegalArgumentException(
                    String.format("upperBound (%f) must be greater than lowerBound (%f)",
                            upperBound, lowerBound));
        }
        return t -> {
            if (t < lowerBound) {
                return 0;
            }
            if (t > upperBound) {
                return 1;
            }
            // Equal bounds make a step: 0 before the bound and 1 from it on, without dividing by
            // zero.
            if (upperBound == lowerBound) {
                return 1;
            }
            // The range is stretched to [0, 1]: with bounds 0.2 and 0.6, t = 0.4 runs the inner
            // interpolator at 0.5.
            return interpolator.getInterpolation((t - lowerBound) / (upperBound - lowerBound));
        };
    }

    /**
     * Symmetric: its second control point mirrors the first through the centre.
     */
    public static final Interpolator AGGRESSIVE_EASE_IN_OUT = new PathInterpolator(0.6f, 0f, 0.4f, 1f);

    /** Scrolling of the recent tasks. */
    public static final Interpolator RECENTS_EASE = new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    /** The scroller settling on the second task after a quick switch. */
    public static final Interpolator TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR =
            new PathInterpolator(0.2f, 0f, 0.1f, 1f);

    /** A task card launched from the recent tasks. */
    public static final Interpolator RECENT_LAUNCH_TASK_INTERPOLATOR =
            new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    /** A task card dragged away to dismiss, and one coming back into place. */
    public static final Interpolator RECENT_TASK_DRAG_DISMISS_INTERPOLATOR =
            new PathInterpolator(0.4f, 0f, 0.6f, 1f);
    /**
     * Its control points (0.2, 0) and (0.2, 1) rise earlier than the dismiss curve's (0.4, 0) and
     * (0.6, 1).
     */
    public static final Interpolator RECENT_TASK_DRAG_APPEAR_INTERPOLATOR =
            new PathInterpolator(0.2f, 0f, 0.2f, 1f);

    /** The assistant screen sliding back, and its alpha. */
    public static final Interpolator ASSISTANT_SCREEN_BACK = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    /**
     * Same control points as DRAWER_CONTENT_EXIT_ALPHA, an even ease in and out.
     */
    public static final Interpolator ASSISTANT_SCREEN_ALPHA_B = new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    /** The speech assistant window. */
    public static final Interpolator SPEECH_ASSISTANT = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /** Warp of a blur radius: slow at first, then quick. */
    public static final Interpolator WARPPARAM = new PathInterpolator(0.5f, 0f, 0.9f, 0.6f);

    /** Runs the interpolator backwards: reverse(i)(t) = 1 - i(1 - t). */
    public static Interpolator reverse(Interpolator interpolator) {
        // Mirrors both time and value: reversing ACCEL (t squared) gives 0.75 at t = 0.5, a
        // decelerating curve.
        return t -> 1 - interpolator.getInterpolation(1 - t);
    }

    /** Maps the interpolator's output from [0, 1] onto [lowerBound, upperBound]. */
    public static Interpolator mapToProgress(Interpolator interpolator, float lowerBound,
            float upperBound) {
        // Rescales only the output: LINEAR mapped onto [0.5, 1] gives 0.75 at t = 0.5. Bounds may
        // come in either order, which flips the curve.
        return t -> lowerBound + interpolator.getInterpolation(t) * (upperBound - lowerBound);
    }
}
