/*
 * Wraps a SpringAnimation behind the ValueAnimator type and adds copying, restarting, swapping the
 * animated value, and painting registration. The value setters write both a mirror field and the
 * inner animation, because clone, restart and the swap methods rebuild state from those fields.
 * Listeners are likewise kept in mirror lists, so they can be re-attached to a new inner animation
 * or detached from one being replaced. SimulationInteractor.tryPaintAnimation is called once per
 * naming. The call comes from setSpring or setUniquePaintingName, whichever finds both a pending
 * name and mInitialized set.
 */
package com.oplus.painteranimation;

import android.animation.ValueAnimator;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.util.ArrayList;

public class OplusSpringAnimation extends ValueAnimator implements VeriableModeInterface, Cloneable {
    private SpringAnimation mAnimation;
    /**
     * Kept together with mProperty so copies can build a new inner animation on the same target.
     * It is null when a FloatValueHolder drives the animation.
     */
    private Object mTarget;
    /**
     * These hold the last values given through the setters, with defaults set in the constructors.
     * restart and the copy helpers replay them instead of reading them back from the inner
     * animation.
     */
    private float mMaxValue;
    private float mMinValue;
    private float mStartVelocity;
    private float mStartValue;
    private FloatPropertyCompat mProperty;
    /**
     * The final position from the constructor or the last setSpring. animateToFinalPosition does
     * not change it, so restart returns to this value.
     */
    private float mFinalPosition;
    private float mMinVisibleChange;
    private String mSceneName = "";
    private String mPropertyName = "";
    /**
     * True once the spring has been configured: by a constructor given a final position, by
     * setSpring, by setInitialized, or by a swap of the inner animation.
     */
    private boolean mInitialized = false;
    private boolean mNeedPaintAnim = false;

    /**
     * Mirrors of the listeners handed to the inner animation. Removed entries become null slots
     * instead of being dropped.
     */
    private final ArrayList<DynamicAnimation.OnAnimationEndListener> mEndListeners = new ArrayList();
    private final ArrayList<DynamicAnimation.OnAnimationUpdateListener> mUpdateListeners = new ArrayList();

    /**
     * Without a final position the inner animation has no spring yet, so the wrapper stays
     * uninitialized until setSpring.
     */
    public OplusSpringAnimation(FloatValueHolder floatValueHolder) {
        this.mMaxValue = Float.MAX_VALUE;
        this.mMinValue = -Float.MAX_VALUE;
        this.mStartVelocity = 0.0F;
        this.mStartValue = 0.0F;
        this.mAnimation = new SpringAnimation(floatValueHolder);
        this.initProperty(floatValueHolder);
        this.mInitialized = false;
    }

    /**
     * Given a final position, the inner animation gets a spring at once, so the wrapper counts as
     * initialized. A later setUniquePaintingName therefore paints immediately.
     */
    public OplusSpringAnimation(FloatValueHolder floatValueHolder, float finalPosition) {
        this.mMaxValue = Float.MAX_VALUE;
        this.mMinValue = -Float.MAX_VALUE;
        this.mStartVelocity = 0.0F;
        this.mStartValue = 0.0F;
        this.mAnimation = new SpringAnimation(floatValueHolder, finalPosition);
        this.initProperty(floatValueHolder);
        this.mFinalPosition = finalPosition;
        this.mInitialized = true;
    }

    public <K> OplusSpringAnimation(K object, FloatPropertyCompat<K> property) {
        this.mMaxValue = Float.MAX_VALUE;
        this.mMinValue = -Float.MAX_VALUE;
        this.mStartVelocity = 0.0F;
        this.mStartValue = 0.0F;
        this.mAnimation = new SpringAnimation(object, property);
        this.initPropertyWithTarget(object, property);
        this.mInitialized = false;
    }

    public <K> OplusSpringAnimation(K object, FloatPropertyCompat<K> property, float finalPosition) {
        this.mMaxValue = Float.MAX_VALUE;
        this.mMinValue = -Float.MAX_VALUE;
        this.mStartVelocity = 0.0F;
        this.mStartValue = 0.0F;
        this.mAnimation = new SpringAnimation(object, property, finalPosition);
        this.initPropertyWithTarget(object, property);
        this.mFinalPosition = finalPosition;
        this.mInitialized = true;
    }

    private SpringAnimation getInternalAnimation() {
        return this.mAnimation;
    }

    /**
     * A fresh SpringForce is built so the clone does not share this spring object. The start value
     * is always set, to 0 if it was never assigned, so the clone starts there rather than at the
     * property's current value. setSpring runs first and already marks the clone initialized;
     * without a spring the clone is initialized only if this animation is.
     */
    private void cloneOplusSpringWithoutProperty(OplusSpringAnimation cloneAnim) {
        if (this.mAnimation.getSpring() != null) {
            SpringForce tempSpring = new SpringForce();
            tempSpring.setFinalPosition(this.mAnimation.getSpring().getFinalPosition());
            tempSpring.setStiffness((this.mAnimation.getSpring().getStiffness()));
            tempSpring.setDampingRatio((this.mAnimation.getSpring().getDampingRatio()));
            cloneAnim.setSpring(tempSpring);
        }
        cloneAnim.setMinimumVisibleChange(this.mAnimation.getMinimumVisibleChange());
        cloneAnim.setMinValue(this.mMinValue);
        cloneAnim.setMaxValue(this.mMaxValue);
        cloneAnim.setStartVelocity(this.mStartVelocity);
        cloneAnim.setStartValue(this.mStartValue);
        for (DynamicAnimation.OnAnimationEndListener endListener : this.mEndListeners) {
            cloneAnim.addEndListener(endListener);
        }

        for (DynamicAnimation.OnAnimationUpdateListener updateListener : this.mUpdateListeners) {
            cloneAnim.addUpdateListener(updateListener);
        }
        cloneAnim.setInitialized(this.mInitialized || this.mAnimation.getSpring() != null);
    }

    /**
     * Same copy as cloneOplusSpringWithoutProperty, but onto a bare SpringAnimation and without an
     * initialized flag. It reads this.mAnimation, so it must run before mAnimation is replaced.
     */
    private void cloneSpringWithoutProperty(SpringAnimation cloneAnim) {
        if (this.mAnimation.getSpring() != null) {
            SpringForce tempSpring = new SpringForce();
            tempSpring.setFinalPosition(this.mAnimation.getSpring().getFinalPosition());
            tempSpring.setStiffness((this.mAnimation.getSpring().getStiffness()));
            tempSpring.setDampingRatio((this.mAnimation.getSpring().getDampingRatio()));
            cloneAnim.setSpring(tempSpring);
        }
        cloneAnim.setMinimumVisibleChange(this.mAnimation.getMinimumVisibleChange());
        cloneAnim.setMinValue(this.mMinValue);
        cloneAnim.setMaxValue(this.mMaxValue);
        cloneAnim.setStartVelocity(this.mStartVelocity);
        cloneAnim.setStartValue(this.mStartValue);
        for (DynamicAnimation.OnAnimationEndListener endListener : this.mEndListeners) {
            cloneAnim.addEndListener(endListener);
        }

        for (DynamicAnimation.OnAnimationUpdateListener updateListener : this.mUpdateListeners) {
            cloneAnim.addUpdateListener(updateListener);
        }
    }

    /**
     * Adapts the holder to a FloatPropertyCompat that never reads its object argument, which is
     * why mTarget can be null here. The threshold of 1.0 matches what initPropertyWithTarget picks
     * for properties other than rotation, alpha and scale.
     */
    private void initProperty(final FloatValueHolder floatValueHolder) {
        this.mTarget = null;
        this.mProperty = new FloatPropertyCompat("FloatValueHolder") {
            @Override
            public float getValue(Object object) {
                return floatValueHolder.getValue();
            }

            @Override
            public void setValue(Object object, float value) {
                floatValueHolder.setValue(value);
            }
        };
        this.mMinVisibleChange = 1.0F;
    }

    /**
     * Example: ALPHA gets 1/256 = 0.00390625, ROTATION_X gets 0.1, and TRANSLATION_X falls to the
     * last branch and gets 1.0. Matching is by identity with the DynamicAnimation constants, so
     * any other property object gets 1.0. The value is stored only in the field here; the inner
     * animation keeps its own until setMinimumVisibleChange.
     */
    private <K> void initPropertyWithTarget(K object, FloatPropertyCompat<K> property) {
        this.mTarget = object;
        this.mProperty = property;
        // Rotation gets a finer threshold, alpha and scale use 1/256, other properties one pixel.
        if (property != DynamicAnimation.ROTATION &&
                property != DynamicAnimation.ROTATION_X &&
                property != DynamicAnimation.ROTATION_Y ) {
            if (property == DynamicAnimation.ALPHA) {
                this.mMinVisibleChange = 1.0F / 256.0F;
            } else if (property == DynamicAnimation.SCALE_X || property == DynamicAnimation.SCALE_Y) {
                this.mMinVisibleChange = 1.0F / 256.0F;
            } else {
                this.mMinVisibleChange = 1.0F;
            }
        } else {
            this.mMinVisibleChange = 0.1f;
        }
    }

    /**
     * Replaces the first matching entry with null instead of removing it, so the list size and the
     * positions of later entries stay unchanged. An entry that is not present is ignored.
     */
    private static <T> void removeEntry(ArrayList<T> list, T entry) {
        int id = list.indexOf(entry);
        if (id >= 0) {
            list.set(id, null);
        }

    }

    /**
     * Clearing mNeedPaintAnim before the call means a later setSpring does not paint again unless
     * a new name is set. The inner SpringAnimation is what gets passed.
     */
    private void tryPaintAnimation() {
        if (this.mInitialized && this.mNeedPaintAnim) {
            this.mNeedPaintAnim = false;
            SimulationInteractor.tryPaintAnimation(this.mSceneName, this.mPropertyName, this.getInternalAnimation());
        }
    }

    /**
     * The mirror list skips duplicates, but the listener is still forwarded to the inner animation
     * on every call.
     */
    public OplusSpringAnimation addEndListener(DynamicAnimation.OnAnimationEndListener endListener) {
        if (!this.mEndListeners.contains(endListener)) {
            this.mEndListeners.add(endListener);
        }

        this.mAnimation.addEndListener(endListener);
        return this;
    }

    public OplusSpringAnimation addUpdateListener(DynamicAnimation.OnAnimationUpdateListener updateListener) {
        if (!this.mUpdateListeners.contains(updateListener)) {
            this.mUpdateListeners.add(updateListener);
        }

        this.mAnimation.addUpdateListener(updateListener);
        return this;
    }

    @Override
    public boolean isRunning() {
        return this.mAnimation.isRunning();
    }

    @Override
    public void start() {
        this.mAnimation.start();
    }

    @Override
    public void cancel() {
        this.mAnimation.cancel();
    }

    /**
     * Lets the copy helper carry the flag over. Setting it does not itself trigger painting, even
     * when a name is pending.
     */
    public void setInitialized(boolean initialized) {
        this.mInitialized = initialized;
    }

    /**
     * Example: on a wrapper built without a final position this only marks painting as pending,
     * and the next setSpring makes the call.
     */
    @Override
    public void setUniquePaintingName(String evaluatorName, String fieldName) {
        this.mSceneName = evaluatorName;
        this.mPropertyName = fieldName;
        this.mNeedPaintAnim = true;
        this.tryPaintAnimation();
    }

    @Override
    public String getPaintingSceneName() {
        return this.mSceneName;
    }

    @Override
    public String getPaintingPropertyName() {
        return this.mPropertyName;
    }

    /**
     * Unlike clone, the copy also gets the names. Its initialized flag has already been copied, so
     * the painting call happens right away if the source was initialized or had a spring, and
     * otherwise on the copy's first setSpring.
     */
    public OplusSpringAnimation cloneWithPaintingName() {
        OplusSpringAnimation clone = new OplusSpringAnimation(this.mTarget, this.mProperty);
        this.cloneOplusSpringWithoutProperty(clone);
        clone.setUniquePaintingName(this.mSceneName, this.mPropertyName);
        return clone;
    }

    /**
     * Builds the copy through the target-and-property constructor. Its threshold field is picked
     * from mProperty, while the copy helper gives its inner animation the source's threshold. The
     * painting names are not copied.
     */
    @Override
    public OplusSpringAnimation clone() {
        OplusSpringAnimation clone = new OplusSpringAnimation(this.mTarget, this.mProperty);
        this.cloneOplusSpringWithoutProperty(clone);
        return clone;
    }

    @Override
    public void setPaintingSceneName(String mSceneName) {
        this.mSceneName = mSceneName;
    }

    @Override
    public void setPaintingPropertyName(String mPropertyName) {
        this.mPropertyName = mPropertyName;
    }

    public void skipToEnd() {
        this.mAnimation.skipToEnd();
    }

    public boolean canSkipToEnd() {
        return this.mAnimation.canSkipToEnd();
    }

    public void animateToFinalPosition(float finalPosition) {
        this.mAnimation.animateToFinalPosition(finalPosition);
    }

    /**
     * The mirror slot is nulled rather than removed, and then the listener is also removed from
     * the inner animation.
     */
    public void removeEndListener(DynamicAnimation.OnAnimationEndListener endListener) {
        removeEntry(this.mEndListeners, endListener);
        this.mAnimation.removeEndListener(endListener);
    }

    public void removeUpdateListener(DynamicAnimation.OnAnimationUpdateListener updateListener) {
        removeEntry(this.mUpdateListeners, updateListener);
        this.mAnimation.removeUpdateListener(updateListener);
    }

    /**
     * Detaches the mirrored listeners from the current inner animation but leaves them in the
     * mirror lists. That is what lets the swap methods carry them over to the replacement.
     */
    @Override
    public void removeAllListeners() {
        for (DynamicAnimation.OnAnimationEndListener endListener : this.mEndListeners) {
            this.mAnimation.removeEndListener(endListener);
        }

        for (DynamicAnimation.OnAnimationUpdateListener updateListener : this.mUpdateListeners) {
            this.mAnimation.removeUpdateListener(updateListener);
        }

    }

    /**
     * Each bound and start setting is stored as well as forwarded, so copies and replacement inner
     * animations keep it.
     */
    public OplusSpringAnimation setMinValue(float minValue) {
        this.mMinValue = minValue;
        this.mAnimation.setMinValue(minValue);
        return this;
    }

    public OplusSpringAnimation setMaxValue(float maxValue) {
        this.mMaxValue = maxValue;
        this.mAnimation.setMaxValue(maxValue);
        return this;
    }

    public OplusSpringAnimation setStartVelocity(float startVelocity) {
        this.mStartVelocity = startVelocity;
        this.mAnimation.setStartVelocity(startVelocity);
        return this;
    }

    public OplusSpringAnimation setStartValue(float startValue) {
        this.mStartValue = startValue;
        this.mAnimation.setStartValue(startValue);
        return this;
    }

    public OplusSpringAnimation setMinimumVisibleChange(float minimumVisibleChange) {
        this.mMinVisibleChange = minimumVisibleChange;
        this.mAnimation.setMinimumVisibleChange(minimumVisibleChange);
        return this;
    }

    public float getMinimumVisibleChange() {
        return this.mAnimation.getMinimumVisibleChange();
    }

    public SpringForce getSpring() {
        return this.mAnimation.getSpring();
    }

    /**
     * The force must be non-null. Records the final position for restart, marks the wrapper
     * initialized, and then tries the pending painting call. So naming first and setting the
     * spring later still paints once.
     */
    public OplusSpringAnimation setSpring(SpringForce force) {
        this.mAnimation.setSpring(force);
        this.mFinalPosition = force.getFinalPosition();
        this.mInitialized = true;
        this.tryPaintAnimation();
        return this;
    }

    /**
     * Replays the stored start value, final position and velocity before starting, so each restart
     * begins from the same state. It needs a spring: getSpring() returns null for a wrapper built
     * without a final position and never given setSpring. Example: with start value 0, a
     * constructor final position of 100 and a later animateToFinalPosition(50), restart springs
     * from 0 to 100.
     */
    public void restart() {
        this.mAnimation.setStartValue(this.mStartValue);
        this.mAnimation.getSpring().setFinalPosition(this.mFinalPosition);
        this.mAnimation.setStartVelocity(this.mStartVelocity);
        this.mAnimation.start();
    }

    /**
     * Swaps in a new inner animation on the holder. The settings and listeners are copied from the
     * old animation before it is replaced. The listeners are detached from the old animation
     * before the swap, since removeAllListeners acts on mAnimation. The wrapper is marked
     * initialized even without a spring, but no pending painting call is made here.
     */
    public void setFloatValueHolder(FloatValueHolder floatValueHolder) {
        SpringAnimation tempSpring = new SpringAnimation(floatValueHolder);
        this.initProperty(floatValueHolder);
        this.cloneSpringWithoutProperty(tempSpring);
        this.removeAllListeners();
        this.mAnimation = tempSpring;
        this.mInitialized = true;
    }

    /**
     * Same swap for a target and property. The new inner animation takes the old one's threshold,
     * not the one initPropertyWithTarget picks here for the new property.
     */
    public void setTargetAndProperty(Object target, FloatPropertyCompat property) {
        SpringAnimation tempSpring = new SpringAnimation(target, property);
        this.initPropertyWithTarget(target, property);
        this.cloneSpringWithoutProperty(tempSpring);
        this.removeAllListeners();
        this.mAnimation = tempSpring;
        this.mInitialized = true;
    }
}
