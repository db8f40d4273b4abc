/*
 * A touch controller that only observes events: on each down event it stores in NewWindowUtil
 * whether the event came from PC_DEVICE_ID, and it never intercepts or consumes anything.
 */
package com.android.launcher3.popup.newwindowpc;

import android.view.MotionEvent;

import com.android.launcher3.util.TouchController;

public class NewWindowTouchController implements TouchController {
    public static final int PC_DEVICE_ID = 999;

    public static boolean checkMotionEvent(MotionEvent motionEvent) {
        if (motionEvent.getDeviceId() == PC_DEVICE_ID) {
            return true;
        }
        return false;
    }

    @Override // com.android.launcher3.util.TouchController
    public boolean onControllerInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Action 0 is MotionEvent.ACTION_DOWN, so the flag is set once per gesture and holds for
        // that gesture's later events.
        if (event.getAction() == 0) {
            NewWindowUtil.setPCDeviceTouch(checkMotionEvent(event));
        }
        return false;
    }

    @Override // com.android.launcher3.util.TouchController
    public boolean onControllerTouchEvent(MotionEvent event) {
        return false;
    }
}
