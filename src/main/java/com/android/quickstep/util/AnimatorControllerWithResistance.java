/*
 * Wraps an animation controller so one progress value drives two things: the normal animation up
 * to progress 1, and a resistance callback for the overshoot beyond it. setProgress clamps
 * progress into the normal controller and maps the overshoot between 1 and maxProgress onto 0..1
 * for the callback. createForRecents builds the callback that lowers a scale property along an
 * ease-out curve.
 */
package com.android.quickstep.util;

import android.content.Context;
import android.util.FloatProperty;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.anim.AnimatorPlaybackController;

/**
 * Plays a gesture's animation by progress and, when the finger drags past the end (progress
 * above 1), scales the recents panel down a little more, with rising resistance.
 */
public class AnimatorControllerWithResistance {

    /** How much the panel shrinks at the furthest drag. */
    private static final float RECENTS_SCALE_MAX_RESIST = 0.25f;

    private final AnimatorPlaybackController mNormalController;
    /**
     * Null means setProgress drives only the normal controller.
     */
    private final Runnable0<Float> mResistance;

    private interface Runnable0<V> {
        void apply(V value);
    }

    private AnimatorControllerWithResistance(AnimatorPlaybackController normalController,
            Runnable0<Float> resistance) {
        mNormalController = normalController;
        mResistance = resistance;
    }

    public AnimatorPlaybackController getNormalController() {
        return mNormalController;
    }

    /**
     * Plays the normal animation up to [progress] (capped at 1); past 1 the resistance takes the
     * rest, reaching its end at [maxProgress].
     */
    public void setProgress(float progress, float maxProgress) {
        // Values below 0 or above 1 are clamped, so the normal animation stays within its range;
        // the overshoot is handled separately below.
        mNormalController.setPlayFraction(Math.max(0f, Math.min(1f, progress)));
        if (mResistance != null) {
            // A maxProgress of 1 or less leaves no room for overshoot, so the resistance stays at
            // 0 and nothing is divided by zero; progress 1.5 with maxProgress 2 gives 0.5, and
            // anything past 2 gives 1.
            float over = maxProgress <= 1f ? 0f
                    : Math.max(0f, Math.min(1f, (progress - 1f) / (maxProgress - 1f)));
            mResistance.apply(over);
        }
    }

    /**
     * A controller for a swipe into recents: [scaleProperty] of [scaleTarget] goes from 1 down to
     * 1 - RECENTS_SCALE_MAX_RESIST over the drag past the end, eased so it resists more the
     * further it goes; the translation target stays where it is.
     */
    public static <SCALE, TRANSLATION> AnimatorControllerWithResistance createForRecents(
            AnimatorPlaybackController normalController, Context context,
            RecentsOrientedState recentsOrientedState, DeviceProfile dp, SCALE scaleTarget,
            FloatProperty<SCALE> scaleProperty, TRANSLATION translationTarget,
            FloatProperty<TRANSLATION> translationProperty) {
        Runnable0<Float> resistance = over -> {
            // Ease-out curve: over 0.5 gives 1 - 0.25 = 0.75, so the scale is 1 - 0.25 * 0.75 =
            // 0.8125. Each further step of the drag shrinks the panel less, down to 0.75 at over
            // 1.
            float eased = 1f - (1f - over) * (1f - over);
            scaleProperty.setValue(scaleTarget, 1f - RECENTS_SCALE_MAX_RESIST * eased);
        };
        return new AnimatorControllerWithResistance(normalController, resistance);
    }
}
