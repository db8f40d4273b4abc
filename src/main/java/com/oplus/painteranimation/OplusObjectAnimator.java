/*
 * Wraps an ObjectAnimator so callers can use it through the ValueAnimator type and can also
 * register it for painting under a scene name and a property name. The static factories build an
 * ObjectAnimator the way ObjectAnimator's own factories do and hand it to one of the constructors.
 * Nearly every overridden method forwards straight to that inner animator, so those methods never
 * use the state this class inherits from ValueAnimator. Two flags gate a single call to
 * SimulationInteractor.tryPaintAnimation. setUniquePaintingName raises one flag and
 * setInterpolator raises the other, and whichever of the two runs second makes the call.
 */
package com.oplus.painteranimation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeConverter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

import java.util.ArrayList;

public class OplusObjectAnimator extends ValueAnimator
        implements VeriableModeInterface, Cloneable {
    /**
     * The animator that does the real work. Most getters and setters below read or write it, and
     * it is the object passed on for painting. clone and cloneWithPaintingName replace it on the
     * copy rather than sharing it.
     */
    private ObjectAnimator mAnimation;
    /**
     * These names are passed to the painting call. They start empty and are separate from the
     * animated property name held by the inner animator, which getPropertyName returns.
     */
    private String mSceneName = "";
    private String mPropertyName = "";
    /**
     * Raised by setUniquePaintingName and cleared as soon as the painting call is made, so each
     * naming produces at most one call.
     */
    private boolean mNeedPaintAnim = false;
    /**
     * Becomes true on the first setInterpolator call and is never reset. Until then, a pending
     * naming waits.
     */
    private boolean mInitialized = false;

    /**
     * Keeps a reference to the given animator and does not copy it, so changes made elsewhere to
     * that ObjectAnimator show up here too. No painting name is set yet.
     */
    public OplusObjectAnimator(ObjectAnimator animation) {
        this.mAnimation = animation;
    }

    /**
     * Most factories below build the inner animator with the matching ObjectAnimator or
     * PropertyValuesHolder factory and wrap it. The result has empty painting names and is not yet
     * initialized.
     */
    public static OplusObjectAnimator ofArgb(Object target, String propertyName, int... values) {
        return new OplusObjectAnimator(ObjectAnimator.ofArgb(target, propertyName, values));
    }

    public static <T> OplusObjectAnimator ofArgb(T target, Property<T, Integer> property, int... values) {
        return new OplusObjectAnimator(ObjectAnimator.ofArgb(target, property, values));
    }

    public static <T> OplusObjectAnimator ofFloat(T target, Property<T, Float> property, float... values) {
        return new OplusObjectAnimator(ObjectAnimator.ofFloat(target, property, values));
    }

    public static OplusObjectAnimator ofFloat(Object target, String xPropertyName, String yPropertyName, Path path) {
        return new OplusObjectAnimator(ObjectAnimator.ofFloat(target, xPropertyName, yPropertyName, path));
    }

    public static <T> OplusObjectAnimator ofFloat(T target, Property<T, Float> xProperty, Property<T, Float> yProperty, Path path) {
        return new OplusObjectAnimator(ObjectAnimator.ofFloat(target, xProperty, yProperty, path));
    }

    public static <T> OplusObjectAnimator ofInt(T target, Property<T, Integer> property, int... values) {
        return new OplusObjectAnimator(ObjectAnimator.ofInt(target, property, values));
    }

    public static OplusObjectAnimator ofInt(Object target, String xPropertyName, String yPropertyName, Path path) {
        return new OplusObjectAnimator(ObjectAnimator.ofInt(target, xPropertyName, yPropertyName, path));
    }

    public static <T> OplusObjectAnimator ofInt(T target, Property<T, Integer> xProperty, Property<T, Integer> yProperty, Path path) {
        return new OplusObjectAnimator(ObjectAnimator.ofInt(target, xProperty, yProperty, path));
    }

    /**
     * The multi-value, path and converter variants build a PropertyValuesHolder first and hand it
     * to ofPropertyValuesHolder, which puts the target and the holder on a fresh inner animator.
     */
    public static OplusObjectAnimator ofMultiFloat(Object target, String propertyName, float[][] values) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofMultiFloat(propertyName, values));
    }

    public static OplusObjectAnimator ofMultiFloat(Object target, String propertyName, Path path) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofMultiFloat(propertyName, path));
    }

    @SafeVarargs
    public static <T> OplusObjectAnimator ofMultiFloat(Object target, String propertyName, TypeConverter<T, float[]> converter, TypeEvaluator<T> evaluator, T... values) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofMultiFloat(propertyName, converter, evaluator, values));
    }

    public static OplusObjectAnimator ofMultiInt(Object target, String propertyName, int[][] values) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofMultiInt(propertyName, values));
    }

    public static OplusObjectAnimator ofMultiInt(Object target, String propertyName, Path path) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofMultiInt(propertyName, path));
    }

    /**
     * Returns the plain ObjectAnimator from ObjectAnimator.ofPropertyValuesHolder, not a wrapper,
     * so no painting name can be attached to this result.
     */
    @SafeVarargs
    public static <T> ObjectAnimator ofMultiInt(Object target, String propertyName, TypeConverter<T, int[]> converter, TypeEvaluator<T> evaluator, T... values) {
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofMultiInt(propertyName, converter, evaluator, values));
    }

    /**
     * The values are set before the evaluator so that ValueAnimator.setEvaluator has a values
     * holder to attach the evaluator to.
     */
    public static OplusObjectAnimator ofObject(Object target, String propertyName, TypeEvaluator evaluator, Object... values) {
        OplusObjectAnimator result = new OplusObjectAnimator(target, propertyName);
        result.mAnimation.setObjectValues(values);
        result.mAnimation.setEvaluator(evaluator);
        return result;
    }

    public static OplusObjectAnimator ofObject(Object target, String propertyName, TypeConverter<PointF, ?> converter, Path path) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofObject(propertyName, converter, path));
    }

    /**
     * Same order as the name-based ofObject, but it uses the Property-based private constructor.
     */
    @SafeVarargs
    public static <T, V> OplusObjectAnimator ofObject(T target, Property<T, V> property, TypeEvaluator<V> evaluator, V... values) {
        OplusObjectAnimator result = new OplusObjectAnimator(target, property);
        result.mAnimation.setObjectValues(values);
        result.mAnimation.setEvaluator(evaluator);
        return result;
    }

    public static <T, V> OplusObjectAnimator ofObject(T target, Property<T, V> property, TypeConverter<PointF, V> converter, Path path) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofObject(property, converter, path));
    }

    @SafeVarargs
    public static <T, V, P> OplusObjectAnimator ofObject(T target, Property<T, P> property, TypeConverter<V, P> converter, TypeEvaluator<V> evaluator, V... values) {
        return ofPropertyValuesHolder(target, PropertyValuesHolder.ofObject(property, converter, evaluator, values));
    }

    /**
     * Uses the public no-argument constructor, then sets the target and the holders on its fresh
     * ObjectAnimator. Most of the holder-based factories above end here.
     */
    public static OplusObjectAnimator ofPropertyValuesHolder(Object target, PropertyValuesHolder... values) {
        OplusObjectAnimator result = new OplusObjectAnimator();
        result.mAnimation.setTarget(target);
        result.mAnimation.setValues(values);
        return result;
    }

    public OplusObjectAnimator() {
        this.mAnimation = new ObjectAnimator();
    }

    /**
     * The private constructors fix the target and the animated property, either as a Property
     * object or by name, before the factory adds values and an evaluator.
     */
    private <T> OplusObjectAnimator(T target, Property<T, ?> property) {
        this.mAnimation = new ObjectAnimator();
        this.mAnimation.setTarget(target);
        this.mAnimation.setProperty(property);
    }

    private OplusObjectAnimator(Object target, String propertyName) {
        this.mAnimation = new ObjectAnimator();
        this.mAnimation.setTarget(target);
        this.mAnimation.setPropertyName(propertyName);
    }

    /**
     * The frame delay is static and shared by all ValueAnimator instances, so this pair affects
     * every animator, not only this one.
     */
    public static long getFrameDelay() {
        return ValueAnimator.getFrameDelay();
    }

    public static void setFrameDelay(long delay) {
        ValueAnimator.setFrameDelay(delay);
    }

    /**
     * Makes the painting call at most once per naming, and only when both a naming is pending and
     * setInterpolator has run. Example: calling setUniquePaintingName first does nothing because
     * mInitialized is false. A later setInterpolator sets the flag and makes the call with the
     * inner animator. A second setInterpolator then finds mNeedPaintAnim false and skips the call.
     */
    private void tryPaintAnimator() {
        if (this.mNeedPaintAnim && this.mInitialized) {
            this.mNeedPaintAnim = false;
            SimulationInteractor.tryPaintAnimation(this.mSceneName, this.mPropertyName, this.mAnimation);
        }

    }

    @Override
    public Object getAnimatedValue(String propertyName) {
        return this.mAnimation.getAnimatedValue(propertyName);
    }

    @Override
    public void addListener(Animator.AnimatorListener listener) {
        this.mAnimation.addListener(listener);
    }

    @Override
    public void addPauseListener(Animator.AnimatorPauseListener listener) {
        this.mAnimation.addPauseListener(listener);
    }

    @Override
    public void addUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.mAnimation.addUpdateListener(updateListener);
    }

    @Override
    public void cancel() {
        this.mAnimation.cancel();
    }

    /**
     * Copies only the inner animator. The clone has empty painting names and mInitialized false,
     * so it is not painted even if this one was.
     */
    @Override
    public OplusObjectAnimator clone() {
        OplusObjectAnimator result = new OplusObjectAnimator();
        result.mAnimation = this.mAnimation.clone();
        return result;
    }

    /**
     * Copies the names and marks painting as pending. The clone's mInitialized is still false, so
     * the painting call waits until setInterpolator is called on the clone itself.
     */
    public OplusObjectAnimator cloneWithPaintingName() {
        OplusObjectAnimator result = new OplusObjectAnimator();
        result.mAnimation = this.mAnimation.clone();
        result.setUniquePaintingName(this.mSceneName, this.mPropertyName);
        return result;
    }

    @Override
    public void end() {
        this.mAnimation.end();
    }

    @Override
    public float getAnimatedFraction() {
        return this.mAnimation.getAnimatedFraction();
    }

    @Override
    public Object getAnimatedValue() {
        return this.mAnimation.getAnimatedValue();
    }

    @Override
    public long getCurrentPlayTime() {
        return this.mAnimation.getCurrentPlayTime();
    }

    @Override
    public long getDuration() {
        return this.mAnimation.getDuration();
    }

    /**
     * Exposes the inner animator itself. Settings changed through it bypass this wrapper, and
     * setting an interpolator there does not count as initialization.
     */
    public ObjectAnimator getInternalAnim() {
        return this.mAnimation;
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return this.mAnimation.getInterpolator();
    }

    @Override
    public ArrayList<Animator.AnimatorListener> getListeners() {
        return this.mAnimation.getListeners();
    }

    @Override
    public String getPaintingPropertyName() {
        return this.mPropertyName;
    }

    @Override
    public String getPaintingSceneName() {
        return this.mSceneName;
    }

    /**
     * Unlike getPaintingPropertyName, this returns the property the inner animator actually
     * animates.
     */
    public String getPropertyName() {
        return this.mAnimation.getPropertyName();
    }

    @Override
    public int getRepeatCount() {
        return this.mAnimation.getRepeatCount();
    }

    @Override
    public int getRepeatMode() {
        return this.mAnimation.getRepeatMode();
    }

    @Override
    public long getStartDelay() {
        return this.mAnimation.getStartDelay();
    }

    public Object getTarget() {
        return this.mAnimation.getTarget();
    }

    @Override
    public long getTotalDuration() {
        return this.mAnimation.getTotalDuration();
    }

    @Override
    public PropertyValuesHolder[] getValues() {
        return this.mAnimation.getValues();
    }

    @Override
    public boolean isPaused() {
        return this.mAnimation.isPaused();
    }

    @Override
    public boolean isRunning() {
        return this.mAnimation.isRunning();
    }

    @Override
    public boolean isStarted() {
        return this.mAnimation.isStarted();
    }

    @Override
    public void pause() {
        this.mAnimation.pause();
    }

    @Override
    public void removeAllListeners() {
        this.mAnimation.removeAllListeners();
    }

    @Override
    public void removeAllUpdateListeners() {
        this.mAnimation.removeAllUpdateListeners();
    }

    @Override
    public void removeListener(Animator.AnimatorListener listener) {
        this.mAnimation.removeListener(listener);
    }

    @Override
    public void removePauseListener(Animator.AnimatorPauseListener listener) {
        this.mAnimation.removePauseListener(listener);
    }

    @Override
    public void removeUpdateListener(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.mAnimation.removeUpdateListener(updateListener);
    }

    @Override
    public void resume() {
        this.mAnimation.resume();
    }

    @Override
    public void reverse() {
        this.mAnimation.reverse();
    }

    public void setAutoCancel(boolean cancel) {
        this.mAnimation.setAutoCancel(cancel);
    }

    @Override
    public void setCurrentFraction(float fraction) {
        this.mAnimation.setCurrentFraction(fraction);
    }

    @Override
    public void setCurrentPlayTime(long playTime) {
        this.mAnimation.setCurrentPlayTime(playTime);
    }

    /**
     * Returns this wrapper rather than the inner animator, so chained calls keep going through the
     * wrapper.
     */
    @Override
    public OplusObjectAnimator setDuration(long duration) {
        this.mAnimation.setDuration(duration);
        return this;
    }

    @Override
    public void setEvaluator(TypeEvaluator evaluator) {
        this.mAnimation.setEvaluator(evaluator);
    }

    @Override
    public void setFloatValues(float... values) {
        this.mAnimation.setFloatValues(values);
    }

    @Override
    public void setIntValues(int... values) {
        this.mAnimation.setIntValues(values);
    }

    /**
     * This is the only place mInitialized becomes true. The interpolator is applied before the
     * painting call, so the animator that gets painted already carries it.
     */
    @Override
    public void setInterpolator(TimeInterpolator value) {
        this.mAnimation.setInterpolator(value);
        this.mInitialized = true;
        tryPaintAnimator();
    }

    @Override
    public void setObjectValues(Object... values) {
        this.mAnimation.setObjectValues(values);
    }

    /**
     * Only stores the name. Unlike setUniquePaintingName, it does not request painting; the same
     * holds for setPaintingSceneName.
     */
    @Override
    public void setPaintingPropertyName(String propertyName) {
        this.mPropertyName = propertyName;
    }

    @Override
    public void setPaintingSceneName(String sceneName) {
        this.mSceneName = sceneName;
    }

    public void setProperty(Property property) {
        this.mAnimation.setProperty(property);
    }

    public void setPropertyName(String propertyName) {
        this.mAnimation.setPropertyName(propertyName);
    }

    @Override
    public void setRepeatCount(int value) {
        this.mAnimation.setRepeatCount(value);
    }

    @Override
    public void setRepeatMode(int value) {
        this.mAnimation.setRepeatMode(value);
    }

    @Override
    public void setStartDelay(long startDelay) {
        this.mAnimation.setStartDelay(startDelay);
    }

    @Override
    public void setTarget(Object target) {
        this.mAnimation.setTarget(target);
    }

    /**
     * Stores both names and marks painting as pending. The call happens now if setInterpolator has
     * already run, otherwise at the next setInterpolator. Calling it again after a paint requests
     * another call with the new names.
     */
    @Override
    public void setUniquePaintingName(String sceneName, String propertyName) {
        this.mSceneName = sceneName;
        this.mPropertyName = propertyName;
        this.mNeedPaintAnim = true;
        tryPaintAnimator();
    }

    @Override
    public void setValues(PropertyValuesHolder... values) {
        this.mAnimation.setValues(values);
    }

    @Override
    public void setupEndValues() {
        this.mAnimation.setupEndValues();
    }

    @Override
    public void setupStartValues() {
        this.mAnimation.setupStartValues();
    }

    /**
     * Starting does not trigger painting. Painting happens only through setUniquePaintingName and
     * setInterpolator.
     */
    @Override
    public void start() {
        this.mAnimation.start();
    }

    /**
     * Uses this wrapper's hash code, followed by the inner animator's text and both painting
     * names.
     */
    @Override
    public String toString() {
        return "OplusObjectAnimator@" + Integer.toHexString(this.hashCode()) + ", internal anim :" + this.mAnimation.toString() + "; scene = " + this.mSceneName + "; property = " + this.mPropertyName;
    }
}
