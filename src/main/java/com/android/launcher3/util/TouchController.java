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
}
