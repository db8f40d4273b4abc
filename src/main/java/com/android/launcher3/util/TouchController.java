/*
 * Contract between a touch-routing layer and the objects it may hand a gesture to: one call
 * decides whether to take the gesture, and the other receives its events once it is taken.
 */
package com.android.launcher3.util;

import android.view.MotionEvent;

/**
 * Takes part in the touch handling of a layer: may intercept its events and then handles them.
 */
public interface TouchController {

    /**
     * Called for each event of the gesture that this controller has intercepted.
     */
    boolean onControllerTouchEvent(MotionEvent ev);

    /**
     * Called for each event until a controller intercepts; true takes over the gesture.
     */
    boolean onControllerInterceptTouchEvent(MotionEvent ev);

    /**
     * Like {@link #onControllerInterceptTouchEvent(MotionEvent)}, with a value of the caller's
     * (a pointer or a state) that controllers may use.
     */
    default boolean onControllerInterceptTouchEvent(MotionEvent ev, int extra) {
        // The default ignores extra, so a controller that does not override this behaves exactly
        // as in the one-argument form.
        return onControllerInterceptTouchEvent(ev);
    }
}
