/*
 * Holds the spring settings for an animation as mutable public fields with chaining setters; flags
 * is the only final field. The flag bits say whether a spring may be used at the start or at the
 * end of the animation. The start spring fields apply only when mUseDiffSpringForce is set.
 */
package com.android.launcher3.anim;

/**
 * Which parts of an animation should run as a spring, with the spring's damping and stiffness.
 */
public class SpringProperty {

    public static final int FLAG_CAN_SPRING_ON_START = 1 << 0;
    /**
     * Bit flags that combine with OR, so passing 3 enables both cases.
     */
    public static final int FLAG_CAN_SPRING_ON_END = 1 << 1;

    /**
     * Has flags 0, so neither case may spring. Because it is a single shared instance, any setter
     * called on it changes it for every user.
     */
    public static final SpringProperty DEFAULT = new SpringProperty();

    public final int flags;
    public float mDampingRatio = 0.5f;
    public float mStiffness = 1500f;
    /** The spring the animation starts with, when it differs from the end spring. */
    public float mStartDampingRatio = 0.5f;
    public float mStartStiffness = 1500f;
    /** True when the start spring above is used instead of the end spring at the start. */
    public boolean mUseDiffSpringForce;

    public SpringProperty() {
        // The default constructor enables no spring case.
        this(0);
    }

    public SpringProperty(int flags) {
        this.flags = flags;
    }

    public SpringProperty setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
        return this;
    }

    public SpringProperty setStiffness(float stiffness) {
        mStiffness = stiffness;
        return this;
    }

    public SpringProperty setStartDampingRatio(float dampingRatio) {
        mStartDampingRatio = dampingRatio;
        return this;
    }

    public SpringProperty setStartStiffness(float stiffness) {
        mStartStiffness = stiffness;
        return this;
    }

    public SpringProperty setUseDiffSpringForce(boolean useDiffSpringForce) {
        mUseDiffSpringForce = useDiffSpringForce;
        return this;
    }
}
