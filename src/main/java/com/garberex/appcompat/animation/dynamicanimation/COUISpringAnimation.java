/*
 * Spring-driven animation: on each frame it asks the COUISpringForce held in A to advance value
 * and velocity. It stops once both are within thresholds of the final position, and those
 * thresholds are derived from minVisibleChange at start. A final position given while running is
 * held in pendingFinalPosition and applied halfway through the next step, and end sets
 * endRequested so the next step jumps to the final position. advanceTime also moves the spring's
 * response toward its target response over remainingTransitionTime, and shouldEndAtTime reports
 * logical completion a fixed time after start.
 */
package com.garberex.appcompat.animation.dynamicanimation;

import android.os.Looper;
import android.util.AndroidRuntimeException;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.launcher.MathUtils;
import com.garberex.appcompat.animation.COUIAnimatorMonitor;
import com.oplus.wrapper.os.Debug;
import com.oplus.wrapper.os.Trace;

public final class COUISpringAnimation extends COUIDynamicAnimation<COUISpringAnimation> {
    // Float.MAX_VALUE means no final position is pending.
    public float pendingFinalPosition;
    // The spring force; callers name it A.
    public COUISpringForce A;

    @Override
    public final boolean stepAnimation(long deltaTime) {
        // An end request applies any pending final position, jumps to the final position with zero
        // velocity and reports finished, so the base class ends the animation on this frame.
        if (this.endRequested) {
            float finalPosition = this.pendingFinalPosition;
            if (finalPosition != Float.MAX_VALUE) {
                this.A.finalPosition = (double) finalPosition;
                this.pendingFinalPosition = Float.MAX_VALUE;
            }
            this.value = (float) this.A.finalPosition;
            this.velocity = 0.0f;
            this.endRequested = false;
            return true;
        }
        if (this.pendingFinalPosition != Float.MAX_VALUE) {
            // A retarget splits the step: half the time runs toward the old final position, then
            // half toward the new one, starting from the midpoint state. Integer halving drops an
            // odd millisecond, so a 17 ms delta runs as two 8 ms steps.
            long halfDelta = deltaTime / 2;
            MassState firstHalf = this.A.updateValues((double) this.value, (double) this.velocity, halfDelta);
            this.A.finalPosition = (double) this.pendingFinalPosition;
            this.pendingFinalPosition = Float.MAX_VALUE;
            MassState secondHalf = this.A.updateValues((double) firstHalf.position, (double) firstHalf.velocity, halfDelta);
            this.value = secondHalf.position;
            this.velocity = secondHalf.velocity;
        } else {
            MassState state = this.A.updateValues((double) this.value, (double) this.velocity, deltaTime);
            this.value = state.position;
            this.velocity = state.velocity;
        }
        this.value = Math.max(this.value, this.minValue);
        this.value = Math.min(this.value, this.maxValue);
        float currentVelocity = this.velocity;
        COUISpringForce force = this.A;
        force.getClass();
        // The animation finishes only when speed is below velocityThreshold and the distance to
        // the final position is below valueThreshold; with a visible change of 1 these thresholds
        // are 46.875 and 0.75. The value then snaps exactly onto the final position.
        if (!(((double) Math.abs(currentVelocity)) < force.velocityThreshold) || Math.abs(this.value - ((float) force.finalPosition)) >= force.valueThreshold) {
            return false;
        }
        this.value = (float) this.A.finalPosition;
        this.velocity = 0.0f;
        return true;
    }

    /**
     * While running, only the new target is stored for the next step to pick up; otherwise the
     * spring is created if absent, given the target, and started.
     */
    public final void animateToFinalPosition(float finalPosition) {
        if (this.running) {
            this.pendingFinalPosition = finalPosition;
            return;
        }
        if (this.A == null) {
            this.A = new COUISpringForce(finalPosition);
        }
        this.A.finalPosition = (double) finalPosition;
        start();
    }

    /**
     * Set by end, then consumed and cleared by the next stepAnimation.
     */
    public boolean endRequested;

    /**
     * end and skipToEnd require a positive damping ratio and throw without one.
     */
    public final boolean hasDamping() {
        return this.A.dampingRatio > 0.0d;
    }

    @Override
    public final boolean shouldEndAtTime(long time) {
        // Compares elapsed milliseconds with targetResponse times 1000 plus 50, so a
        // targetResponse of 0.3 gives 350 ms.
        return ((float) time) >= this.A.targetResponse * 1000.0f + 50.0f;
    }

    @Override
    public final void advanceTime(long deltaTime) {
        super.advanceTime(deltaTime);
        COUISpringForce force = this.A;
        float remaining = force.remainingTransitionTime;
        // While a response transition is under way, each frame moves response toward
        // targetResponse using this frame's share elapsed/remaining, recomputes naturalFreq as 2π
        // divided by response (0.5 gives about 12.57), and clears initialized. When a frame covers
        // the rest of the transition, response takes the target value and the transition ends.
        if (remaining > 0.0f) {
            float elapsed = (float) deltaTime;
            // Marks the current value as an explicit start value.
            setStartValue(this.value);
            this.velocity = this.velocity;
            if (elapsed < remaining) {
                COUISpringForce transitioningForce = this.A;
                float response = transitioningForce.response;
                transitioningForce.response = MathUtils.interpolate(transitioningForce.targetResponse, response, elapsed / remaining, response);
                transitioningForce.naturalFreq = Math.sqrt((float) Math.pow(6.283185307179586 / transitioningForce.response, 2.0d));
                transitioningForce.initialized = false;
                this.A.remainingTransitionTime = remaining - elapsed;
                return;
            }
            force.response = force.targetResponse;
            force.naturalFreq = Math.sqrt((float) Math.pow(6.283185307179586 / force.response, 2.0d));
            force.initialized = false;
            this.A.remainingTransitionTime = 0.0f;
        }
    }

    /**
     * cancel runs first, so the thread check applies; the pending target, velocity and end request
     * are then cleared, while the spring and its final position are kept.
     */
    public final void reset() {
        cancel();
        this.pendingFinalPosition = Float.MAX_VALUE;
        this.velocity = 0.0f;
        this.endRequested = false;
    }

    /**
     * Cancels first, so end listeners receive the value from before the jump and a canceled flag
     * of true; afterwards only the value field is set to the final position, and the target
     * property is not written.
     */
    public final void skipToEnd() {
        if (hasDamping()) {
            cancel();
            float finalPosition = this.pendingFinalPosition;
            if (finalPosition != Float.MAX_VALUE) {
                this.A.finalPosition = (double) finalPosition;
                this.pendingFinalPosition = Float.MAX_VALUE;
            }
            this.value = (float) this.A.finalPosition;
            this.velocity = 0.0f;
            this.endRequested = false;
            return;
        }
        throw new UnsupportedOperationException("Spring animations can only come to an end when there is damping");
    }

    public COUISpringAnimation(FloatValueHolder floatValueHolder) {
        super(floatValueHolder);
        this.A = null;
        this.pendingFinalPosition = Float.MAX_VALUE;
        this.endRequested = false;
    }

    public final COUISpringAnimation setSpring(COUISpringForce force) {
        this.A = force;
        return this;
    }

    public final COUISpringForce getSpring() {
        return this.A;
    }

    /**
     * Only records the request; the animation keeps running until its next frame, where
     * stepAnimation finishes it. The damping check comes before the thread check, and a call when
     * not running does nothing.
     */
    public final void end() {
        if (hasDamping()) {
            if (this.allowAnyThread || Looper.myLooper() == Looper.getMainLooper()) {
                if (this.running) {
                    this.endRequested = true;
                }
                return;
            }
            throw new AndroidRuntimeException("Animations may only be started on the main thread");
        }
        throw new UnsupportedOperationException("Spring animations can only come to an end when there is damping");
    }

    public final void start() {
        COUISpringForce force = this.A;
        // A spring whose final position lies within the value bounds is required before anything
        // else is checked.
        if (force == null) {
            throw new UnsupportedOperationException("Incomplete SpringAnimation: Either final position or a spring force needs to be set.");
        } else if (((float) force.finalPosition) > this.maxValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be greater than the max value.");
        } else if (((float) force.finalPosition) < this.minValue) {
            throw new UnsupportedOperationException("Final position of the spring cannot be less than the min value.");
        }
        // Stop thresholds are recomputed on every start as 0.75 of minVisibleChange for the value
        // and 62.5 times that for velocity, so alpha's 0.00390625 gives about 0.00293 and 0.183.
        double threshold = Math.abs((double) (this.minVisibleChange * 0.75f));
        force.valueThreshold = threshold;
        force.velocityThreshold = threshold * 62.5d;
        if (!this.allowAnyThread && Looper.myLooper() != Looper.getMainLooper()) {
            throw new AndroidRuntimeException("Animations may only be started on the main thread");
        }
        // A second start while running changes only the thresholds.
        if (this.running || this.running) {
            return;
        }
        this.running = true;
        // Without an explicit start value the current property value is read, so the animation
        // begins where the target already is.
        if (!this.startValueSet) {
            this.value = this.property.getValue(this.target);
        }
        if (this.value > this.maxValue || this.value < this.minValue) {
            throw new IllegalArgumentException("Starting value need to be in between min value and max value");
        }
        // A handler assigned through COUIRtAnimationImpl takes precedence over this thread's
        // default handler, which is created on first use.
        COUIAnimationHandler handler = this.animationHandler;
        if (handler == null) {
            ThreadLocal<COUIAnimationHandler> threadLocal = COUIAnimationHandler.threadLocalHandler;
            if (threadLocal.get() == null) {
                threadLocal.set(new COUIAnimationHandler());
            }
            handler = threadLocal.get();
        }
        handler.addAnimation(this);
        int hashCode = hashCode();
        this.animatorMonitor.getClass();
        if (COUIAnimatorMonitor.traceEnabled) {
            try {
                Trace.asyncTraceBegin(Trace.TRACE_TAG_VIEW, "spring_animator", hashCode);
            } catch (Exception | Error ignored) {
            }
            if (COUIAnimatorMonitor.traceEnabled) {
                try {
                    long traceTag = Trace.TRACE_TAG_VIEW;
                    Trace.traceBegin(traceTag, "AnimatorStart " + Debug.getCallers(10));
                    Trace.traceEnd(traceTag);
                } catch (Exception | Error ignored) {
                }
            }
        }
        // Reset on each run so shouldEndAtTime counts from this start and logical completion can
        // fire again.
        this.timeElapsed = 0;
        this.endNotified = false;
    }

    /**
     * Creates the spring with the given final position, so start can run without further setup.
     */
    public <K> COUISpringAnimation(K target, FloatPropertyCompat<K> propertyCompat, float finalPosition) {
        super(target, propertyCompat);
        this.A = null;
        this.pendingFinalPosition = Float.MAX_VALUE;
        this.endRequested = false;
        this.A = new COUISpringForce(finalPosition);
    }

    /**
     * Leaves the spring unset; start throws until setSpring or animateToFinalPosition supplies
     * one.
     */
    public <K> COUISpringAnimation(K target, FloatPropertyCompat<K> propertyCompat) {
        super(target, propertyCompat);
        this.A = null;
        this.pendingFinalPosition = Float.MAX_VALUE;
        this.endRequested = false;
    }

    // The short names the launcher's callers use for the members above.
    public final void p(float finalPosition) {
        // p(float) and l(float) retarget, p() and v() start, q checks damping, r resets, s ends, t
        // sets the spring and u skips to the end.
        animateToFinalPosition(finalPosition);
    }

    public final void l(float finalPosition) {
        animateToFinalPosition(finalPosition);
    }

    public final void p() {
        start();
    }

    public final boolean q() {
        return hasDamping();
    }

    public final void r() {
        reset();
    }

    public final void s() {
        end();
    }

    public final COUISpringAnimation t(COUISpringForce force) {
        return setSpring(force);
    }

    public final void u() {
        skipToEnd();
    }

    public final void v() {
        start();
    }
}
