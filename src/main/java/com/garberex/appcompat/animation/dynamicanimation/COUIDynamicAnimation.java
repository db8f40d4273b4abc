/*
 * Base class for frame-driven animations that push a float value into a property of a target on
 * each frame and report progress to listeners. A handler calls doAnimationFrame once per frame.
 * The first call only records the time; later calls add the elapsed time, let the subclass's
 * stepAnimation move value and velocity, clamp the value, write it through the property, and end
 * the animation once the step reports it finished. endAnimation unregisters the animation from its
 * handler, resets per-run state so a later start begins fresh, and notifies the logically-complete
 * listeners and then the end listeners.
 */
package com.garberex.appcompat.animation.dynamicanimation;

import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.FloatValueHolder;

import com.garberex.appcompat.animation.COUIAnimatorMonitor;
import com.oplus.wrapper.os.Trace;

import java.util.ArrayList;

public abstract class COUIDynamicAnimation<T extends COUIDynamicAnimation<T>> implements COUIAnimationHandler.AnimationFrameCallback {
    public static final ViewProperty ALPHA;
    public static final ViewProperty ROTATION;
    public static final ViewProperty ROTATION_X;
    public static final ViewProperty ROTATION_Y;
    public static final ViewProperty SCALE_X;
    public static final ViewProperty SCALE_Y;
    public static final ViewProperty TRANSLATION_X;
    public static final ViewProperty TRANSLATION_Y;
    /**
     * When false, cancel and the subclass's start and end throw unless they are called on the main
     * looper's thread.
     */
    public boolean allowAnyThread;
    /**
     * Handler that registers and unregisters this animation; when null, this thread's
     * COUIAnimationHandler is used instead.
     */
    public COUIRtAnimationHandler animationHandler;
    public final COUIAnimatorMonitor animatorMonitor;
    public final ArrayList<OnAnimationEndListener> endListeners;
    /**
     * Limits notifyLogicallyComplete to one call per run; the subclass's start clears it again.
     */
    public boolean endNotified;
    public final ArrayList<OnLogicallyCompleteListener> logicallyCompleteListeners;
    /**
     * Time of the last processed frame in milliseconds; 0 means no frame has been processed in
     * this run, so the next frame only records its time.
     */
    public long lastFrameTime;
    /**
     * Value bounds applied after every step; they default to the full float range, with minValue
     * set to the negative of Float.MAX_VALUE.
     */
    public float maxValue;
    public float minValue;
    /**
     * Smallest change treated as visible; the spring subclass derives its stop thresholds from it
     * when it starts.
     */
    public float minVisibleChange;
    public final FloatPropertyCompat property;
    public boolean running;
    public boolean startValueSet;
    /**
     * Milliseconds accumulated by advanceTime since the last start, and compared by
     * shouldEndAtTime.
     */
    public long timeElapsed;
    public final Object target;
    public final ArrayList<OnAnimationUpdateListener> updateListeners;
    /**
     * Current animated value; it holds Float.MAX_VALUE until a start value is set or start reads
     * it from the property.
     */
    public float value;
    public float velocity;

    /**
     * Position and velocity pair returned by a single physics step.
     */
    public static class MassState {
        public float position;
        public float velocity;
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(COUIDynamicAnimation animation, float value, float velocity);
    }

    public interface OnLogicallyCompleteListener {
        void onLogicallyComplete();
    }

    public static abstract class ViewProperty extends FloatPropertyCompat<View> {
        public ViewProperty(String name) {
            super(name);
        }
    }

    /**
     * Advances value and velocity by deltaTime milliseconds and returns true when the animation
     * should stop on this frame.
     */
    public abstract boolean stepAnimation(long deltaTime);

    /**
     * The default never signals logical completion early; a subclass overrides it to fire
     * onLogicallyComplete before the animation actually ends.
     */
    public boolean shouldEndAtTime(long time) {
        return false;
    }

    static {
        // Each property forwards to the View getter and setter of the same name, so writing a
        // value moves the view immediately.
        TRANSLATION_X = new ViewProperty("translationX") {
            public final float getValue(View view) {
                return view.getTranslationX();
            }

            public final void setValue(View view, float value) {
                view.setTranslationX(value);
            }
        };
        TRANSLATION_Y = new ViewProperty("translationY") {
            public final float getValue(View view) {
                return view.getTranslationY();
            }

            public final void setValue(View view, float value) {
                view.setTranslationY(value);
            }
        };
        new ViewProperty("translationZ") {
            public final float getValue(View view) {
                return view.getTranslationZ();
            }

            public final void setValue(View view, float value) {
                view.setTranslationZ(value);
            }
        };
        SCALE_X = new ViewProperty("scaleX") {
            public final float getValue(View view) {
                return view.getScaleX();
            }

            public final void setValue(View view, float value) {
                view.setScaleX(value);
            }
        };
        SCALE_Y = new ViewProperty("scaleY") {
            public final float getValue(View view) {
                return view.getScaleY();
            }

            public final void setValue(View view, float value) {
                view.setScaleY(value);
            }
        };
        ROTATION = new ViewProperty("rotation") {
            public final float getValue(View view) {
                return view.getRotation();
            }

            public final void setValue(View view, float value) {
                view.setRotation(value);
            }
        };
        ROTATION_X = new ViewProperty("rotationX") {
            public final float getValue(View view) {
                return view.getRotationX();
            }

            public final void setValue(View view, float value) {
                view.setRotationX(value);
            }
        };
        ROTATION_Y = new ViewProperty("rotationY") {
            public final float getValue(View view) {
                return view.getRotationY();
            }

            public final void setValue(View view, float value) {
                view.setRotationY(value);
            }
        };
        new ViewProperty("x") {
            public final float getValue(View view) {
                return view.getX();
            }

            public final void setValue(View view, float value) {
                view.setX(value);
            }
        };
        new ViewProperty("y") {
            public final float getValue(View view) {
                return view.getY();
            }

            public final void setValue(View view, float value) {
                view.setY(value);
            }
        };
        new ViewProperty("z") {
            public final float getValue(View view) {
                return view.getZ();
            }

            public final void setValue(View view, float value) {
                view.setZ(value);
            }
        };
        ALPHA = new ViewProperty("alpha") {
            public final float getValue(View view) {
                return view.getAlpha();
            }

            public final void setValue(View view, float value) {
                view.setAlpha(value);
            }
        };
        new ViewProperty("scrollX") {
            public final float getValue(View view) {
                return (float) view.getScrollX();
            }

            // The int cast truncates toward zero, so a value of 12.9 scrolls to 12.
            public final void setValue(View view, float value) {
                view.setScrollX((int) value);
            }
        };
        new ViewProperty("scrollY") {
            public final float getValue(View view) {
                return (float) view.getScrollY();
            }

            public final void setValue(View view, float value) {
                view.setScrollY((int) value);
            }
        };
    }

    /**
     * Adds the frame delta to timeElapsed; subclasses extend it to adjust time-dependent state
     * before stepAnimation runs.
     */
    public void advanceTime(long deltaTime) {
        this.timeElapsed += deltaTime;
    }

    /**
     * Ends a running animation as canceled; a call when not running does nothing, but the thread
     * check still applies.
     */
    public final void cancel() {
        if (this.allowAnyThread || Looper.myLooper() == Looper.getMainLooper()) {
            if (this.running) {
                endAnimation(true);
            }
            return;
        }
        throw new AndroidRuntimeException("Animations may only be canceled on the main thread");
    }

    @Override
    public final boolean doAnimationFrame(long frameTime) {
        // A lastFrameTime of 0 marks the first frame after start: the start value is written once
        // so the target shows it, and no time is counted.
        long previousFrameTime = this.lastFrameTime;
        if (previousFrameTime == 0) {
            this.lastFrameTime = frameTime;
            updateValue(this.value);
            return false;
        }
        // Example: frames at 1000 and 1016 ms pass a delta of 16 ms to both advanceTime and
        // stepAnimation.
        long deltaTime = frameTime - previousFrameTime;
        advanceTime(deltaTime);
        this.lastFrameTime = frameTime;
        boolean finished = stepAnimation(deltaTime);
        // The value is clamped into minValue and maxValue and stored before it is written, so the
        // property and the listeners both see the clamped value.
        updateValue(this.value = Math.max(Math.min(this.value, this.maxValue), this.minValue));
        this.animatorMonitor.getClass();
        // Logical completion can fire before the physics settles; endNotified keeps it to one call
        // per run, even though endAnimation calls it again later.
        if (shouldEndAtTime(this.timeElapsed)) {
            notifyLogicallyComplete(false);
        }
        if (finished) {
            endAnimation(false);
        }
        // True tells the caller the animation finished; by then endAnimation has already
        // unregistered it from its handler.
        return finished;
    }

    /**
     * Calls each non-null listener once per run and then compacts the list.
     */
    public final void notifyLogicallyComplete(boolean canceled) {
        if (!this.endNotified) {
            for (int i = 0; i < this.logicallyCompleteListeners.size(); i++) {
                if (this.logicallyCompleteListeners.get(i) != null) {
                    this.logicallyCompleteListeners.get(i).onLogicallyComplete();
                }
            }
            removeNullEntries(this.logicallyCompleteListeners);
            this.endNotified = true;
        }
    }

    /**
     * Scans from the end so that removing a slot never shifts slots still to be checked; for
     * example [a, null, null, b] becomes [a, b].
     */
    public static <T> void removeNullEntries(ArrayList<T> arrayList) {
        for (int index = arrayList.size() - 1; index >= 0; index--) {
            if (arrayList.get(index) == null) {
                arrayList.remove(index);
            }
        }
    }

    /**
     * A listener that is already present is not added a second time.
     */
    public final void addEndListener(OnAnimationEndListener onAnimationEndListener) {
        if (!this.endListeners.contains(onAnimationEndListener)) {
            this.endListeners.add(onAnimationEndListener);
        }
    }

    /**
     * Update listeners can only be registered before start; adding one while the animation runs
     * throws.
     */
    public final void addUpdateListener(OnAnimationUpdateListener onAnimationUpdateListener) {
        if (this.running) {
            throw new UnsupportedOperationException("Error: Update listeners must be added beforethe animation.");
        } else if (!this.updateListeners.contains(onAnimationUpdateListener)) {
            this.updateListeners.add(onAnimationUpdateListener);
        }
    }

    /**
     * Marks the slot null instead of removing it, so an end dispatch in progress keeps its
     * indices; the slot is compacted after the next end dispatch.
     */
    public final void removeEndListener(OnAnimationEndListener onAnimationEndListener) {
        int index = this.endListeners.indexOf(onAnimationEndListener);
        if (index >= 0) {
            this.endListeners.set(index, null);
        }
    }

    /**
     * Zero and negative values are rejected.
     */
    public final void setMinVisibleChange(float minimumVisibleChange) {
        if (minimumVisibleChange > 0.0f) {
            this.minVisibleChange = minimumVisibleChange;
            return;
        }
        throw new IllegalArgumentException("Minimum visible change must be positive.");
    }

    /**
     * Writes the argument through the property, then hands the value and velocity fields to each
     * listener; doAnimationFrame always passes the value field itself.
     */
    public final void updateValue(float value) {
        this.property.setValue(this.target, value);
        for (int i = 0; i < this.updateListeners.size(); i++) {
            if (this.updateListeners.get(i) != null) {
                this.updateListeners.get(i).onAnimationUpdate(this, this.value, this.velocity);
            }
        }
        removeNullEntries(this.updateListeners);
    }

    /**
     * Marks the value as explicitly set, so start keeps it instead of reading the property.
     */
    public final void setStartValue(float startValue) {
        this.value = startValue;
        this.startValueSet = true;
    }

    public final void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    /**
     * Marks the animation stopped first, then unregisters it from the same handler that start
     * resolved. Clearing lastFrameTime and startValueSet makes the next start read the property
     * again and use its first frame only as a time reference. Logical completion fires before the
     * end listeners, and each end listener receives the cancel flag and the final value and
     * velocity.
     */
    public final void endAnimation(boolean canceled) {
        int i = 0;
        this.running = false;
        COUIAnimationHandler handler = this.animationHandler;
        if (handler == null) {
            ThreadLocal<COUIAnimationHandler> threadLocal = COUIAnimationHandler.threadLocalHandler;
            if (threadLocal.get() == null) {
                threadLocal.set(new COUIAnimationHandler());
            }
            handler = threadLocal.get();
        }
        handler.removeAnimation(this);
        int hashCode = hashCode();
        this.animatorMonitor.getClass();
        // Tracing failures are caught, so neither an exception nor an error from Trace can
        // interrupt the end sequence.
        if (COUIAnimatorMonitor.traceEnabled) {
            try {
                Trace.asyncTraceEnd(Trace.TRACE_TAG_VIEW, "spring_animator", hashCode);
            } catch (Exception | Error ignored) {
            }
        }
        this.lastFrameTime = 0;
        this.startValueSet = false;
        notifyLogicallyComplete(canceled);
        while (true) {
            ArrayList<OnAnimationEndListener> arrayList = this.endListeners;
            if (i < arrayList.size()) {
                if (arrayList.get(i) != null) {
                    arrayList.get(i).onAnimationEnd(this, canceled, this.value, this.velocity);
                }
                i++;
            } else {
                removeNullEntries(arrayList);
                return;
            }
        }
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Chooses the visible-change threshold from the property: 0.1 for the three rotations,
     * 0.00390625 for alpha and both scales, and 1 for any other property.
     */
    public <K> COUIDynamicAnimation(K target, FloatPropertyCompat<K> propertyCompat) {
        this.velocity = 0.0f;
        this.value = Float.MAX_VALUE;
        this.startValueSet = false;
        this.allowAnyThread = false;
        this.running = false;
        this.maxValue = Float.MAX_VALUE;
        this.minValue = -3.4028235E38f;
        this.lastFrameTime = 0;
        this.endListeners = new ArrayList<>();
        this.updateListeners = new ArrayList<>();
        this.timeElapsed = 0;
        this.endNotified = false;
        this.logicallyCompleteListeners = new ArrayList<>();
        this.animationHandler = null;
        this.animatorMonitor = new COUIAnimatorMonitor();
        this.target = target;
        this.property = propertyCompat;
        if (!(propertyCompat == ROTATION || propertyCompat == ROTATION_X || propertyCompat == ROTATION_Y)) {
            if (propertyCompat == ALPHA) {
                this.minVisibleChange = 0.00390625f;
            } else if (propertyCompat == SCALE_X || propertyCompat == SCALE_Y) {
                this.minVisibleChange = 0.00390625f;
            } else {
                this.minVisibleChange = 1.0f;
            }
        } else {
            this.minVisibleChange = 0.1f;
        }
    }

    /**
     * Animates a bare FloatValueHolder through a wrapping property with a null target, using a
     * visible-change threshold of 1.
     */
    public COUIDynamicAnimation(FloatValueHolder floatValueHolder) {
        this.velocity = 0.0f;
        this.value = Float.MAX_VALUE;
        this.startValueSet = false;
        this.allowAnyThread = false;
        this.running = false;
        this.maxValue = Float.MAX_VALUE;
        this.minValue = -3.4028235E38f;
        this.lastFrameTime = 0;
        this.endListeners = new ArrayList<>();
        this.updateListeners = new ArrayList<>();
        this.timeElapsed = 0;
        this.endNotified = false;
        this.logicallyCompleteListeners = new ArrayList<>();
        this.animationHandler = null;
        this.animatorMonitor = new COUIAnimatorMonitor();
        this.target = null;
        this.property = new FloatPropertyCompat("FloatValueHolder") {
            public final float getValue(Object object) {
                return floatValueHolder.getValue();
            }

            public final void setValue(Object object, float value) {
                floatValueHolder.setValue(value);
            }
        };
        this.minVisibleChange = 1.0f;
    }

    // The short names the launcher's callers use for the properties and members above.
    public static final ViewProperty s = TRANSLATION_X;
    public static final ViewProperty t = TRANSLATION_Y;
    public static final ViewProperty u = SCALE_X;
    public static final ViewProperty v = SCALE_Y;
    public static final ViewProperty z = ALPHA;

    @SuppressWarnings("unchecked")
    public final T a(OnAnimationEndListener listener) {
        addEndListener(listener);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T b(OnAnimationUpdateListener listener) {
        addUpdateListener(listener);
        return (T) this;
    }

    public final void c() {
        cancel();
    }

    public final float getC() {
        return this.velocity;
    }

    public final void setC(float velocity) {
        setVelocity(velocity);
    }

    public final float getD() {
        return this.value;
    }

    /**
     * Changes the value without setting startValueSet, so start still replaces it with the
     * property's value unless setE(true) is also called.
     */
    public final void setD(float value) {
        this.value = value;
    }

    public final boolean getE() {
        return this.startValueSet;
    }

    /**
     * Sets the flag directly; setting it to false makes the next start read the property.
     */
    public final void setE(boolean startValueSet) {
        this.startValueSet = startValueSet;
    }

    public final boolean f() {
        return isRunning();
    }

    /**
     * This i overload removes an end listener, while the float overload below sets the start
     * value.
     */
    public final void i(OnAnimationEndListener listener) {
        removeEndListener(listener);
    }

    public final void i(float startValue) {
        setStartValue(startValue);
    }

    /**
     * n() cancels, while n(float) below sets the velocity.
     */
    public final void n() {
        cancel();
    }

    /**
     * getB and getC both read the velocity field.
     */
    public final float getB() {
        return this.velocity;
    }

    public final void setB(float velocity) {
        setVelocity(velocity);
    }

    /**
     * Reads running directly, as f() does through isRunning.
     */
    public final boolean getJ() {
        return this.running;
    }

    @SuppressWarnings("unchecked")
    public final T k(float minimumVisibleChange) {
        setMinVisibleChange(minimumVisibleChange);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T m(float startValue) {
        setStartValue(startValue);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T n(float startVelocity) {
        setVelocity(startVelocity);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setStartVelocity(float startVelocity) {
        setVelocity(startVelocity);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setMinimumVisibleChange(float minimumVisibleChange) {
        setMinVisibleChange(minimumVisibleChange);
        return (T) this;
    }
}
