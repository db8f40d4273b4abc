/*
 * Adapts a spring animation to IRtAnimationTarget by forwarding each call to it.
 * setAnimationHandler binds the animation to this thread's COUIRtAnimationHandler and lifts the
 * main-thread check. After that, start and end no longer schedule frames, and the animation
 * advances only when doFrame is called with a frame time.
 */
package com.garberex.appcompat.animation.dynamicanimation;

import com.oplus.view.IRtAnimationTarget;

public class COUIRtAnimationImpl implements IRtAnimationTarget {
    public final COUISpringAnimation animation;

    public COUIRtAnimationImpl(COUISpringAnimation animation) {
        this.animation = animation;
    }

    public final void animateToFinalPosition(float finalPosition) {
        this.animation.animateToFinalPosition(finalPosition);
    }

    public final void cancel() {
        this.animation.cancel();
    }

    /**
     * The frame time uses the millisecond clock that doAnimationFrame subtracts to get deltas; the
     * first call after start only records it.
     */
    public final boolean doFrame(long frameTime) {
        return this.animation.doAnimationFrame(frameTime);
    }

    public final void end() {
        this.animation.end();
    }

    public final boolean isRunning() {
        return this.animation.running;
    }

    public final void setAnimationHandler() {
        COUISpringAnimation springAnimation = this.animation;
        springAnimation.allowAnyThread = true;
        ThreadLocal<COUIRtAnimationHandler> threadLocal = COUIRtAnimationHandler.rtThreadLocalHandler;
        if (threadLocal.get() == null) {
            threadLocal.set(new COUIRtAnimationHandler());
        }
        springAnimation.animationHandler = threadLocal.get();
    }

    public final void skipToEnd() {
        this.animation.skipToEnd();
    }

    public final void start() {
        this.animation.start();
    }
}
