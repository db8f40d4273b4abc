/*
 * Accumulates one PropertyValuesHolder per animated property, in call order, and turns that list
 * into an array or into an ObjectAnimator for a target. Every setter returns the builder so calls
 * chain, and build can be called more than once over the same list.
 */
package com.android.launcher3.anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;

/**
 * Collects the properties one animator changes on a target, then makes that animator.
 */
public class PropertyListBuilder {

    /**
     * Holders in the order they were added; nothing removes them, so each later build includes
     * every earlier property.
     */
    private final ArrayList<PropertyValuesHolder> mProperties = new ArrayList<>();

    /** Animates {@code property} through {@code values}. */
    public <T> PropertyListBuilder ofFloat(Property<T, Float> property, float... values) {
        mProperties.add(PropertyValuesHolder.ofFloat(property, values));
        return this;
    }

    public PropertyListBuilder translationX(float value) {
        return ofFloat(View.TRANSLATION_X, value);
    }

    public PropertyListBuilder translationY(float value) {
        return ofFloat(View.TRANSLATION_Y, value);
    }

    /** Animates both scales to {@code value}. */
    public PropertyListBuilder scale(float value) {
        // Two holders are added, one per axis, so scale(0.5f) shrinks both width and height to
        // half.
        ofFloat(View.SCALE_X, value);
        return ofFloat(View.SCALE_Y, value);
    }

    public PropertyListBuilder alpha(float value) {
        return ofFloat(View.ALPHA, value);
    }

    /** The collected properties. */
    public PropertyValuesHolder[] build() {
        return mProperties.toArray(new PropertyValuesHolder[0]);
    }

    /** An animator of the collected properties on {@code target}. */
    public ObjectAnimator build(Object target) {
        // With one value per holder, ObjectAnimator reads the starting value from the target when
        // the animation starts.
        return ObjectAnimator.ofPropertyValuesHolder(target, build());
    }
}
