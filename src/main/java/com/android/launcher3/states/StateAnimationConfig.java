/*
 * Mutable settings of one state animation: the duration, user control, skip flags held as bits in
 * animFlags, and one optional interpolator per animated part, indexed by the ANIM_ ids. Callers
 * fill it, read interpolators with a fallback, and copy or reset it for reuse.
 */
package com.android.launcher3.states;

import android.view.animation.Interpolator;

/**
 * How a state transition animates: its duration, whether the user drives it, which parts
 * to skip (flags) and the interpolator of each animated part.
 */
public class StateAnimationConfig {

    // Flags to skip parts of the animation
    public static final int SKIP_ALL_ANIMATIONS = 1 << 0;
    public static final int SKIP_OVERVIEW = 1 << 1;
    public static final int SKIP_DEPTH_CONTROLLER = 1 << 2;
    public static final int SKIP_SCRIM = 1 << 3;

    // The parts of a state animation, each with its own interpolator
    public static final int ANIM_VERTICAL_PROGRESS = 0;
    public static final int ANIM_WORKSPACE_SCALE = 1;
    public static final int ANIM_WORKSPACE_TRANSLATE = 2;
    public static final int ANIM_WORKSPACE_FADE = 3;
    public static final int ANIM_HOTSEAT_SCALE = 4;
    public static final int ANIM_HOTSEAT_TRANSLATE = 5;
    public static final int ANIM_OVERVIEW_SCALE = 6;
    public static final int ANIM_OVERVIEW_TRANSLATE_X = 7;
    public static final int ANIM_OVERVIEW_TRANSLATE_Y = 8;
    public static final int ANIM_OVERVIEW_FADE = 9;
    public static final int ANIM_ALL_APPS_FADE = 10;
    public static final int ANIM_SCRIM_FADE = 11;

    /**
     * Size of the interpolator table. Any part id from 0 to 31 can hold one; larger ids fall
     * outside the array.
     */
    private static final int ANIM_TYPES_COUNT = 32;

    public long duration;
    public boolean userControlled;
    public int animFlags = 0;

    protected final Interpolator[] mInterpolators = new Interpolator[ANIM_TYPES_COUNT];

    /** Copies this config into {@code target}. */
    public void copyTo(StateAnimationConfig target) {
        target.duration = duration;
        target.animFlags = animFlags;
        target.userControlled = userControlled;
        for (int i = 0; i < ANIM_TYPES_COUNT; i++) {
            // Copies references, so both configs then share the same interpolator objects.
            target.mInterpolators[i] = mInterpolators[i];
        }
    }

    /** Clears the config back to its defaults. */
    public void reset() {
        duration = 0;
        animFlags = 0;
        userControlled = false;
        for (int i = 0; i < ANIM_TYPES_COUNT; i++) {
            mInterpolators[i] = null;
        }
    }

    /** The interpolator set for the part, or the fallback when none is. */
    public Interpolator getInterpolator(int animId, Interpolator fallback) {
        // A null slot means unset; for example, with nothing set for ANIM_SCRIM_FADE, the caller's
        // fallback is returned.
        return mInterpolators[animId] == null ? fallback : mInterpolators[animId];
    }

    public void setInterpolator(int animId, Interpolator interpolator) {
        mInterpolators[animId] = interpolator;
    }

    public boolean hasAnimationFlag(int a) {
        // True when any bit of a is set. With animFlags SKIP_OVERVIEW | SKIP_SCRIM (binary 1010),
        // asking for SKIP_SCRIM gives true and SKIP_ALL_ANIMATIONS gives false.
        return (animFlags & a) != 0;
    }
}
