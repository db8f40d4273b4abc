/*
 * Drives one float property of a target through several MultiProperty slots. Any slot change folds
 * all slot values through the aggregator and writes the result to the target. Slots can be set
 * directly, animated through animateToValue, or exposed as FloatPropertys for other animators. The
 * factory holds each slot's value; the target only ever receives the combined result.
 */
package com.android.launcher3.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.FloatProperty;

import java.util.Arrays;

/**
 * Splits one float property of a target into several slots; the property gets the slots
 * combined by an aggregator (for example the product of alphas, the sum of translations).
 */
public class MultiPropertyFactory<T> {

    /** Combines two slot values. */
    public interface FloatBiFunction {
        float apply(float a, float b);
    }

    protected final T mTarget;
    private final MultiProperty[] mProperties;
    private final FloatProperty<T> mProperty;
    private final FloatBiFunction mAggregator;
    /**
     * Initial value of every slot; aggregate returns it as the result only when there are no
     * slots.
     */
    private final float mBaseValue;
    private final String[] mNames;
    /**
     * When true the target is written on every change, even if its current value already equals
     * the aggregate.
     */
    private final boolean mForceUpdate;

    public MultiPropertyFactory(T target, FloatProperty<T> property, int size,
            FloatBiFunction aggregator) {
        this(target, property, size, aggregator, 0);
    }

    public MultiPropertyFactory(T target, FloatProperty<T> property, int size,
            FloatBiFunction aggregator, float baseValue) {
        this(target, property, size, aggregator, baseValue, null, false);
    }

    public MultiPropertyFactory(T target, FloatProperty<T> property, int size,
            FloatBiFunction aggregator, float baseValue, String[] names, boolean forceUpdate) {
        mTarget = target;
        mProperty = property;
        mAggregator = aggregator;
        mBaseValue = baseValue;
        mNames = names;
        mForceUpdate = forceUpdate;
        @SuppressWarnings("unchecked")
        MultiProperty[] properties = (MultiProperty[]) java.lang.reflect.Array.newInstance(MultiProperty.class, size);
        mProperties = properties;
        for (int i = 0; i < size; i++) {
            mProperties[i] = new MultiProperty(i, baseValue);
        }
    }

    /** The slot at the index. */
    public MultiProperty get(int index) {
        return mProperties[index];
    }

    /** Writes the value of every property, named by the labels (by index when a label lacks). */
    public void dump(String prefix, java.io.PrintWriter pw, String label,
            String... indexLabels) {
        pw.println(prefix + label + ": " + this);
        for (int i = 0; i < size(); i++) {
            // Example: labels {"a"} with three slots print a=..., 1=..., 2=...; a null labels
            // array prints every index.
            String name = indexLabels != null && i < indexLabels.length
                    ? indexLabels[i] : String.valueOf(i);
            pw.println(prefix + "\t" + name + "=" + get(i).getValue());
        }
    }

    public int size() {
        return mProperties.length;
    }

    /** The combined value of all slots. */
    protected float aggregate() {
        // Folds left from the first slot: with a product aggregator and slots 1, 0.5, 0.4 the
        // result is (1 * 0.5) * 0.4 = 0.2. Once a slot exists, the base value does not enter the
        // fold.
        float value = mBaseValue;
        boolean first = true;
        for (MultiProperty p : mProperties) {
            value = first ? p.mValue : mAggregator.apply(value, p.mValue);
            first = false;
        }
        return value;
    }

    /** Applies the combined value to the target. */
    protected void apply() {
        float value = aggregate();
        // Exact float comparison skips redundant writes; a target whose getter reports something
        // other than the aggregate is written again.
        if (mForceUpdate || mProperty.get(mTarget) != value) {
            mProperty.setValue(mTarget, value);
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(mProperties);
    }

    /** One slot of the property. */
    public class MultiProperty {

        private final int mIndex;
        private float mValue;
        private Animator mAnimator;
        private float mAnimatorEnd;

        MultiProperty(int index, float value) {
            mIndex = index;
            mValue = value;
        }

        public void setValue(float newValue) {
            mValue = newValue;
            // Every set re-aggregates and may write the target, even when the value is unchanged.
            apply();
        }

        public float getValue() {
            return mValue;
        }

        /** This slot as a property of the target (the target itself is not read). */
        public FloatProperty<T> convertToFloatProperty() {
            // The property name is this slot's toString() at creation time, so it includes the
            // value at that moment.
            return new FloatProperty<T>(toString()) {
                @Override
                public void setValue(T target, float value) {
                    MultiProperty.this.setValue(value);
                }

                @Override
                public Float get(T target) {
                    return MultiProperty.this.getValue();
                }
            };
        }

        /** An animator of this slot to the value. */
        public Animator animateToValue(float finalValue) {
            // Starts from the slot's value at this call, not when the animator is started; each
            // frame goes through setValue, so the target updates on every frame.
            ValueAnimator animator = ValueAnimator.ofFloat(mValue, finalValue);
            animator.addUpdateListener(a -> setValue((float) a.getAnimatedValue()));
            // Only the most recent animator is remembered, for isAnimatingToValue.
            mAnimator = animator;
            mAnimatorEnd = finalValue;
            return animator;
        }

        /** Whether the last animator made by animateToValue runs toward the value. */
        public boolean isAnimatingToValue(float value) {
            // Float.compare is exact: 0f and -0f differ, and NaN equals NaN.
            return mAnimator != null && mAnimator.isRunning() && Float.compare(mAnimatorEnd, value) == 0;
        }

        @Override
        public String toString() {
            String name = mNames != null && mIndex < mNames.length ? mNames[mIndex] : "" + mIndex;
            return name + "=" + mValue;
        }
    }
}
