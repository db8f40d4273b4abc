/*
 * Sets a view's alpha to the product of several AlphaProperty factors, each starting at 1. Each
 * factor caches the product of the others in mOthers, and mValidMask records whose cache is
 * current, so repeated changes to one factor need no loop. An optional consumer hears each
 * factor's own new value, and visibility can follow the alpha.
 */
package com.android.launcher3.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.FloatProperty;
import android.view.View;

import java.util.Arrays;

/**
 * The alpha of a view made of several {@link AlphaProperty}s multiplied together.
 */
public class MultiValueAlpha {

    /**
     * Lets ObjectAnimator drive a factor; writes go through setValue, so caching and view updates
     * still apply.
     */
    public static final FloatProperty<AlphaProperty> VALUE =
            new FloatProperty<AlphaProperty>("value") {
                @Override
                public Float get(AlphaProperty alphaProperty) {
                    return alphaProperty.mValue;
                }

                @Override
                public void setValue(AlphaProperty object, float value) {
                    object.setValue(value);
                }
            };

    private final View mView;
    private final AlphaProperty[] mMyProperties;
    /**
     * Bit i set means factor i's mOthers is current. All bits start set because every factor and
     * every cache starts at 1. An int holds distinct bits for at most 32 factors.
     */
    private int mValidMask;
    // Whether we should change from INVISIBLE to VISIBLE and vice versa at low alpha values.
    private boolean mUpdateVisibility;

    public MultiValueAlpha(View view, int size) {
        mView = view;
        mMyProperties = new AlphaProperty[size];
        mValidMask = 0;
        for (int i = 0; i < size; i++) {
            int myMask = 1 << i;
            mValidMask |= myMask;
            mMyProperties[i] = new AlphaProperty(myMask);
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(mMyProperties);
    }

    public AlphaProperty[] getMyProperties() {
        return mMyProperties;
    }

    public AlphaProperty getProperty(int index) {
        return mMyProperties[index];
    }

    public void setUpdateVisibility(boolean updateVisibility) {
        mUpdateVisibility = updateVisibility;
    }

    /** One factor of the alpha. */
    public class AlphaProperty {

        private final int mMyMask;
        private float mValue = 1;
        /** Told the new value after each change of this factor; null for none. */
        private java.util.function.Consumer<Float> mConsumer;
        // Factor of all other alpha channels, only valid if mMyMask is present in mValidMask.
        private float mOthers = 1;
        private Animator mAnimator;
        private float mAnimatorEnd;

        AlphaProperty(int myMask) {
            mMyMask = myMask;
        }

        public void setValue(float value) {
            // Exact equality returns early, so an unchanged value neither touches the view nor
            // calls the consumer.
            if (mValue == value) {
                return;
            }
            if ((mValidMask & mMyMask) == 0) {
                // Our cache value is not correct, recompute it.
                mOthers = 1;
                // Example: with factors 1, 0.5, 0.4, setting factor 0 to 0.5 gives mOthers = 0.5 *
                // 0.4 = 0.2 and alpha 0.1. Setting factor 0 again reuses 0.2 until another factor
                // changes.
                for (AlphaProperty prop : mMyProperties) {
                    if (prop != this) {
                        mOthers *= prop.mValue;
                    }
                }
            }
            // Since we have changed our value, all other caches except our own need to be
            // recomputed. Change mValidMask to indicate the new valid caches (only our own).
            mValidMask = mMyMask;
            mValue = value;

            float alpha = mOthers * mValue;
            mView.setAlpha(alpha);
            if (mUpdateVisibility) {
                mView.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            if (mConsumer != null) {
                // The consumer receives this factor's value, not the combined alpha written to the
                // view.
                mConsumer.accept(value);
            }
        }

        public java.util.function.Consumer<Float> getConsumer() {
            return mConsumer;
        }

        public void setConsumer(java.util.function.Consumer<Float> consumer) {
            mConsumer = consumer;
        }

        public float getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return Float.toString(mValue);
        }

        /** Whether the last animator made by animateToValue runs toward the value. */
        public boolean isAnimatingToValue(float value) {
            return mAnimator != null && mAnimator.isRunning() && Float.compare(mAnimatorEnd, value) == 0;
        }

        /** An animator of this factor to the value. */
        public Animator animateToValue(float value) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, VALUE, value);
            // Auto-cancel makes starting this animator cancel others running on the same factor
            // and VALUE property.
            animator.setAutoCancel(true);
            mAnimator = animator;
            mAnimatorEnd = value;
            return animator;
        }
    }
}
