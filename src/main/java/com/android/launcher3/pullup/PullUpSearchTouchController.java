/*
 * Returns false from both touch callbacks, so it never intercepts or handles events and touches
 * pass on to other controllers; cancelDragAnim does nothing.
 */
package com.android.launcher3.pullup;

import android.view.MotionEvent;

import com.android.launcher3.Launcher;
import com.android.launcher3.util.TouchController;

public class PullUpSearchTouchController implements TouchController {

    public PullUpSearchTouchController(Launcher launcher) {
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }

    public void cancelDragAnim() {
    }
}
