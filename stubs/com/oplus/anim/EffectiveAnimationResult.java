// Stand-in for the phone maker's animation SDK (com.oplus.anim), which plays the same json animations as
// Lottie; here backed by Lottie. The outcome of a parse: a value
// or the exception that stopped it.
package com.oplus.anim;

public final class EffectiveAnimationResult<V> {
    private final V mValue;
    private final Throwable mException;

    public EffectiveAnimationResult(V value) {
        mValue = value;
        mException = null;
    }

    public EffectiveAnimationResult(Throwable exception) {
        mValue = null;
        mException = exception;
    }

    public V getValue() {
        return mValue;
    }

    public Throwable getException() {
        return mException;
    }
}
