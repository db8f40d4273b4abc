/*
 * Gives callers one interface for changing view state whether or not it is animated. The base
 * methods apply the value immediately and return null, and the delayed overloads configure an
 * animator only when a subclass returns one. NO_ANIM_PROPERTY_SETTER is the instant setter, and
 * its add runs any animator it is handed straight to its end state.
 */
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.util.FloatProperty;
import android.util.IntProperty;
import android.util.Property;
import android.view.View;

/**
 * Sets view properties; the base class sets them at once, subclasses may animate them.
 */
public abstract class PropertySetter {

    /**
     * Shared stateless instance for callers that want the end state without animation.
     */
    public static final PropertySetter NO_ANIM_PROPERTY_SETTER = new PropertySetter() {
        @Override
        public void add(Animator animatorSet) {
            // A zero duration followed by start and then end makes the animator apply its final
            // values and fire its end listeners before add returns.
            animatorSet.setDuration(0).start();
            animatorSet.end();
        }
    };

    /** Sets the alpha of the view and its visibility (INVISIBLE when fully transparent). */
    public Animator setViewAlpha(View view, float alpha, TimeInterpolator interpolator) {
        // A null view is ignored, and the method still returns null.
        if (view != null) {
            view.setAlpha(alpha);
            AlphaUpdateListener.updateVisibility(view);
        }
        return null;
    }

    /**
     * Same as {@link #setViewAlpha(View, float, TimeInterpolator)}, with the start delay and the
     * duration given to the animator when the setter animates (a negative duration keeps the
     * setter's own).
     */
    public Animator setViewAlpha(View view, float alpha, TimeInterpolator interpolator,
            int startDelay, long duration) {
        // The base setter returns null here, so the delay and duration are applied only when a
        // subclass hands back a real animator.
        Animator anim = setViewAlpha(view, alpha, interpolator);
        if (anim != null) {
            anim.setStartDelay(startDelay);
            if (duration >= 0) {
                anim.setDuration(duration);
            }
        }
        return anim;
    }

    /** Sets the background color of the view. */
    public Animator setViewBackgroundColor(View view, int color, TimeInterpolator interpolator) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return null;
    }

    public <T> Animator setFloat(T target, Property<T, Float> property, float value,
            TimeInterpolator interpolator) {
        // The value is written through the Property at once, and the interpolator has no effect in
        // the instant setter.
        property.set(target, value);
        return null;
    }

    /**
     * Same as {@link #setFloat(Object, Property, float, TimeInterpolator)}, with the start delay
     * and duration given to the animator when the setter animates.
     */
    public <T> Animator setFloat(T target, Property<T, Float> property, float value,
            TimeInterpolator interpolator, long startDelay, long duration) {
        Animator anim = setFloat(target, property, value, interpolator);
        if (anim != null) {
            anim.setStartDelay(startDelay);
            // Unlike the alpha overload, the duration is applied whatever its sign.
            anim.setDuration(duration);
        }
        return anim;
    }

    public <T> Animator setInt(T target, Property<T, Integer> property, int value,
            TimeInterpolator interpolator) {
        // Same immediate write as setFloat, for integer properties.
        property.set(target, value);
        return null;
    }

    /** Runs the animator: at once here, as part of the set in animating subclasses. */
    public abstract void add(Animator animatorSet);
}
