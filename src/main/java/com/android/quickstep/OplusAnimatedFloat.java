/*
 * Adapts AnimatedFloat's parameterless update hook into a callback that gets the current value
 * plus the start and end values, either of which may be null.
 */
package com.android.quickstep;

import javax.annotation.Nullable;

public class OplusAnimatedFloat extends AnimatedFloat {
    private final OplusUpdateCallback mOplusUpdateCallback;

    public OplusAnimatedFloat(OplusUpdateCallback oplusUpdateCallback) {
        this.mOplusUpdateCallback = oplusUpdateCallback;
        // The lambda reads these fields each time it runs, so every update reports the values
        // current at that moment.
        mUpdateCallback = () -> notifyUpdateCallback(value, mStartValue, mEndValue);
    }

    public interface OplusUpdateCallback {
        void onUpdate(float newValue, @Nullable Float startValue, @Nullable Float endValue);
    }

    private void notifyUpdateCallback(float updatedValue, @Nullable Float fromValue, @Nullable Float toValue) {
        OplusUpdateCallback oplusUpdateCallback = this.mOplusUpdateCallback;
        if (oplusUpdateCallback != null) {
            oplusUpdateCallback.onUpdate(updatedValue, fromValue, toValue);
        }
    }
}
