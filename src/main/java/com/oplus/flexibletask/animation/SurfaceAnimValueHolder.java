/*
 * Holds the four values a surface animation drives (alpha, scale, translation and window crop),
 * each wrapped in a FloatPropertyCompat that a spring animation can read and write. Callers chain
 * setAlpha, setScale and the like to give start and final values; each such call also registers
 * that property in the set returned by getPropertys, which is what an animation loop would
 * iterate. Spring and minimum-visible-change settings go onto the same property objects.
 * initialize() must run before animating, because the set methods change only start and final
 * values and leave current values untouched. The getters return the current values that setValue
 * writes during animation.
 */
package com.oplus.flexibletask.animation;

import android.os.SystemProperties;
import android.util.Log;

import com.oplus.animation.FloatPropertyCompat;
import com.oplus.flexibletask.utils.FlexibleUtils;

import java.util.HashSet;

public class SurfaceAnimValueHolder {
    public static final String PROPERTY_ALPHA = "alpha";
    public static final String PROPERTY_SCALE = "scale";
    public static final String PROPERTY_TRANSLATION = "translation";
    public static final String PROPERTY_WIN_CROP = "winCrop";
    private static final String TAG = "SurfaceAnimValueHolder";
    /**
     * Read once when the class loads; it only decides whether initialize logs each property.
     */
    private static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    /**
     * Alpha and scale default to 1 and translation and crop to 0, so an unregistered property
     * reads as its default.
     */
    private final SurfaceProperty mAlphaProperty = new SurfaceProperty(PROPERTY_ALPHA, 1.0f, 1.0f);
    private final SurfaceProperty mScaleProperty = new SurfaceProperty(PROPERTY_SCALE, 1.0f, 1.0f);
    private final SurfaceProperty mTranslationProperty = new SurfaceProperty(PROPERTY_TRANSLATION, 0.0f, 0.0f);
    private final SurfaceProperty mCropProperty = new SurfaceProperty(PROPERTY_WIN_CROP, 0.0f, 0.0f);
    /**
     * Only properties whose start/final setter was called land here. A set keeps repeated setter
     * calls from adding the same property twice, and its iteration order is unspecified.
     */
    private final HashSet<SurfaceProperty> mPropertys = new HashSet<>();

    /**
     * Keeps the animated value on the property instance rather than on the target object, so every
     * holder needs its own property instances, which the instance fields above provide.
     */
    public static class SurfaceProperty extends FloatPropertyCompat<SurfaceAnimValueHolder> {
        private final String mName;

        /**
         * The start and final values are written by the holder's setters, while mCurVal is written
         * by setValue on each animation frame.
         */
        float mStartVal;
        float mFinalVal;
        float mCurVal;

        /**
         * Stays 0 until a setter supplies a threshold.
         */
        private float mMinVisibleChange;
        /**
         * Defaults come from FlexibleUtils constants until a spring setter overrides them.
         */
        float mDampingRatio = FlexibleUtils.BOUNCE_0_TO_DAMPING_RATIO;
        float mStiffness = FlexibleUtils.RESPONSE_0_4_TO_STIFFNESS;
        float mStartVelocity = 0.0f;

        public SurfaceProperty(String name, float startVal, float finalVal) {
            super(name);
            this.mName = name;
            this.mStartVal = startVal;
            this.mFinalVal = finalVal;
            // Starting at the start value lets the getters report a sensible value before any
            // frame runs.
            this.mCurVal = startVal;
        }

        @Override
        public float getValue(SurfaceAnimValueHolder object) {
            // The target argument is ignored, and the value comes from this property.
            return mCurVal;
        }

        @Override
        public void setValue(SurfaceAnimValueHolder object, float value) {
            this.mCurVal = value;
        }

        public float getDampingRatio() {
            return mDampingRatio;
        }

        public float getFinalVal() {
            return mFinalVal;
        }

        public float getMinimumVisibleChange() {
            return mMinVisibleChange;
        }

        public float getStartVal() {
            return mStartVal;
        }

        public float getStartVelocity() {
            return mStartVelocity;
        }

        public float getStiffness() {
            return mStiffness;
        }

        /**
         * Resets mCurVal to mStartVal. For example, after setAlpha(0.3f, 1f) on a new holder,
         * getAlpha still returns 1 until this runs, and then it returns 0.3.
         */
        public void initialize() {
            mCurVal = mStartVal;
        }

        public SurfaceProperty setDampingRatio(float dampingRatio) {
            this.mDampingRatio = dampingRatio;
            return this;
        }

        public SurfaceProperty setMinimumVisibleChange(float minimumVisibleChange) {
            this.mMinVisibleChange = minimumVisibleChange;
            return this;
        }

        public SurfaceProperty setStartVelocity(float startVelocity) {
            this.mStartVelocity = startVelocity;
            return this;
        }

        public SurfaceProperty setStiffness(float stiffness) {
            this.mStiffness = stiffness;
            return this;
        }

        @Override
        public String toString() {
            return "SurfaceProperty{mName='" + mName + '\'' + ", mMinVisibleChange=" + mMinVisibleChange + ", mDampingRatio=" + mDampingRatio + ", mStiffness=" + mStiffness + ", mStartVal=" + mStartVal + ", mFinalVal=" + mFinalVal + ", mCurVal=" + mCurVal + '}';
        }
    }

    /**
     * Static with a single parameter so that it can serve as the method reference in initialize().
     */
    public static void initializeProperty(SurfaceProperty property) {
        logInitialize(property);
    }

    private static void logInitialize(SurfaceProperty property) {
        property.initialize();
        if (DEBUG) {
            Log.d(TAG, "initialize*** " + property);
        }
    }

    public float getAlpha() {
        return mAlphaProperty.mCurVal;
    }

    public float getCrop() {
        return mCropProperty.mCurVal;
    }

    public HashSet<SurfaceProperty> getPropertys() {
        return mPropertys;
    }

    public float getScale() {
        return mScaleProperty.mCurVal;
    }

    public float getTranslation() {
        return mTranslationProperty.mCurVal;
    }

    /**
     * Resets only the registered properties, so properties that were never set keep their current
     * values.
     */
    public void initialize() {
        mPropertys.forEach(SurfaceAnimValueHolder::initializeProperty);
    }

    /**
     * Writes the fields directly and does not reset mCurVal. Call initialize() afterwards so the
     * animation starts from startVal.
     */
    public SurfaceAnimValueHolder setAlpha(float startVal, float finalVal) {
        mAlphaProperty.mStartVal = startVal;
        mAlphaProperty.mFinalVal = finalVal;
        mPropertys.add(mAlphaProperty);
        return this;
    }

    /**
     * Unlike setAlpha, this does not register the property for initialization.
     */
    public SurfaceAnimValueHolder setAlphaMinimumVisibleChange(float minimumVisibleChange) {
        mAlphaProperty.setMinimumVisibleChange(minimumVisibleChange);
        return this;
    }

    public SurfaceAnimValueHolder setAlphaSpringForce(float dampingRatio, float stiffness, float startVelocity) {
        mAlphaProperty
                .setDampingRatio(dampingRatio)
                .setStiffness(stiffness)
                .setStartVelocity(startVelocity);
        return this;
    }

    public SurfaceAnimValueHolder setCrop(float startCrop, float finalCrop) {
        mCropProperty.mStartVal = startCrop;
        mCropProperty.mFinalVal = finalCrop;
        mPropertys.add(mCropProperty);
        return this;
    }

    public SurfaceAnimValueHolder setCropMinimumVisibleChange(float minimumVisibleChange) {
        mCropProperty.setMinimumVisibleChange(minimumVisibleChange);
        return this;
    }

    /**
     * Besides the spring parameters, this also sets the crop's minimum visible change.
     */
    public SurfaceAnimValueHolder setCropSpringForce(float dampingRatio, float stiffness, float startVelocity, float minimumVisibleChange) {
        mCropProperty
                .setDampingRatio(dampingRatio)
                .setStiffness(stiffness)
                .setStartVelocity(startVelocity)
                .setMinimumVisibleChange(minimumVisibleChange);
        return this;
    }

    public SurfaceAnimValueHolder setScale(float startScale, float finalScale) {
        mScaleProperty.mStartVal = startScale;
        mScaleProperty.mFinalVal = finalScale;
        mPropertys.add(mScaleProperty);
        return this;
    }

    public SurfaceAnimValueHolder setScaleMinimumVisibleChange(float minimumVisibleChange) {
        mScaleProperty.setMinimumVisibleChange(minimumVisibleChange);
        return this;
    }

    public SurfaceAnimValueHolder setScaleSpringForce(float dampingRatio, float stiffness, float startVelocity) {
        mScaleProperty
                .setDampingRatio(dampingRatio)
                .setStiffness(stiffness)
                .setStartVelocity(startVelocity);
        return this;
    }

    public SurfaceAnimValueHolder setTranslation(float startTranslation, float finalTranslation) {
        mTranslationProperty.mStartVal = startTranslation;
        mTranslationProperty.mFinalVal = finalTranslation;
        mPropertys.add(mTranslationProperty);
        return this;
    }

    public SurfaceAnimValueHolder setTranslationMinimumVisibleChange(float minimumVisibleChange) {
        mTranslationProperty.setMinimumVisibleChange(minimumVisibleChange);
        return this;
    }

    public SurfaceAnimValueHolder setTranslationSpringForce(float dampingRatio, float stiffness, float startVelocity, float minimumVisibleChange) {
        mTranslationProperty
                .setDampingRatio(dampingRatio)
                .setStiffness(stiffness)
                .setStartVelocity(startVelocity);
        return this;
    }
}
